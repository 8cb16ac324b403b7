package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class TnkLayout implements Parcelable {

	public AdWallLayout adwall = null;

	public TnkLayout() {
		adwall = new AdWallLayout();
	}

	public TnkLayout( Parcel in) {
		adwall = new AdWallLayout( in);
	}
	
	/**
	 * The write order here is the wire format; the Parcel-reading constructor path must read the
	 * same fields in exactly this order, or every later field shifts.
	 */
	public void writeToParcel( Parcel out, int flags) {
		AdWallLayout adwall = this.adwall;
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
		ItemLayout item = adwall.item;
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
		
		DetailLayout detail = adwall.detail;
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
		
		HeaderLayout header = adwall.header;
		out.writeInt( header.layout);
		out.writeInt( header.idText);
		
		FooterLayout footer = adwall.footer;
		out.writeInt( footer.layout);
		out.writeInt( footer.idHelpdesk);
		out.writeInt( footer.idPrivacy);
	}
	
	public int describeContents() {
		return 0;
	}
	
	public static final Creator CREATOR = new TnkLayoutCreator();

	public static class AdWallLayout {
		public int numColumnsPortrait;
		public int numColumnsLandscape;
		public int layout;
		public int idTitle;
		public int idList;
		public int idClose;
		public int idHelpdesk;
		public int idPrivacy;

		public ItemLayout item = null;
		public DetailLayout detail = null;
		public HeaderLayout header = null;
		public FooterLayout footer = null;

		/**
		 * Resource ids of 0 mean none is set. All four sub-layouts are created, because
		 * TnkLayout.writeToParcel writes them without checks.
		 */
		public AdWallLayout() {
			numColumnsPortrait = 1;
			numColumnsLandscape = 1;

			item = new ItemLayout();
			detail = new DetailLayout();
			header = new HeaderLayout();
			footer = new FooterLayout();
		}

		/**
		 * Reads in the order TnkLayout.writeToParcel writes: 8 ints, then item, detail, header and
		 * footer.
		 */
		public AdWallLayout( Parcel in) {
			numColumnsPortrait = in.readInt();
			numColumnsLandscape = in.readInt();
			layout = in.readInt();
			idTitle = in.readInt();
			idList = in.readInt();
			idClose = in.readInt();
			idHelpdesk = in.readInt();
			idPrivacy = in.readInt();

			item = new ItemLayout( in);
			detail = new DetailLayout( in);
			header = new HeaderLayout( in);
			footer = new FooterLayout( in);
		}
	}

	public static class ItemLayout {
		public int layout;
		public int height;
		public int idIcon;
		public int idTitle;
		public int idSubtitle;
		public int idTag;
		public int bgItemEven;
		public int bgItemOdd;
		public int colorBg;
		public TagLayout tag = null;

		public ItemLayout() {
			tag = new TagLayout();
		}

		/**
		 * Reads in the order TnkLayout.writeToParcel writes the item.
		 */
		public ItemLayout( Parcel in) {
			layout = in.readInt();
			height = in.readInt();
			idIcon = in.readInt();
			idTitle = in.readInt();
			idSubtitle = in.readInt();
			idTag = in.readInt();
			bgItemEven = in.readInt();
			bgItemOdd = in.readInt();
			colorBg = in.readInt();
			tag = new TagLayout( in);
		}
	}

	public static class DetailLayout {
		public int layout;
		public int idIcon;
		public int idTitle;
		public int idSubtitle;
		public int idTag;
		public int idAction;
		public int idConfirm;
		public int idCancel;
		public int idAppDesc;
		public TagLayout tag = null;

		public DetailLayout() {
			tag = new TagLayout();
		}

		/**
		 * Reads in the order TnkLayout.writeToParcel writes the detail.
		 */
		public DetailLayout( Parcel in) {
			layout = in.readInt();
			idIcon = in.readInt();
			idTitle = in.readInt();
			idSubtitle = in.readInt();
			idTag = in.readInt();
			idAction = in.readInt();
			idConfirm = in.readInt();
			idCancel = in.readInt();
			idAppDesc = in.readInt();
			tag = new TagLayout( in);
		}
	}

	public static class HeaderLayout {
		public int layout;
		public int idText;

		public HeaderLayout() {
		}

		public HeaderLayout( Parcel in) {
			layout = in.readInt();
			idText = in.readInt();
		}
	}

	public static class FooterLayout {
		public int layout;
		public int idHelpdesk;
		public int idPrivacy;

		public FooterLayout() {
		}

		public FooterLayout( Parcel in) {
			layout = in.readInt();
			idHelpdesk = in.readInt();
			idPrivacy = in.readInt();
		}
	}

	/**
	 * The tag style of an item or detail layout, written inline in TnkLayout's parcel after the
	 * layout's ints.
	 */
	public static class TagLayout extends TnkStyle.TagStyle {

		public TagLayout() {
			super();
		}

		public TagLayout( Parcel in) {
			super( in);
		}

		public void writeToParcel( Parcel out) {
			writeToParcel( out, 0);
		}
	}
}
