package beldatro.android.network.xml;

import java.util.HashMap;

/**
 * Contents of one tile map resource XML, as read by TileMapResourceParser. Values are kept as the
 * attribute strings the parser found (null where an attribute was missing). The units per pixel
 * of each level are kept under the index of their TileSet element, which is the zoom level.
 */
public class TileMapResourceInfo {

	private String version;

	private String minX;
	private String minY;
	private String maxX;
	private String maxY;

	private String originX;
	private String originY;

	private String width;
	private String height;

	private String normalImageType;
	private String normalMinLevel;
	private String normalMaxLevel;
	private String normalProfile;

	private HashMap<Integer, String> tileSet = new HashMap<Integer, String>();

	private String hdProfile;
	private String hdImageType;
	private String hdMinLevel;
	private String hdMaxLevel;
	private String hdCaseType;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMinX() {
		return minX;
	}

	public void setMinX(String minX) {
		this.minX = minX;
	}

	public String getMinY() {
		return minY;
	}

	public void setMinY(String minY) {
		this.minY = minY;
	}

	public String getMaxX() {
		return maxX;
	}

	public void setMaxX(String maxX) {
		this.maxX = maxX;
	}

	public String getMaxY() {
		return maxY;
	}

	public void setMaxY(String maxY) {
		this.maxY = maxY;
	}

	public void setOriginX(String originX) {
		this.originX = originX;
	}

	public void setOriginY(String originY) {
		this.originY = originY;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getNormalImageType() {
		return normalImageType;
	}

	public void setNormalImageType(String normalImageType) {
		this.normalImageType = normalImageType;
	}

	public void setNormalMinLevel(String normalMinLevel) {
		this.normalMinLevel = normalMinLevel;
	}

	public String getNormalMaxLevel() {
		return normalMaxLevel;
	}

	public void setNormalMaxLevel(String normalMaxLevel) {
		this.normalMaxLevel = normalMaxLevel;
	}

	public String getNormalProfile() {
		return normalProfile;
	}

	public void setNormalProfile(String normalProfile) {
		this.normalProfile = normalProfile;
	}

	/**
	 * @param index
	 *            order of the TileSet element, which is the zoom level
	 * @param unitsPerPixel
	 *            units-per-pixel of that level
	 */
	public void setTileSet(int index, String unitsPerPixel) {
		tileSet.put(index, unitsPerPixel);
	}

	/**
	 * Map units per pixel at the given zoom level.
	 * 
	 * @param level
	 *            zoom level
	 * @return units-per-pixel
	 */
	public float getUnitPerPixel(int level) {
		return Float.parseFloat(tileSet.get(level));
	}

	public String getHdProfile() {
		return hdProfile;
	}

	public void setHdProfile(String hdProfile) {
		this.hdProfile = hdProfile;
	}

	public String getHdImageType() {
		return hdImageType;
	}

	public void setHdImageType(String hdImageType) {
		this.hdImageType = hdImageType;
	}

	public void setHdMinLevel(String hdMinLevel) {
		this.hdMinLevel = hdMinLevel;
	}

	public void setHdMaxLevel(String hdMaxLevel) {
		this.hdMaxLevel = hdMaxLevel;
	}

	public String getHdCaseType() {
		return hdCaseType;
	}

	public void setHdCaseType(String hdCaseType) {
		this.hdCaseType = hdCaseType;
	}
}
