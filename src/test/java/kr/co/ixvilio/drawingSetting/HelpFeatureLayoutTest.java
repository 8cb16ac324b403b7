package kr.co.ixvilio.drawingSetting;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;

/**
 * The help pager built as its code builds it: six help images, one per screen width, and swipes
 * that snap to whole pages.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpFeatureLayoutTest {

	/**
	 * Captured before the test runs SettingActivity, which stores the screen size, and put back
	 * after.
	 */
	private final int savedWidth = BasicInfo.screenWidth;
	private final int savedHeight = BasicInfo.screenHeight;

	@After
	public void restoreScreenSize() {
		BasicInfo.screenWidth = savedWidth;
		BasicInfo.screenHeight = savedHeight;
	}

	/** A finger moving from x to toX in the given time, then lifted; returns where the pager came to rest. */
	private static int swipe(HelpFeatureLayout pager, float x, float toX, long millis) {
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 200, 0));
		// Four evenly spaced moves. From 0.6w to 0.4w in 40 ms with w = 480, x goes 264, 240, 216,
		// 192 at 10, 20, 30, 40 ms.
		for (int step = 1; step <= 4; step++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + millis * step / 4, MotionEvent.ACTION_MOVE,
					x + (toX - x) * step / 4, 200, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, toX, 200, 0));
		// A second of main-looper time lets the snap animation run out. computeScroll then applies
		// its final position.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		pager.computeScroll();
		return pager.getScrollX();
	}

	@Test
	public void sixHelpPagesOneScreenWideAndSwipesSnapToPages() {
		// SettingActivity stores the screen size the pager sizes its pages by.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		int width = BasicInfo.screenWidth;
		HelpFeatureLayout pager = new HelpFeatureLayout(setting);
		// The pager is attached to no window, so it is measured and laid out by hand at screen
		// size.
		pager.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(BasicInfo.screenHeight, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, width, BasicInfo.screenHeight);

		LinearLayout pages = (LinearLayout) pager.getChildAt(0);
		assertEquals(6, pages.getChildCount());
		for (int i = 0; i < 6; i++) {
			View page = pages.getChildAt(i);
			// Pages sit side by side; with w = 480, page 3 starts at 1440.
			assertEquals(i * width, page.getLeft());
			assertEquals(width, page.getWidth());
			assertEquals(BasicInfo.screenHeight, ((BitmapDrawable) page.getBackground()).getBitmap().getHeight());
		}

		// A short quick flick turns one page either way; a slow drag settles on the nearer page.
		assertEquals(width, swipe(pager, width * 0.6f, width * 0.4f, 40));
		// Each swipe starts where the last one rested: the first two flicks go to pages one and
		// two, the third back to one.
		assertEquals(2 * width, swipe(pager, width * 0.6f, width * 0.4f, 40));
		assertEquals(width, swipe(pager, width * 0.4f, width * 0.6f, 40));
		// Slow drags: 0.8 width left from page one lands nearer page two; 0.2 width right from
		// page two stays on it.
		assertEquals(2 * width, swipe(pager, width * 0.9f, width * 0.1f, 4000));
		assertEquals(2 * width, swipe(pager, width * 0.4f, width * 0.6f, 4000));
	}
}
