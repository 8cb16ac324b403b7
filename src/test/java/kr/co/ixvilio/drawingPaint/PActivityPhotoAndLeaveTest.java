package kr.co.ixvilio.drawingPaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

/** Camera and album pictures as the background; leaving the drawing screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PActivityPhotoAndLeaveTest extends PaintScreen {

	@Test
	public void cameraPhotoIsTurnedByItsExifAndCutToTheBoard() throws Exception {
		open();
		int w = paint.pBLayout.getWidth(), h = paint.pBLayout.getHeight();
		ShadowActivity.IntentForResult camera = menu(R.id.menuCameraBtn);
		assertEquals(2001, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(BasicInfo.FOLDER_PHOTO + "tmp_Photo.png", output.getPath());

		// taken sideways: 2h wide, w high, red left; turned upright it is w × 2h, red on top
		photo(2 * h, w, Color.RED, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90);
		shadowOf(paint).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Bitmap shown = ((BitmapDrawable) paint.backgroundImg.getDrawable()).getBitmap();
		// Upright, the photo is w × 2h and is cut to the middle h rows, h/2 to 3h/2. Red then sits
		// at h/4 and blue at 3h/4.
		assertEquals(w, shown.getWidth());
		assertEquals(h, shown.getHeight());
		assertRoughly(Color.RED, shown.getPixel(w / 2, h / 4));		// the middle of the upright picture
		assertRoughly(Color.BLUE, shown.getPixel(w / 2, 3 * h / 4));
	}

	@Test
	@Config(qualifiers = "w320dp-h552dp")		// a 320 × 400 board
	public void photoOfTheBoardsShapeFillsTheBoard() throws Exception {
		open();
		Intent camera = menu(R.id.menuCameraBtn).intent;
		photo(532, 665, Color.RED, Color.RED, ExifInterface.ORIENTATION_NORMAL);	// 320/532 = 400/665
		shadowOf(paint).receiveResult(camera, Activity.RESULT_OK, null);
		Bitmap shown = ((BitmapDrawable) paint.backgroundImg.getDrawable()).getBitmap();
		// The aspect ratio already matches, so scaling alone fits the board and nothing is cut.
		assertEquals(320, shown.getWidth());
		assertEquals(400, shown.getHeight());
	}

	@Test
	public void albumPicksAPictureCroppedToTheBoardSize() throws Exception {
		open();
		int w = paint.pBLayout.getWidth(), h = paint.pBLayout.getHeight();
		ShadowActivity.IntentForResult album = menu(R.id.menuAlbumBtn);
		assertEquals(2002, album.requestCode);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// The board size goes out as the crop size of the pick.
		assertEquals(w, album.intent.getIntExtra("outputX", 0));
		assertEquals(h, album.intent.getIntExtra("outputY", 0));

		// a wide picture is scaled to the board height and its sides are cut off
		photo(4 * w, h, Color.RED, Color.BLUE, ExifInterface.ORIENTATION_NORMAL);
		shadowOf(paint).receiveResult(album.intent, Activity.RESULT_OK, null);
		Bitmap shown = ((BitmapDrawable) paint.backgroundImg.getDrawable()).getBitmap();
		assertEquals(w, shown.getWidth());
		// Of the 4w width, the middle w (1.5w to 2.5w) is kept. The red–blue border falls at its
		// centre.
		assertRoughly(Color.RED, shown.getPixel(w / 4, h / 2));
		assertRoughly(Color.BLUE, shown.getPixel(3 * w / 4, h / 2));
	}

	@Test
	public void listBackKeyAndBackToKakaoTalkAskFirst() {
		open();
		click(R.id.listBtn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Negative keeps the screen open.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(paint.isFinishing());

		click(R.id.penTypeBtn);				// an open pen picker is closed by the first back key
		back();
		// The first back press only closes the picker and opens no dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
		assertNull(paint.penSelectView);
		back();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(asked != dialog && asked.isShowing());
		asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(paint.isFinishing());
		// A plain leave answers OK with no data. Only the button below adds PATH_SEND.
		assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());
		assertNull(shadowOf(paint).getResultIntent());

		open();
		click(R.id.paintBackToKakaoBtn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("BackToKakaotalk", shadowOf(paint).getResultIntent().getStringExtra("PATH_SEND"));
	}

	@Test
	public void recommendationFromAChildScreenIsPassedOn() {
		open();
		ShadowActivity.IntentForResult sketch = menu(R.id.menuSketchBtn);
		// A child's PATH_SEND is handed on unchanged, and this screen finishes.
		shadowOf(paint).receiveResult(sketch.intent, Activity.RESULT_OK,
				new Intent().putExtra("PATH_SEND", "RecommandToKakaotalk"));
		assertTrue(paint.isFinishing());
		assertEquals("RecommandToKakaotalk", shadowOf(paint).getResultIntent().getStringExtra("PATH_SEND"));
	}

	void back() {
		// The key goes straight to onKeyDown, and the looper is then drained so any dialog
		// appears.
		paint.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** JPEG pictures come back within a few steps of their colour. */
	static void assertRoughly(int expected, int actual) {
		// Alpha is not compared. Each colour channel may differ by up to 7.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 8
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
	}
}
