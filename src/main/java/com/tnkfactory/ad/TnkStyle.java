package com.tnkfactory.ad;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

public class TnkStyle {
	
	public TnkStyle parent = null;
	
	public int background = 0;
	public int backgroundColor = 0;
	public int textColor = 0;
	public int textSize = 0;
	/**
	 * The default height is WRAP_CONTENT; subclasses override it with fixed values.
	 */
	public int height = LayoutParams.WRAP_CONTENT;	
	
	private TnkStyle() {
	}
	
	// Package-level entry points to the private constructors, used by the style subclasses.
	TnkStyle( byte b) {
		this();
	}
	
	TnkStyle( char c) {
		this();
	}
	
	/**
	 * Reads five ints in the same order writeToParcel writes them; the parent reference is not
	 * serialized and must be set by the caller.
	 */
	private TnkStyle( Parcel in) {
		background = in.readInt();
		backgroundColor = in.readInt();
		textColor = in.readInt();
		textSize = in.readInt();
		height = in.readInt();
    }
	
	TnkStyle( Parcel in, byte b) {
		this( in);
	}
	
	TnkStyle( Parcel in, char c) {
		this( in);
	}
	
	public void writeToParcel( Parcel out, int flags) {
		out.writeInt( background);
		out.writeInt( backgroundColor);
		out.writeInt( textColor);
		out.writeInt( textSize);
		out.writeInt( height);
	}
	
    public static AdWallStyle AdWall = new AdWallStyle();
    
    
    public static void clear() {
    	AdWall = new AdWallStyle();
    }
    
    
	/**
	 * Walks up the parent chain for the first non-zero colour and the first positive size; the
	 * root's values are used even if unset.
	 */
	protected final void applyTextStyle( TextView target) {
		TnkStyle ps = this;
		
		while( ps.parent != null && ps.textColor == 0) {
			ps = ps.parent;
		}
		target.setTextColor( ps.textColor);
		
		ps = this;
		while( ps.parent != null && ps.textSize <= 0) {
			ps = ps.parent;
		}
		// The size is in dip, so 12 means 12 dp whatever the screen density.
		target.setTextSize( TypedValue.COMPLEX_UNIT_DIP, ps.textSize);
	}
    
    protected final boolean applyBackground( View target) {
		// A background resource wins over a colour; a colour of 0, which is fully transparent,
		// counts as unset.
		if( background != 0) {
			target.setBackgroundResource( background);
			return true;
		}
		else if( backgroundColor != 0) {
			target.setBackgroundColor( backgroundColor);
			return true;
		}
		else {
			target.getContext();
			return false;
		}
    }
	
	public static class AdWallStyle extends TnkStyle implements Parcelable {
		
		public TnkStyle Header = null;
		public TnkStyle Footer = null;
		public TnkStyle Section = null;
		public ItemStyle Item = null;
		public DetailStyle Detail = null;
		public DialogStyle Dialog = null;
		public TnkStyle CopyRight = null;
		public TnkStyle CloseButton = null;

		public int dividerHeight;
		public int dividerDrawable;
		public int dividerColor;
		
		public AdWallStyle() {
			super( (byte) 0);
		
			// Opaque black at the root, so child styles with a text colour of 0 inherit it through
			// applyTextStyle.
			textColor = Color.BLACK;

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
		
			Item = new ItemStyle();
			Item.parent = this;
		
			Detail = new DetailStyle();
			Detail.parent = this;
		
			Dialog = new DialogStyle();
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
	
		public AdWallStyle( Parcel in) {
			super( in, (byte) 0);

			// Parent links are not serialized, so each child is re-attached to this style after it is
			// read.
			Header = new TnkStyle( in, '\0');
			Header.parent = this;
			Footer = new TnkStyle( in, '\0');
			Footer.parent = this;
			Section = new TnkStyle( in, '\0');
			Section.parent = this;
			Item = new ItemStyle( in);
			Item.parent = this;
			Detail = new DetailStyle( in);
			Detail.parent = this;
			Dialog = new DialogStyle( in);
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

	public static class ItemStyle extends TnkStyle {

		public ItemStyle() {
			super( (byte) 0);
		}

		/**
		 * Reads what the inherited writeToParcel writes; the parent is set by the caller.
		 */
		public ItemStyle( Parcel in) {
			super( in, (byte) 0);
		}
	}

	public static class DetailStyle extends TnkStyle {

		public DetailStyle() {
			super( (byte) 0);
		}

		/**
		 * Reads what the inherited writeToParcel writes; the parent is set by the caller.
		 */
		public DetailStyle( Parcel in) {
			super( in, (byte) 0);
		}
	}

	public static class DialogStyle extends TnkStyle {

		public DialogStyle() {
			super( (byte) 0);
		}

		/**
		 * Reads what the inherited writeToParcel writes; the parent is set by the caller.
		 */
		public DialogStyle( Parcel in) {
			super( in, (byte) 0);
		}
	}

	public static class TagStyle extends TnkStyle {
		public TnkStyle Free = null;
		public TnkStyle Paid = null;
		public TnkStyle Web = null;
		public TnkStyle Confirm = null;
			
		/**
		 * All four tags use 12 dp text, and their colours come from TagColors indexes 0 to 3, matching
		 * the getTagStyle codes.
		 */
		public TagStyle() {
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
		public TagStyle( Parcel in) {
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
}
