package kr.co.ixvilio.drawingBackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import java.io.File;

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
import kr.co.ixvilio.drawingPaint.PActivity;
import kr.co.ixvilio.drawingPaint.PBoard;
import kr.co.ixvilio.drawingShop.ShopActivity;
import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

/**
 * The background picker as the drawing screen's "+" menu opens it (request 2005): the free base
 * strip, the strips of bought pens, the tapped cell's name and the shop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundActivityTest {

	@After
	public void clearStatics() {
		// These statics keep their values between tests in one run, so they are cleared after each
		// test.
		CTImageView.listener = null;
		BasicInfo.ClientToken = null;
		BasicInfo.ChatRoomTitle = null;
	}

	@Test
	public void tappedCrayonCellIsDrawnUnderTheDrawing() {
		own("pen_crayon_purchased_flag");
		PActivity drawing = drawingScreen();
		IntentForResult request = openFrom(drawing);
		BackgroundActivity screen = Robolectric.buildActivity(BackgroundActivity.class, request.intent).setup().get();
		ViewGroup strips = (ViewGroup) screen.findViewById(R.id.bgScrollView);
		// One free base strip plus one strip for the owned crayon pen.
		assertEquals(2, strips.getChildCount());

		// Cells count from 0, and the tapped index becomes the last character of the name: cell 2
		// gives crayon2.
		tapCell(strips.getChildAt(1), 2);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("item_bgimage_crayon2", result.getStringExtra("BACKGROUND_NAME"));

		// Passing the result back puts the picture under the drawing. The ImageView comes first,
		// and the PBoard stays last, on top.
		shadowOf(drawing).receiveResult(request.intent, Activity.RESULT_OK, result);
		ViewGroup board = (ViewGroup) drawing.findViewById(R.id.paintBoardLayout);
		ImageView picture = (ImageView) board.getChildAt(0);
		assertNotNull(picture.getDrawable());
		assertTrue(board.getChildAt(board.getChildCount() - 1) instanceof PBoard);
	}

	@Test
	public void penStripsFollowThePurchaseFlagsOnEveryStart() {
		// Any value other than the pmark string leaves the crayon strip out.
		prefs().edit().putString("pen_crayon_purchased_flag", "not_purchased").commit();
		ActivityController<BackgroundActivity> controller = Robolectric.buildActivity(BackgroundActivity.class).setup();
		ViewGroup strips = (ViewGroup) controller.get().findViewById(R.id.bgScrollView);
		assertEquals(1, strips.getChildCount());

		own("pen_highlighter_purchased_flag");
		// The strips are rebuilt when the screen comes back, so a pen bought meanwhile shows
		// without a new screen. Idling runs the work posted by the restart before the strips are
		// counted.
		controller.pause().stop().restart().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(2, strips.getChildCount());
		// The highlighter's cells are named marker.
		tapCell(strips.getChildAt(1), 1);
		assertEquals("item_bgimage_marker1", shadowOf(controller.get()).getResultIntent().getStringExtra("BACKGROUND_NAME"));
	}

	@Test
	public void shopOpensForResultAndRecommendationIsPassedUp() {
		PActivity drawing = drawingScreen();
		IntentForResult request = openFrom(drawing);
		BackgroundActivity screen = Robolectric.buildActivity(BackgroundActivity.class, request.intent).setup().get();
		screen.findViewById(R.id.bgShopBtn).performClick();
		IntentForResult shop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
		// The shop is opened for a result with request code 1004 and the extra Pen=Pen.
		assertEquals(1004, shop.requestCode);
		assertEquals("Pen", shop.intent.getStringExtra("Pen"));

		// A shop result carrying PATH_SEND is passed up unchanged. This screen finishes, then the
		// drawing screen finishes with the same extra.
		shadowOf(screen).receiveResult(shop.intent, Activity.RESULT_OK, new Intent().putExtra("PATH_SEND", "RecommandToKakaotalk"));
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("RecommandToKakaotalk", result.getStringExtra("PATH_SEND"));
		shadowOf(drawing).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertTrue(drawing.isFinishing());
		assertEquals("RecommandToKakaotalk", shadowOf(drawing).getResultIntent().getStringExtra("PATH_SEND"));
	}

	/** The drawing screen as the memo list opens it for a new memo, with the app's photo folder in place. */
	public static PActivity drawingScreen() {
		// FOLDER_PHOTO must exist and end with a separator, because file names are appended to it
		// directly (see tmp_Photo.png in the map test).
		File photos = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo");
		photos.mkdirs();
		BasicInfo.FOLDER_PHOTO = photos.getPath() + "/";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PActivity.class).putExtra("MEMO_INPUT_MODE", "MODE_ADD");
		// The screen gets window focus, as after it is shown on a device.
		return Robolectric.buildActivity(PActivity.class, intent).setup().windowFocusChanged(true).get();
	}

	static IntentForResult openFrom(PActivity drawing) {
		// The background item is in the menu that "+" opens, so "+" must be clicked first.
		drawing.findViewById(R.id.addPhotoBtn).performClick();
		drawing.findViewById(R.id.menuBackgroundBtn).performClick();
		IntentForResult request = shadowOf(drawing).getNextStartedActivityForResult();
		assertEquals(BackgroundActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(2005, request.requestCode);
		return request;
	}

	/** A strip is 4 cells across and 1 down. */
	static void tapCell(View strip, int cell) {
		// Aims at the cell's centre. In a 400 px strip, cell 2 is at x = 2.5 * 400 / 4 = 250.
		float x = (cell + 0.5f) * strip.getWidth() / 4, y = strip.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down then an up at the same place and time makes a tap, not a long press.
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("in_app_pref", Context.MODE_PRIVATE);
	}

	static void own(String flag) {
		prefs().edit().putString(flag, RuntimeEnvironment.getApplication().getString(R.string.pmark)).commit();
	}
}
