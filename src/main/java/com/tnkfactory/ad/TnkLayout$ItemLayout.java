package com.tnkfactory.ad;

import android.os.Parcel;

public class TnkLayout$ItemLayout {
	public int layout;
	public int height;
	public int idIcon;
	public int idTitle;
	public int idSubtitle;
	public int idTag;
	public int bgItemEven;
	public int bgItemOdd;
	public int colorBg;
	public TnkLayout$TagLayout tag = null;

	public TnkLayout$ItemLayout() {
		tag = new TnkLayout$TagLayout();
	}

	/**
	 * Reads in the order TnkLayout.writeToParcel writes the item.
	 */
	public TnkLayout$ItemLayout( Parcel in) {
		layout = in.readInt();
		height = in.readInt();
		idIcon = in.readInt();
		idTitle = in.readInt();
		idSubtitle = in.readInt();
		idTag = in.readInt();
		bgItemEven = in.readInt();
		bgItemOdd = in.readInt();
		colorBg = in.readInt();
		tag = new TnkLayout$TagLayout( in);
	}
}
