package kr.co.ixvilio.drawingSketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import kr.co.ixvilio.drawingPaint.CTImageView;
import kr.co.ixvilio.drawingBackground.BackgroundActivityTest;
import kr.co.ixvilio.drawingPaint.PActivity;
import kr.co.ixvilio.drawingPaint.PBoard;
import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

/**
 * The sketch picker as the drawing screen's "+" menu opens it (request 2008): the free talk sheet,
 * the bought sets, and the cell a tap on a sheet (CTImageView) selects.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchActivityTest {

	/**
	 * The tap listener and the chat-room token are statics that outlive each activity; clearing
	 * them keeps one test's listener or token out of the next.
	 */
	@After
	public void clearStatics() {
		CTImageView.listener = null;
		BasicInfo.ClientToken = null;
		BasicInfo.ChatRoomTitle = null;
	}

	@Test
	public void tappedTalkCellIsDrawnOverTheDrawing() {
		PActivity drawing = BackgroundActivityTest.drawingScreen();
		drawing.findViewById(R.id.addPhotoBtn).performClick();
		drawing.findViewById(R.id.menuSketchBtn).performClick();
		IntentForResult request = shadowOf(drawing).getNextStartedActivityForResult();
		assertEquals(SketchActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(2008, request.requestCode);

		SketchActivity screen = Robolectric.buildActivity(SketchActivity.class, request.intent).setup().get();
		View sheet = sheet(screen);
		// A tap near the right edge at half height lands in column 1, row 1, so the cell index is
		// 1 * 2 + 1 = 3.
		tap(sheet, sheet.getWidth() - 2, sheet.getHeight() / 2);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("item_sketch_talk3", result.getStringExtra("SKETCH_NAME"));

		// The two screens run on separate controllers, so the picker's result is handed to the
		// drawing screen by hand.
		shadowOf(drawing).receiveResult(request.intent, Activity.RESULT_OK, result);
		ViewGroup board = (ViewGroup) drawing.findViewById(R.id.paintBoardLayout);
		// The picked sketch is added as the board's last child, above the PBoard.
		View top = board.getChildAt(board.getChildCount() - 1);
		assertFalse(top instanceof PBoard);
		assertNotNull(((ImageView) top).getDrawable());
	}

	/** Cells are H/column tall from y = gap (18) and W/row wide, in integer division; counted across then down. */
	@Test
	public void tapSelectsCellAcrossThenDownBelowTheTopBand() {
		SketchActivity screen = Robolectric.buildActivity(SketchActivity.class).setup().get();
		View sheet = sheet(screen);
		// These use the same integer division as the sheet. For example, a width of 481 gives
		// cells 240 wide.
		int cellWidth = sheet.getWidth() / 2, cellHeight = sheet.getHeight() / 3;

		// y = 17 is above the 18-pixel top band, so the tap selects nothing and the screen stays
		// open.
		tap(sheet, cellWidth + 5, 17);
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getResultIntent());

		// This is the last pixel of cell 0.
		tap(sheet, cellWidth - 1, 18 + cellHeight - 1);
		assertEquals("item_sketch_talk0", name(screen));
		// This is the first pixel of column 1, row 1, which is cell 3.
		tap(sheet, cellWidth, 18 + cellHeight);
		assertEquals("item_sketch_talk3", name(screen));
		// Row 2, column 0 is cell 2 * 2 + 0 = 4.
		tap(sheet, 0, 18 + 2 * cellHeight);
		assertEquals("item_sketch_talk4", name(screen));
	}

	@Test
	public void paidSetOpensOnlyWhenItsFlagHoldsPurchased() {
		ActivityController<SketchActivity> controller = Robolectric.buildActivity(SketchActivity.class).setup();
		SketchActivity screen = controller.get();
		View circus = screen.findViewById(R.id.tmpCircusBtn);
		// With no background the set is locked. The click leaves the talk sheet in place, so its
		// bottom-left cell is still talk4.
		assertNull(circus.getBackground());
		circus.performClick();
		View sheet = sheet(screen);
		tap(sheet, 2, sheet.getHeight() - 2);
		assertEquals("item_sketch_talk4", name(screen));

		// The flag counts as bought only when it equals the pmark string.
		RuntimeEnvironment.getApplication().getSharedPreferences("in_app_pref", Context.MODE_PRIVATE).edit()
				.putString("sketch_circus_purchased_flag", screen.getString(R.string.pmark)).commit();
		// The restart cycle makes the screen read the flag again; the background then shows the
		// set as bought.
		controller.pause().stop().restart().resume();
		assertNotNull(circus.getBackground());
		circus.performClick();
		// Posted work runs first, so the circus sheet is in place before it is looked up.
		ShadowLooper.idleMainLooper();
		sheet = sheet(screen);
		tap(sheet, sheet.getWidth() - 2, sheet.getHeight() - 2);
		assertEquals("item_sketch_circus9", name(screen));
	}

	static View sheet(SketchActivity screen) {
		ViewGroup sheets = (ViewGroup) screen.findViewById(R.id.sketchScrollView);
		// Only one sheet is shown at a time; choosing a set replaces it.
		assertEquals(1, sheets.getChildCount());
		return sheets.getChildAt(0);
	}

	static String name(SketchActivity screen) {
		return shadowOf(screen).getResultIntent().getStringExtra("SKETCH_NAME");
	}

	/**
	 * A tap is a down and an up at the same point and time.
	 */
	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}
}
