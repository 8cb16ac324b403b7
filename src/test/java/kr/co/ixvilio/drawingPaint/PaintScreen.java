package kr.co.ixvilio.drawingPaint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.MainActivity;
import kr.co.ixvilio.drawingtalk_forkakao.R;

/**
 * The drawing screen as the memo list opens it ("+" on the list), with the SD card mounted and
 * the save/send tasks run in step with the main looper.
 */
abstract class PaintScreen {

	ActivityController<MainActivity> list;
	ActivityController<PActivity> screen;
	PActivity paint;
	Intent started;		// the intent the list started the drawing screen with

	@Before
	public void mountAndSync() {
		// Every test starts with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each AsyncTask body runs at once on the calling thread, so a save or send has finished
		// before the test reads its result.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				task.run();
			}
		});
		// Calls to the media provider's authority reach MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * The platform's media provider, which a capture intent asks (through MediaStore.scanFile) for
	 * a content Uri of its file:// output when the app targets an old SDK; here it answers the file.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void resetStatics() {
		if (MainActivity.mDatabase != null) MainActivity.mDatabase.close();
		MainActivity.mDatabase = null;
		BasicInfo.ClientToken = null;
		BasicInfo.ChatRoomTitle = null;
		BasicInfo.ExternalPath = "/";
		BasicInfo.FOLDER_PHOTO = "photo/";
		BasicInfo.FOLDER_HANDWRITING = "handwriting/";
		BasicInfo.FOLDER_THUMBNAIL = "thumbnail/";
		BasicInfo.DATABASE_NAME = "drawingtalk.db";
		BasicInfo.screenWidth = 480;
		BasicInfo.screenHeight = 800;
	}

	/** Starts the memo list and taps its "+"; returns the intent the list sends. */
	Intent addFromList() {
		list = Robolectric.buildActivity(MainActivity.class).setup();
		list.get().findViewById(R.id.mainAddBtn).performClick();
		// This consumes the started intent. If "+" started nothing, the result is null and reading
		// .intent throws.
		started = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		return started;
	}

	PActivity open(Intent intent) {
		// Window focus is given after setup, as on a device, so work run on gaining focus sees
		// laid-out views.
		screen = Robolectric.buildActivity(PActivity.class, intent).setup().windowFocusChanged(true);
		paint = screen.get();
		// Drops what the screen started while opening, so menu() sees only what a tap starts.
		shadowOf(paint).clearNextStartedActivities();
		return paint;
	}

	PActivity open() {
		return open(addFromList());
	}

	/** One finger: down at the first point, a move to each next one, up at the last. */
	static void drag(View view, float... xy) {
		// Every event shares one downTime, which marks them as a single gesture.
		long t = SystemClock.uptimeMillis();
		// xy must hold x, y pairs, at least one. drag(v, 10, 10, 50, 50) sends down (10,10), move
		// (50,50), up (50,50). With a single pair, down and up fall on the same point.
		int last = xy.length - 2;
		for (int i = 0; i <= last; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			touch(view, t, action, xy[i], xy[i + 1]);
		}
		touch(view, t, MotionEvent.ACTION_UP, xy[last], xy[last + 1]);
		// Runs whatever the view posted in answer to the up before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	static void touch(View view, long t, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to the pool after dispatch, so it must not be kept.
		event.recycle();
	}

	/** "+" on the drawing screen, then a menu item; returns what the screen started. */
	ShadowActivity.IntentForResult menu(int item) {
		click(R.id.addPhotoBtn);
		click(item);
		// This is null when the item started no activity.
		return shadowOf(paint).getNextStartedActivityForResult();
	}

	/** A picked image as a child screen leaves it: tmp_Photo.png, here a JPEG (left half, right half) with an EXIF orientation. */
	static void photo(int w, int h, int left, int right, int orientation) throws IOException {
		Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		image.eraseColor(right);
		Canvas canvas = new Canvas(image);
		// Only x < w/2 takes the left colour; with w = 480, columns 0 to 239 are left and 240 to
		// 479 are right.
		canvas.clipRect(0, 0, w / 2, h);
		canvas.drawColor(left);
		String path = BasicInfo.FOLDER_PHOTO + "tmp_Photo.png";
		// The photo folder must already exist, or FileOutputStream throws FileNotFoundException.
		FileOutputStream out = new FileOutputStream(path);
		// The content is JPEG despite the .png name. JPEG is lossy even at quality 100, so a
		// colour read back may be slightly off.
		image.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// The EXIF tag is written after the stream is closed, because ExifInterface rewrites the
		// file at that path.
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
	}

	/** A camera picture (board-sized, one colour) as the drawing's background. */
	void background(int colour) throws IOException {
		Intent camera = menu(R.id.menuCameraBtn).intent;
		// The file is written after the camera intent is sent and before its result comes back,
		// where a camera would leave it. It is sized to the board layout.
		photo(paint.pBLayout.getWidth(), paint.pBLayout.getHeight(), colour, colour, ExifInterface.ORIENTATION_NORMAL);
		shadowOf(paint).receiveResult(camera, Activity.RESULT_OK, null);
	}

	int pixel(int x, int y) {
		// getPixel throws IllegalArgumentException for a point outside the bitmap.
		return paint.paintBoard.getImage().getPixel(x, y);
	}

	void click(int id) {
		paint.findViewById(id).performClick();
		// Runs work posted by the click before the caller asserts.
		ShadowLooper.idleMainLooper();
	}
}
