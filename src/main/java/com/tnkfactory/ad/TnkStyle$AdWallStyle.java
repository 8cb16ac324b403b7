package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class TnkStyle$AdWallStyle extends TnkStyle implements Parcelable {
		
	public TnkStyle Header = null;
	public TnkStyle Footer = null;
	public TnkStyle Section = null;
	public TnkStyle$ItemStyle Item = null;
	public TnkStyle$DetailStyle Detail = null;
	public TnkStyle$DialogStyle Dialog = null;
	public TnkStyle CopyRight = null;
	public TnkStyle CloseButton = null;

	public int dividerHeight;
	public int dividerDrawable;
	public int dividerColor;
		
	public TnkStyle$AdWallStyle() {
		super( (byte) 0);
		
		// Opaque black at the root, so child styles with a text colour of 0 inherit it through
		// applyTextStyle.
		textColor = 0xff000000;

		Header = new TnkStyle( '\0');
		Header.parent = this;
		Header.textSize = 16;
		Header.textColor = 0xff010101;
		Header.height = 40;
		
		Footer = new TnkStyle( '\0');
		Footer.parent = this;
		Footer.textSize = 12;
		Footer.textColor = 0xff868686;
		Footer.height = 34;
		
		Section = new TnkStyle( '\0');
		Section.parent = this;
		Section.textSize = 12;
		Section.textColor = 0xff010101;
		
		Item = new TnkStyle$ItemStyle();
		Item.parent = this;
		
		Detail = new TnkStyle$DetailStyle();
		Detail.parent = this;
		
		Dialog = new TnkStyle$DialogStyle();
		Dialog.parent = this;
		
		CopyRight = new TnkStyle( '\0');
		CopyRight.parent = this;
		CopyRight.textSize = 11;
		CopyRight.textColor = 0xff7c7c7c;
		
		CloseButton = new TnkStyle( '\0');
		CloseButton.parent = this;
		
		// The divider defaults to 1 pixel high, with no drawable, in a light grey colour.
		dividerHeight = 1;
		dividerDrawable = 0;
		dividerColor = 0xffd0d0d0;			
	}
	
	public TnkStyle$AdWallStyle( Parcel in) {
		super( in, (byte) 0);

		// Parent links are not serialized, so each child is re-attached to this style after it is
		// read.
		Header = new TnkStyle( in, '\0');
		Header.parent = this;
		Footer = new TnkStyle( in, '\0');
		Footer.parent = this;
		Section = new TnkStyle( in, '\0');
		Section.parent = this;
		Item = new TnkStyle$ItemStyle( in);
		Item.parent = this;
		Detail = new TnkStyle$DetailStyle( in);
		Detail.parent = this;
		Dialog = new TnkStyle$DialogStyle( in);
		Dialog.parent = this;
		CopyRight = new TnkStyle( in, '\0');
		CopyRight.parent = this;
		CloseButton = new TnkStyle( in, '\0');
		CloseButton.parent = this;
		
		dividerHeight = in.readInt();
		dividerDrawable = in.readInt();
		dividerColor = in.readInt();
	}
	
	/**
	 * Every sub-style must be non-null, because each one is written without a check.
	 */
	public void writeToParcel( Parcel out, int flags) {
		super.writeToParcel( out, 0);
		
		Header.writeToParcel( out, 0);
		Footer.writeToParcel( out, 0);
		Section.writeToParcel( out, 0);
		Item.writeToParcel( out, 0);
		Detail.writeToParcel( out, 0);
		Dialog.writeToParcel( out, 0);
		CopyRight.writeToParcel( out, 0);
		CloseButton.writeToParcel( out, 0);
		
		out.writeInt( dividerHeight);
		out.writeInt( dividerDrawable);
		out.writeInt( dividerColor);
	}
	
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator CREATOR =  new TnkStyleAdWallCreator();
}
