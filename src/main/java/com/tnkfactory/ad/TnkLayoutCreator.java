package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class TnkLayoutCreator implements Parcelable.Creator<TnkLayout> {

	public TnkLayout createFromParcel( Parcel in) {
		return new TnkLayout( in);
	}

	public TnkLayout[] newArray( int size) {
		return new TnkLayout[size];
	}
}
