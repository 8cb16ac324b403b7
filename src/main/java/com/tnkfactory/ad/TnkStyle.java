package com.tnkfactory.ad;

import android.os.Parcel;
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
	
    public static TnkStyle$AdWallStyle AdWall = new TnkStyle$AdWallStyle();
    
    
    public static void clear() {
    	AdWall = new TnkStyle$AdWallStyle();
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
	
}
