package com.tnkfactory.ad;

import android.os.Parcel;

public class TnkStyle$ItemStyle extends TnkStyle {

	public TnkStyle$ItemStyle() {
		super( (byte) 0);
	}

	/**
	 * Reads what the inherited writeToParcel writes; the parent is set by the caller.
	 */
	public TnkStyle$ItemStyle( Parcel in) {
		super( in, (byte) 0);
	}
}
