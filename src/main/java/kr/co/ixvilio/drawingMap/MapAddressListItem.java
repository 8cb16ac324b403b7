/*
 * Holds one address search result: x and y coordinates kept as strings, four address parts and a
 * place name, each with a plain setter and getter.
 */
package kr.co.ixvilio.drawingMap;

public class MapAddressListItem {
	String xPoint;
	String yPoint;
	String sido;
	String sgg;
	String dong;
	String beonji;
	String name;
	
	public MapAddressListItem() {
		initValues();
	}
	
	public void setXPoint(String x) {
		xPoint = x;
	}
	
	public void setYPoint(String y) {
		yPoint = y;
	}
	
	public void setSido(String sd) {
		sido = sd;
	}
	
	public void setSgg(String sg) {
		sgg = sg;
	}
	
	public void setDong(String dg) {
		dong = dg;
	}
	
	/**
	 * Stores the lot number (beonji) of the address.
	 */
	public void setBeonji(String bj) {
		beonji = bj;
	}
	
	public void setName(String nm) {
		name = nm;
	}
	
	public String getXPoint() {
		return xPoint;
	}
	
	public String getYPoint() {
		return yPoint;
	}
	
	public String getSido() {
		return sido;
	}
	
	public String getSgg() {
		return sgg;
	}
	
	public String getDong() {
		return dong;
	}
	
	public String getBeonji() {
		return beonji;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Called by the constructor, so every field starts as an empty string and the adapter's
	 * address join prints no null unless a setter was given null.
	 */
	public void initValues() {
		xPoint = "";
		yPoint = "";
		sido = "";
		sgg = "";
		dong = "";
		beonji = "";
		name = "";
	}

}
