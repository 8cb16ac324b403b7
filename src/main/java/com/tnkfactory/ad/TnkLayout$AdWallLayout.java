package com.tnkfactory.ad;

import android.os.Parcel;

public class TnkLayout$AdWallLayout {
	public int numColumnsPortrait;
	public int numColumnsLandscape;
	public int layout;
	public int idTitle;
	public int idList;
	public int idClose;
	public int idHelpdesk;
	public int idPrivacy;

	public TnkLayout$ItemLayout item = null;
	public TnkLayout$DetailLayout detail = null;
	public TnkLayout$HeaderLayout header = null;
	public TnkLayout$FooterLayout footer = null;

	/**
	 * Resource ids of 0 mean none is set. All four sub-layouts are created, because
	 * TnkLayout.writeToParcel writes them without checks.
	 */
	public TnkLayout$AdWallLayout() {
		numColumnsPortrait = 1;
		numColumnsLandscape = 1;

		item = new TnkLayout$ItemLayout();
		detail = new TnkLayout$DetailLayout();
		header = new TnkLayout$HeaderLayout();
		footer = new TnkLayout$FooterLayout();
	}

	/**
	 * Reads in the order TnkLayout.writeToParcel writes: 8 ints, then item, detail, header and
	 * footer.
	 */
	public TnkLayout$AdWallLayout( Parcel in) {
		numColumnsPortrait = in.readInt();
		numColumnsLandscape = in.readInt();
		layout = in.readInt();
		idTitle = in.readInt();
		idList = in.readInt();
		idClose = in.readInt();
		idHelpdesk = in.readInt();
		idPrivacy = in.readInt();

		item = new TnkLayout$ItemLayout( in);
		detail = new TnkLayout$DetailLayout( in);
		header = new TnkLayout$HeaderLayout( in);
		footer = new TnkLayout$FooterLayout( in);
	}
}
