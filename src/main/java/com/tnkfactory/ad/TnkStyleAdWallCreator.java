package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class TnkStyleAdWallCreator implements Parcelable.Creator<TnkStyle.AdWallStyle> {

	public TnkStyle.AdWallStyle createFromParcel( Parcel in) {
		return new TnkStyle.AdWallStyle( in);
	}

	public TnkStyle.AdWallStyle[] newArray( int size) {
		return new TnkStyle.AdWallStyle[size];
	}
}
