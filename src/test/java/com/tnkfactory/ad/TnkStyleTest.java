package com.tnkfactory.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.util.TypedValue;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad-wall style tree, how its styles reach views, and the Parcel formats of the style and
 * layout settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TnkStyleTest {

	@After
	public void clearStyles() {
		// TnkStyle.AdWall is a static tree that tests change. clear() replaces it, so each test
		// starts from the defaults.
		TnkStyle.clear();
	}

	/** What the writer of the given object puts into a Parcel. */
	private static byte[] bytes(Object styleOrLayout) {
		Parcel out = Parcel.obtain();
		if (styleOrLayout instanceof TnkLayout) {
			((TnkLayout) styleOrLayout).writeToParcel(out, 0);
		} else {
			((TnkStyle) styleOrLayout).writeToParcel(out, 0);
		}
		// The bytes are taken before recycle(), so the array outlives the Parcel.
		byte[] data = out.marshall();
		out.recycle();
		return data;
	}

	private static Parcel parcelOf(byte[] data) {
		Parcel in = Parcel.obtain();
		in.unmarshall(data, 0, data.length);
		// Reading must start at position 0, which is set explicitly after unmarshall.
		in.setDataPosition(0);
		return in;
	}

	@Test
	public void adWallStylesInheritFromTheRootAndApplyToViews() {
		TnkStyle.AdWallStyle wall = TnkStyle.AdWall;
		TnkStyle[] children = {wall.Header, wall.Footer, wall.Section, wall.Item, wall.Detail, wall.Dialog,
				wall.CopyRight, wall.CloseButton};
		for (TnkStyle child : children) {
			// Every child's parent is the root, which supplies whatever the child leaves unset.
			assertSame(wall, child.parent);
		}

		TextView view = new TextView(RuntimeEnvironment.getApplication());
		float dp = view.getResources().getDisplayMetrics().density;
		wall.Header.applyTextStyle(view);
		// These are the header's own colour and 16 dp size, scaled by the display density.
		assertEquals(0xff010101, view.getCurrentTextColor());
		assertEquals(16 * dp, view.getTextSize(), 0.01f);
		// The item style sets nothing itself: colour and size come from the root.
		wall.textSize = 13;
		wall.Item.applyTextStyle(view);
		assertEquals(0xff000000, view.getCurrentTextColor());
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, view.getResources().getDisplayMetrics()),
				view.getTextSize(), 0.01f);

		// With neither a drawable nor a colour set, the view is left as it is and false comes
		// back. A drawable set later takes over from the colour.
		assertFalse(wall.Item.applyBackground(view));
		wall.Item.backgroundColor = 0xff123456;
		assertTrue(wall.Item.applyBackground(view));
		assertEquals(0xff123456, ((ColorDrawable) view.getBackground()).getColor());
		wall.Item.background = android.R.drawable.btn_default;
		assertTrue(wall.Item.applyBackground(view));
		assertFalse(view.getBackground() instanceof ColorDrawable);

		TnkStyle.clear();
		// clear() builds a new tree instead of resetting fields. Old references keep their values,
		// and the new children point at the new root.
		assertNotSame(wall, TnkStyle.AdWall);
		assertEquals(0, TnkStyle.AdWall.textSize);
		assertEquals(0, TnkStyle.AdWall.Item.backgroundColor);
		assertSame(TnkStyle.AdWall, TnkStyle.AdWall.Item.parent);
	}

	@Test
	public void stylesAndLayoutReadBackWhatTheyWrote() {
		TnkStyle.AdWallStyle wall = new TnkStyle.AdWallStyle();
		int value = 1;
		TnkStyle[] styles = {wall, wall.Header, wall.Footer, wall.Section, wall.Item, wall.Detail, wall.Dialog,
				wall.CopyRight, wall.CloseButton};
		// Every field of every style gets a distinct value, so a field read into the wrong slot
		// changes the rewritten bytes.
		for (TnkStyle style : styles) {
			style.background = value++;
			style.backgroundColor = value++;
			style.textColor = value++;
			style.textSize = value++;
			style.height = value++;
		}
		wall.dividerHeight = value++;
		wall.dividerColor = value++;
		byte[] written = bytes(wall);
		Parcel in = parcelOf(written);
		TnkStyle.AdWallStyle read = (TnkStyle.AdWallStyle) TnkStyle.AdWallStyle.CREATOR.createFromParcel(in);
		// Nothing is left unread, so the reader takes exactly what the writer wrote.
		assertEquals(0, in.dataAvail());
		// Writing the read copy gives the same bytes, so every field survives the round trip in
		// order.
		assertArrayEquals(written, bytes(read));
		assertEquals(wall.Dialog.height, read.Dialog.height);
		// The read children point at the read root, not at the one that was written.
		assertSame(read, read.Dialog.parent);

		TnkStyle.TagStyle tags = new TnkStyle.TagStyle();
		tags.Paid.textColor = 0xff00ff00;
		tags.Confirm.height = 20;
		written = bytes(tags);
		in = parcelOf(written);
		TnkStyle.TagStyle readTags = new TnkStyle.TagStyle(in);
		assertEquals(0, in.dataAvail());
		assertArrayEquals(written, bytes(readTags));
		// Tag number 1 is the Paid style.
		assertSame(readTags.Paid, readTags.getTagStyle(1));

		TnkLayout layout = new TnkLayout();
		TnkLayout.AdWallLayout adwall = layout.adwall;
		adwall.numColumnsLandscape = 2;
		adwall.idPrivacy = 3;
		adwall.item.colorBg = 4;
		adwall.item.tag.Web.textSize = 5;
		adwall.detail.idAppDesc = 6;
		adwall.detail.tag.Free.textColor = 7;
		adwall.header.idText = 8;
		adwall.footer.idPrivacy = 9;
		written = bytes(layout);
		in = parcelOf(written);
		TnkLayout readLayout = (TnkLayout) TnkLayout.CREATOR.createFromParcel(in);
		assertEquals(0, in.dataAvail());
		assertArrayEquals(written, bytes(readLayout));
		assertEquals(7, readLayout.adwall.detail.tag.Free.textColor);
		assertEquals(9, readLayout.adwall.footer.idPrivacy);
	}
}
