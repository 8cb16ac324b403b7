package com.tnkfactory.ad;

import android.os.Parcel;

public class TnkLayout$DetailLayout {
	public int layout;
	public int idIcon;
	public int idTitle;
	public int idSubtitle;
	public int idTag;
	public int idAction;
	public int idConfirm;
	public int idCancel;
	public int idAppDesc;
	public TnkLayout$TagLayout tag = null;

	public TnkLayout$DetailLayout() {
		tag = new TnkLayout$TagLayout();
	}

	/**
	 * Reads in the order TnkLayout.writeToParcel writes the detail.
	 */
	public TnkLayout$DetailLayout( Parcel in) {
		layout = in.readInt();
		idIcon = in.readInt();
		idTitle = in.readInt();
		idSubtitle = in.readInt();
		idTag = in.readInt();
		idAction = in.readInt();
		idConfirm = in.readInt();
		idCancel = in.readInt();
		idAppDesc = in.readInt();
		tag = new TnkLayout$TagLayout( in);
	}
}
