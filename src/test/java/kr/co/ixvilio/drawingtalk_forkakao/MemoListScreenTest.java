package kr.co.ixvilio.drawingtalk_forkakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import kr.co.ixvilio.drawingPaint.PActivity;
import kr.co.ixvilio.drawingShop.ShopActivity;

/** The memo list screen as its user drives it: first run, popups, grid, delete and share modes, width buckets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoListScreenTest {

	ActivityController<MainActivity> ctl;
	MainActivity main;

	@Before
	public void setUp() {
		// Reset before and after each test so no test depends on what another left behind, even
		// one that failed midway.
		MemoFixture.reset();
	}

	@After
	public void tearDown() {
		MemoFixture.reset();
	}

	MainActivity start() {
		// Each call builds a new activity, and v() and env() read whichever one started last.
		ctl = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		return main = ctl.get();
	}

	/** Back on the list after the drawing screen saved memos. */
	void restart() {
		// The same activity goes through the stop-to-resume cycle; memos added while it was
		// stopped appear in the grid only after this.
		ctl.pause().stop().restart().start().resume();
	}

	View v(int id) {
		return main.findViewById(id);
	}

	SharedPreferences env() {
		// Mode 0 is MODE_PRIVATE. This file holds the first-run and notice flags read below.
		return main.getSharedPreferences("share_env", 0);
	}

	@Test
	public void firstRunGrantsInkOnceAndShowsNoticeOnce() {
		start();
		int ink = main.getSharedPreferences(main.getString(R.string.pPref), 0).getInt(main.getString(R.string.pFlag), 0);
		assertEquals(80, ink);
		// InitPoint 1 marks the ink grant as given. That is why the ink spent down to 5 below
		// stays at 5 on the next start.
		assertEquals(1, env().getInt("InitPoint", 0));
		assertEquals(BasicInfo.NOTICE_VERSION_INFO, env().getString("notice_info", null));
		assertEquals(View.VISIBLE, v(R.id.mainBlackBGBtn).getVisibility());

		v(R.id.noticeBanner).performClick();
		IntentForResult shop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
		assertEquals("Pen", shop.intent.getStringExtra("Pen"));
		// The banner opens the shop with request code 1004; tapping a memo uses 1003.
		assertEquals(1004, shop.requestCode);

		v(R.id.noticeClose).performClick();
		// Closing removes the banner from the view tree rather than hiding it.
		assertNull(v(R.id.noticeBanner));
		assertEquals(View.INVISIBLE, v(R.id.mainBlackBGBtn).getVisibility());

		// Ink is set below the granted 80 so the next start shows whether the grant is repeated.
		main.getSharedPreferences(main.getString(R.string.pPref), 0).edit().putInt(main.getString(R.string.pFlag), 5).commit();
		// Destroy and build anew, not restart(), so the first-run and notice checks in creation
		// run again.
		ctl.pause().stop().destroy();
		start();
		assertNull(v(R.id.noticeBanner));
		assertEquals(5, main.getSharedPreferences(main.getString(R.string.pPref), 0).getInt(main.getString(R.string.pFlag), 0));
	}

	@Test
	public void dimBackgroundClosesNotice() {
		start();
		v(R.id.mainBlackBGBtn).performClick();
		assertNull(v(R.id.noticeBanner));
		assertEquals(View.INVISIBLE, v(R.id.mainBlackBGBtn).getVisibility());
	}

	/** Event popup only when the notice and event versions are equal; only "don't show again" stores the version. */
	@Test
	public void eventShownWhileVersionsMatchUntilDontShowAgain() {
		// Equal versions bring up the event popup instead of the notice. The field is static, so
		// this holds for every start in this test.
		BasicInfo.EVENT_VERSION_INFO = BasicInfo.NOTICE_VERSION_INFO;
		start();
		assertNull(v(R.id.noticeBanner));
		v(R.id.eventClose).performClick();
		assertNull(v(R.id.eventClose));
		// Plain close stores no version.
		assertNull(env().getString("notice_info", null));
		// A recreate keeps the popup closed. The fresh start below still shows it, because nothing
		// was stored.
		main = ctl.recreate().get();
		assertNull(v(R.id.eventClose));

		ctl.pause().stop().destroy();
		start();
		v(R.id.eventDetail).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, detail.getAction());
		assertEquals("http", detail.getData().getScheme());
		v(R.id.eventDontOpen).performClick();
		assertNull(v(R.id.eventDontOpen));
		assertEquals(View.INVISIBLE, v(R.id.mainBlackBGBtn).getVisibility());
		// Only "don't show again" stores the version, which hides the event on the next start.
		assertEquals(BasicInfo.NOTICE_VERSION_INFO, env().getString("notice_info", null));

		ctl.pause().stop().destroy();
		start();
		assertNull(v(R.id.eventDetail));
	}

	@Test
	public void gridShowsMemosNewestFirstAndTapOpensMemoForEditing() throws Exception {
		start();
		MemoFixture.addMemo("2013-05-01-10-00-00", "PHOTO2013-05-01-10-00-00.png", 0);
		long second = MemoFixture.addMemo("2013-06-02-11-30-00", "item_sketch_talk0", 1);
		restart();

		GridView grid = (GridView) v(R.id.gridView);
		// The grid makes no child views until it is measured and laid out. Without this,
		// getChildCount would be 0.
		MemoFixture.layout(grid);
		assertEquals(2, grid.getChildCount());
		// Newest first: the memo added second is at position 0. Only the day part of its date is
		// shown: 2013-06-02-11-30-00 gives 2013-06-02.
		assertEquals("2013-06-02", ((TextView) grid.getChildAt(0).findViewById(R.id.itemDate)).getText().toString());
		assertEquals("2013-05-01", ((TextView) grid.getChildAt(1).findViewById(R.id.itemDate)).getText().toString());
		ImageView thumb = (ImageView) grid.getChildAt(0).findViewById(R.id.itemThumbnail);
		assertEquals(20, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		IntentForResult paint = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PActivity.class.getName(), paint.intent.getComponent().getClassName());
		assertEquals(1003, paint.requestCode);
		assertEquals("MODE_MODIFY", paint.intent.getStringExtra("MEMO_INPUT_MODE"));
		// The _ID extra is an int, while addMemo returns a long.
		assertEquals((int) second, paint.intent.getIntExtra("_ID", -1));
		assertEquals("2013-06-02-11-30-00", paint.intent.getStringExtra("MEMO_DATE"));
		// File names come from the memo date: "HW" + date + ".png" and "THUMB" + date + ".jpg".
		// The photo extra is the stored value unchanged.
		assertEquals("HW2013-06-02-11-30-00.png", paint.intent.getStringExtra("PATH_HANDWRITING"));
		assertEquals("item_sketch_talk0", paint.intent.getStringExtra("PATH_PHOTO"));
		assertEquals(1, paint.intent.getIntExtra("PATH_PHOTO_TYPE", -1));
		assertEquals("THUMB2013-06-02-11-30-00.jpg", paint.intent.getStringExtra("PATH_THUMB"));
	}

	/** main_480 below 720 px, main from 720, main_800 from 800 (the add button is 88, 96, 128 dp wide in them). */
	@Test
	public void widthBucketsPickLayouts() {
		String[] qualifiers = { "w719dp-h1000dp", "w720dp-h1000dp", "w800dp-h1200dp" };
		int[] addWidth = { 88, 96, 128 };
		for (int i = 0; i < 3; i++) {
			// Qualifiers are set before start() because the layout is picked when the activity
			// inflates it.
			RuntimeEnvironment.setQualifiers(qualifiers[i]);
			start();
			assertEquals(addWidth[i], v(R.id.mainAddBtn).getLayoutParams().width);
			ctl.pause().stop().destroy();
			// Each width starts from a first run, like the one before it.
			MemoFixture.reset();
		}
	}

	@Test
	public void deleteModeRemovesSelectedMemosWithTheirFiles() throws Exception {
		start();
		// Close the first-run notice before driving the list.
		v(R.id.mainBlackBGBtn).performClick();
		MemoFixture.addMemo("2013-05-01-10-00-00", "PHOTO2013-05-01-10-00-00.png", 0);
		MemoFixture.addMemo("2013-05-02-10-00-00", "PHOTO2013-05-02-10-00-00.png", 0);
		MemoFixture.addMemo("2013-05-03-10-00-00", "PHOTO2013-05-03-10-00-00.png", 0);
		restart();
		GridView grid = (GridView) v(R.id.gridView);
		MemoListAdapter adapter = (MemoListAdapter) grid.getAdapter();

		v(R.id.bottomDeleteBtn).performClick();
		// Cancel leaves the mode with nothing deleted and hides both bars.
		v(R.id.cancelStateBtn).performClick();
		assertEquals(View.INVISIBLE, v(R.id.slideTopBarLayout).getVisibility());
		assertEquals(View.INVISIBLE, v(R.id.selectBarLayout).getVisibility());

		v(R.id.bottomDeleteBtn).performClick();
		assertEquals(View.VISIBLE, v(R.id.slideTopBarLayout).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.selectBarLayout).getVisibility());
		assertEquals(main.getString(R.string.delete_memo), ((TextView) v(R.id.topBarMessage)).getText().toString());
		v(R.id.selectAllBtn).performClick();
		// selectAll sets isMemoSelectable on every item, and deselectAll clears it.
		for (int i = 0; i < 3; i++) assertTrue(((MemoListItem) adapter.getItem(i)).isMemoSelectable());
		v(R.id.deselectAllBtn).performClick();
		for (int i = 0; i < 3; i++) assertFalse(((MemoListItem) adapter.getItem(i)).isMemoSelectable());
		MemoFixture.layout(grid);
		// In delete mode a tap toggles selection instead of opening the drawing screen, so no
		// activity is started. Positions 0 and 2 are the 05-03 and 05-01 memos.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		v(R.id.saveStateBtn).performClick();
		assertEquals(main.getString(R.string.delete_selected_memo), ShadowToast.getTextOfLatestToast());
		// Only the middle memo, 2013-05-02, is left, in the adapter, the database and on disk.
		assertEquals(1, adapter.getCount());
		assertEquals(1, MainActivity.mDatabase.fetchAllNotes().getCount());
		for (String d : new String[] { "2013-05-01-10-00-00", "2013-05-03-10-00-00" }) {
			assertFalse(new File(BasicInfo.FOLDER_HANDWRITING + "HW" + d + ".png").exists());
			assertFalse(new File(BasicInfo.FOLDER_PHOTO + "PHOTO" + d + ".png").exists());
			assertFalse(new File(BasicInfo.FOLDER_THUMBNAIL + "THUMB" + d + ".jpg").exists());
		}
		assertTrue(new File(BasicInfo.FOLDER_HANDWRITING + "HW2013-05-02-10-00-00.png").exists());
		assertEquals(View.INVISIBLE, v(R.id.slideTopBarLayout).getVisibility());
	}

	/** One PNG per selected memo in drawingTalkGallery/: handwriting over a photo (type 0), under a sketch (type 1); none for a memo without its handwriting file. */
	@Test
	public void shareModeSavesCompositesToGalleryAndScansThem() throws Exception {
		// Share writes only when storage is mounted; the test after this one leaves it unset.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AsyncTask work runs inline on the calling thread, so idling the main looper finishes the
		// whole save.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		start();
		MemoFixture.addMemo("2013-05-01-10-00-00", "PHOTO2013-05-01-10-00-00.png", 0);
		MemoFixture.addMemo("2013-05-02-10-00-00", "item_sketch_talk0", 1);
		MemoFixture.addMemo("2013-05-03-10-00-00", "PHOTO2013-05-03-10-00-00.png", 0);
		new File(BasicInfo.FOLDER_HANDWRITING + "HW2013-05-03-10-00-00.png").delete();	// gone outside the app: skipped
		restart();
		GridView grid = (GridView) v(R.id.gridView);
		MemoFixture.layout(grid);

		v(R.id.bottomShareBtn).performClick();
		assertEquals(main.getString(R.string.send_gallery), ((TextView) v(R.id.topBarMessage)).getText().toString());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		v(R.id.saveStateBtn).performClick();
		// Deliver the posted results, including the toast, before asserting.
		shadowOf(main.getMainLooper()).idle();

		assertEquals(main.getString(R.string.save_selected_memo), ShadowToast.getTextOfLatestToast());
		File gallery = new File(Environment.getExternalStorageDirectory(), BasicInfo.FOLDER_GALLERY);
		// Two files, not three: the 05-03 memo lost its handwriting file and is skipped.
		assertEquals(2, gallery.list().length);
		Bitmap photo = BitmapFactory.decodeFile(new File(gallery, "2013-05-01-10-00-00.png").getPath());
		assertEquals(60, photo.getWidth());
		assertEquals(Color.RED, photo.getPixel(10, 40));
		assertEquals(Color.BLUE, photo.getPixel(50, 40));
		Bitmap sketch = BitmapFactory.decodeFile(new File(gallery, "2013-05-02-10-00-00.png").getPath());
		int[] px = new int[60 * 80];
		sketch.getPixels(px, 0, 60, 0, 0, 60, 80);
		int notRed = 0;
		for (int x = 0; x < 30; x++) for (int y = 0; y < 80; y++) if (px[y * 60 + x] != Color.RED) notRed++;
		assertTrue(notRed > 0);
		assertEquals(Color.WHITE, sketch.getPixel(59, 0));

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		int scans = 0;
		for (Intent i : sent) if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) scans++;
		// One media-scanner broadcast per saved file. The skipped memo gets none.
		assertEquals(2, scans);
	}

	@Test
	public void shareWithoutExternalStorageOnlyToasts() throws Exception {
		// No storage state is set here, so storage counts as not mounted. Share only toasts and
		// makes no gallery folder.
		start();
		MemoFixture.addMemo("2013-05-01-10-00-00", "PHOTO2013-05-01-10-00-00.png", 0);
		restart();
		v(R.id.bottomShareBtn).performClick();
		v(R.id.selectAllBtn).performClick();
		v(R.id.saveStateBtn).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals(main.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), BasicInfo.FOLDER_GALLERY).exists());
	}
}
