package com.tnkfactory.ad;

import android.os.Parcel;

public class TnkStyle$DetailStyle extends TnkStyle {

	public TnkStyle$DetailStyle() {
		super( (byte) 0);
	}

	/**
	 * Reads what the inherited writeToParcel writes; the parent is set by the caller.
	 */
	public TnkStyle$DetailStyle( Parcel in) {
		super( in, (byte) 0);
	}
}
