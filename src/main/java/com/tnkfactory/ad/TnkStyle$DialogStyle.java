package com.tnkfactory.ad;

import android.os.Parcel;

public class TnkStyle$DialogStyle extends TnkStyle {

	public TnkStyle$DialogStyle() {
		super( (byte) 0);
	}

	/**
	 * Reads what the inherited writeToParcel writes; the parent is set by the caller.
	 */
	public TnkStyle$DialogStyle( Parcel in) {
		super( in, (byte) 0);
	}
}
