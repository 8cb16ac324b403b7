package com.tnkfactory.ad;

import android.os.Parcel;

public class TnkStyle$TagStyle extends TnkStyle {
	public TnkStyle Free = null;
	public TnkStyle Paid = null;
	public TnkStyle Web = null;
	public TnkStyle Confirm = null;
			
	/**
	 * All four tags use 12 dp text, and their colours come from TagColors indexes 0 to 3, matching
	 * the getTagStyle codes.
	 */
	public TnkStyle$TagStyle() {
		super( (byte) 0);

		Free = new TnkStyle( '\0');
		Free.parent = this;
		Free.textColor = TagColors.getColor( 0);
		Free.textSize = 12;
	
		Paid = new TnkStyle( '\0');
		Paid.parent = this;
		Paid.textColor = TagColors.getColor( 1);
		Paid.textSize = 12;
	
		Web = new TnkStyle( '\0');
		Web.parent = this;
		Web.textColor = TagColors.getColor( 2);
		Web.textSize = 12;
	
		Confirm = new TnkStyle( '\0');
		Confirm.parent = this;
		Confirm.textColor = TagColors.getColor( 3);
		Confirm.textSize = 12;
	}
			
	/**
	 * The read order Free, Paid, Web, Confirm must match writeToParcel.
	 */
	public TnkStyle$TagStyle( Parcel in) {
		super( in, (byte) 0);

		Free = new TnkStyle( in, '\0');
		Free.parent = this;
		Paid = new TnkStyle( in, '\0');
		Paid.parent = this;
		Web = new TnkStyle( in, '\0');
		Web.parent = this;
		Confirm = new TnkStyle( in, '\0');
		Confirm.parent = this;
	}
	
	public void writeToParcel( Parcel out, int flags) {
		super.writeToParcel( out, 0);
		
		Free.writeToParcel( out, 0);
		Paid.writeToParcel( out, 0);
		Web.writeToParcel( out, 0);
		Confirm.writeToParcel( out, 0);
	}
	
	/**
	 * Returns null for any code outside 0 to 3, so callers must handle a missing style.
	 */
	public final TnkStyle getTagStyle( int tag_type) {
		switch( tag_type) {
		case 0:
			return Free;
		case 1:
			return Paid;
		case 2:
			return Web;
		case 3:
			return Confirm;
		default:
			return null;
		}
	}
}
