package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class TnkLayout implements Parcelable {

	public TnkLayout$AdWallLayout adwall = null;

	public TnkLayout() {
		adwall = new TnkLayout$AdWallLayout();
	}

	public TnkLayout( Parcel in) {
		adwall = new TnkLayout$AdWallLayout( in);
	}
	
	/**
	 * The write order here is the wire format; the Parcel-reading constructor path must read the
	 * same fields in exactly this order, or every later field shifts.
	 */
	public void writeToParcel( Parcel out, int flags) {
		TnkLayout$AdWallLayout adwall = this.adwall;
		out.writeInt( adwall.numColumnsPortrait);
		out.writeInt( adwall.numColumnsLandscape);
		out.writeInt( adwall.layout);
		out.writeInt( adwall.idTitle);
		out.writeInt( adwall.idList);
		out.writeInt( adwall.idClose);
		out.writeInt( adwall.idHelpdesk);
		out.writeInt( adwall.idPrivacy);
		
		// The item, detail, header and footer sub-layouts must be non-null, because they are
		// dereferenced without checks.
		TnkLayout$ItemLayout item = adwall.item;
		out.writeInt( item.layout);
		out.writeInt( item.height);
		out.writeInt( item.idIcon);
		out.writeInt( item.idTitle);
		out.writeInt( item.idSubtitle);
		out.writeInt( item.idTag);
		out.writeInt( item.bgItemEven);
		out.writeInt( item.bgItemOdd);
		out.writeInt( item.colorBg);
		// The tag style is written inline after the ints, so its own field order is part of this
		// layout's format.
		item.tag.writeToParcel( out);
		
		TnkLayout$DetailLayout detail = adwall.detail;
		out.writeInt( detail.layout);
		out.writeInt( detail.idIcon);
		out.writeInt( detail.idTitle);
		out.writeInt( detail.idSubtitle);
		out.writeInt( detail.idTag);
		out.writeInt( detail.idAction);
		out.writeInt( detail.idConfirm);
		out.writeInt( detail.idCancel);
		out.writeInt( detail.idAppDesc);
		detail.tag.writeToParcel( out);
		
		TnkLayout$HeaderLayout header = adwall.header;
		out.writeInt( header.layout);
		out.writeInt( header.idText);
		
		TnkLayout$FooterLayout footer = adwall.footer;
		out.writeInt( footer.layout);
		out.writeInt( footer.idHelpdesk);
		out.writeInt( footer.idPrivacy);
	}
	
	public int describeContents() {
		return 0;
	}
	
	public static final Creator CREATOR = new TnkLayoutCreator();
}
