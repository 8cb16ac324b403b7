package com.tnkfactory.ad;

import android.os.Parcel;

/**
 * The tag style of an item or detail layout, written inline in TnkLayout's parcel after the
 * layout's ints.
 */
public class TnkLayout$TagLayout extends TnkStyle$TagStyle {

	public TnkLayout$TagLayout() {
		super();
	}

	public TnkLayout$TagLayout( Parcel in) {
		super( in);
	}

	public void writeToParcel( Parcel out) {
		writeToParcel( out, 0);
	}
}
