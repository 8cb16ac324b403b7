package kr.co.ixvilio.drawingPaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.MainActivity;
import kr.co.ixvilio.drawingtalk_forkakao.R;

/** Save and send: the files, the memo row, the result for the memo list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PActivitySaveSendTest extends PaintScreen {

	/**
	 * An earlier memo date for the files and rows the test's own save must replace or remove.
	 */
	static final String OLD = "2013-05-01-10-00-00";

	@Test
	public void saveWritesTheFilesAndARowThatTheListShows() {
		open();
		// The list is stopped while the drawing screen is on top, and restarted after the result
		// so it rereads the rows.
		list.pause().stop();
		drag(paint.paintBoard, 40, 100, 120, 100, 200, 100);
		click(R.id.saveBtn);
		assertTrue(paint.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());
		assertNull(shadowOf(paint).getResultIntent());
		View root = paint.getWindow().getDecorView();		// still on screen until it is gone
		// The finishing window must still draw without failing.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));

		String date = paint.mMemoDate;
		assertEquals(Color.BLACK, BitmapFactory.decodeFile(BasicInfo.FOLDER_HANDWRITING + "HW" + date + ".png").getPixel(100, 100));
		assertTrue(new File(BasicInfo.FOLDER_THUMBNAIL + "THUMB" + date + ".jpg").exists());
		shadowOf(list.get()).receiveResult(started, Activity.RESULT_OK, null);
		list.restart().start().resume();
		GridView grid = (GridView) list.get().findViewById(R.id.gridView);
		assertEquals(1, grid.getAdapter().getCount());
		// Column 3 holds the photo file and stays empty when no background was set.
		String[] row = row();
		assertEquals(date, row[1]);
		assertEquals("HW" + date + ".png", row[2]);
		assertEquals("", row[3]);
		assertEquals("THUMB" + date + ".jpg", row[5]);
	}

	@Test
	public void modifyReplacesTheFilesAndUpdatesTheRow() throws Exception {
		list = Robolectric.buildActivity(MainActivity.class).setup();
		Bitmap drawing = Bitmap.createBitmap(320, 318, Bitmap.Config.ARGB_8888);
		drawing.setPixel(10, 10, Color.BLACK);
		png(drawing, BasicInfo.FOLDER_HANDWRITING + "HW" + OLD + ".png");
		png(drawing, BasicInfo.FOLDER_PHOTO + "PHOTO" + OLD + ".png");
		png(drawing, BasicInfo.FOLDER_THUMBNAIL + "THUMB" + OLD + ".jpg");
		MainActivity.mDatabase.createMemo(OLD, "HW" + OLD + ".png", "PHOTO" + OLD + ".png", 0, "THUMB" + OLD + ".jpg");
		// Cycling the list makes it read the memo written straight into the database.
		list.pause().stop().restart().start().resume();
		GridView grid = (GridView) list.get().findViewById(R.id.gridView);
		grid.performItemClick(null, 0, grid.getItemIdAtPosition(0));
		started = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		assertEquals("MODE_MODIFY", started.getStringExtra("MEMO_INPUT_MODE"));
		open(started);
		assertEquals(Color.BLACK, pixel(10, 10));						// the saved drawing is back
		assertTrue(paint.backgroundImg.getDrawable() != null);

		background(Color.BLUE);
		click(R.id.saveBtn);
		String date = paint.mMemoDate;
		// Still one row: modify updates the row rather than adding one.
		assertEquals(1, MainActivity.mDatabase.fetchAllNotes().getCount());
		String[] row = row();
		assertEquals(date, row[1]);
		assertEquals("PHOTO" + date + ".png", row[3]);
		// The old files and the temporary camera picture must be gone from all three folders.
		for (String file : new String[] { "HW" + OLD + ".png", "PHOTO" + OLD + ".png", "THUMB" + OLD + ".jpg", "tmp_Photo.png" }) {
			assertFalse(file, new File(BasicInfo.FOLDER_HANDWRITING, file).exists() || new File(BasicInfo.FOLDER_PHOTO, file).exists()
					|| new File(BasicInfo.FOLDER_THUMBNAIL, file).exists());
		}
		int photo = BitmapFactory.decodeFile(BasicInfo.FOLDER_PHOTO + row[3]).getPixel(5, 5);	// from a JPEG picture
		// The photo is compared with a JPEG tolerance.
		assertTrue(Color.blue(photo) > 250 && Color.red(photo) < 5 && Color.green(photo) < 5);
		assertEquals(Color.BLACK, BitmapFactory.decodeFile(BasicInfo.FOLDER_HANDWRITING + row[2]).getPixel(10, 10));
	}

	@Test
	public void sendSavesWritesTheImageAndHandsItToKakaoTalkThroughTheList() throws Exception {
		installKakaoTalk();
		open();
		// An older send image, which sending must delete.
		File earlier = new File(BasicInfo.ExternalPath + "sendKakao" + OLD + ".jpg");
		earlier.createNewFile();
		drag(paint.paintBoard, 40, 100, 120, 100, 200, 100);
		click(R.id.sendBtn);
		String sent = shadowOf(paint).getResultIntent().getStringExtra("PATH_SEND");
		assertEquals(BasicInfo.ExternalPath + "sendKakao" + paint.mMemoDate + ".jpg", sent);
		assertTrue(new File(sent).exists());
		assertFalse(earlier.exists());
		assertTrue(paint.isFinishing());
		// Sending also saves the memo row.
		assertEquals("HW" + paint.mMemoDate + ".png", row()[2]);

		// The list receives the path and starts the share to that package.
		shadowOf(list.get()).receiveResult(started, Activity.RESULT_OK, shadowOf(paint).getResultIntent());
		Intent share = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.kakao.talk", share.getPackage());
	}

	@Test
	public void sendWithoutAnSdCardWritesIntoTheAppsFiles() {
		// With no SD card, the send image is written to getFilesDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		installKakaoTalk();
		open();
		click(R.id.sendBtn);
		File sent = new File(shadowOf(paint).getResultIntent().getStringExtra("PATH_SEND"));
		assertEquals(paint.getFilesDir(), sent.getParentFile());
		assertTrue(sent.exists());
	}

	@Test
	public void sendWithoutKakaoTalkOffersItsInstall() {
		open();
		click(R.id.sendBtn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(paint.getString(R.string.install_kakaotalk), dialog.getListView().getAdapter().getItem(0));
		shadowOf(dialog).clickOnItem(0);
		Intent store = shadowOf(paint).getNextStartedActivity();
		assertEquals("market://details?id=com.kakao.talk", store.getDataString());
		// Choosing the install item leaves the drawing screen open.
		assertFalse(paint.isFinishing());
	}

	/** The process was gone while the drawing screen was on top: it comes back alone and still sends (no SD card). */
	@Test
	public void sendAfterTheProcessCameBackStoresTheMemo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		installKakaoTalk();
		open();
		drag(paint.paintBoard, 40, 100, 120, 100, 200, 100);
		Bundle state = new Bundle();
		// Saved state is kept, then statics are reset as in a new process. The screen is rebuilt
		// from the bundle alone, without the list.
		screen.saveInstanceState(state).pause().stop();
		resetStatics();

		screen = Robolectric.buildActivity(PActivity.class, started).setup(state).windowFocusChanged(true);
		paint = screen.get();
		// The drawing comes back from the saved state.
		assertEquals(Color.BLACK, pixel(100, 100));
		click(R.id.sendBtn);
		File sent = new File(shadowOf(paint).getResultIntent().getStringExtra("PATH_SEND"));
		assertEquals(paint.getFilesDir(), sent.getParentFile());
		assertTrue(sent.exists());
		assertEquals("HW" + paint.mMemoDate + ".png", row()[2]);
	}

	static void installKakaoTalk() {
		// Registers the package so that send finds it installed.
		PackageInfo kakao = new PackageInfo();
		kakao.packageName = "com.kakao.talk";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(kakao);
	}

	static void png(Bitmap bitmap, String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		// PNG for .png paths, JPEG for any other, both at quality 100.
		bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	/** The newest memo row, as the list reads it. */
	static String[] row() {
		// Reads the first row. Each test here leaves just one.
		Cursor cursor = MainActivity.mDatabase.fetchAllNotes();
		cursor.moveToFirst();
		String[] row = new String[6];
		for (int i = 0; i < 6; i++) row[i] = cursor.getString(i);
		cursor.close();
		return row;
	}
}
