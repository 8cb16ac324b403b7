package kr.co.ixvilio.drawingTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import kr.co.ixvilio.drawingPaint.CTImageView;
import kr.co.ixvilio.drawingBackground.BackgroundActivityTest;
import kr.co.ixvilio.drawingPaint.PActivity;
import kr.co.ixvilio.drawingPaint.PBoard;
import kr.co.ixvilio.drawingShop.ShopActivity;
import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

/**
 * Templates as the drawing screen's "+" menu opens them (request 2006): the sheets and their
 * purchase gate, then the detail screen (2007) with its "+" slots, the gallery pick (2009), the
 * photo's pan and pinch under the slot mask, and Done.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateTest {

	/**
	 * Both tap listeners and the token are statics and must not leak into the next test.
	 */
	@After
	public void clearStatics() {
		CTImageView.listener = null;
		GestureRecognizer.listener = null;
		BasicInfo.ClientToken = null;
		BasicInfo.ChatRoomTitle = null;
	}

	@Test
	public void templateWithPickedPhotoBecomesTheDrawingBackground() throws Exception {
		PActivity drawing = BackgroundActivityTest.drawingScreen();
		drawing.findViewById(R.id.addPhotoBtn).performClick();
		drawing.findViewById(R.id.menuTemplateBtn).performClick();
		IntentForResult request = shadowOf(drawing).getNextStartedActivityForResult();
		assertEquals(TemplateActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(2006, request.requestCode);

		TemplateActivity templates = Robolectric.buildActivity(TemplateActivity.class, request.intent).setup().get();
		View sheet = sheet(templates);
		// The top-left cell of the free set is template tag 0, item 0.
		tap(sheet, 2, 20);
		IntentForResult detailRequest = shadowOf(templates).getNextStartedActivityForResult();
		assertEquals(2007, detailRequest.requestCode);
		assertEquals(0, detailRequest.intent.getIntExtra("TEMPLATE_TAG", -1));
		assertEquals(0, detailRequest.intent.getIntExtra("TEMPLATE_ITEM_NUM", -1));

		TemplateDetailActivity detail = detail(detailRequest.intent);
		// This template has one slot, so the second "+" stays hidden.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.subButton0).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.subButton1).getVisibility());
		View edit = detail.findViewById(R.id.editTemplateLayout);
		// The photo is the size of the edit area, so it fills the area at scale 1.
		pick(detail, 0, photo(edit.getWidth(), edit.getHeight()));
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals(detail.getString(R.string.template_guide), ((TextView) detail.findViewById(R.id.tmpBottomBarMessage)).getText().toString());
		assertNotNull(photoView(detail).getDrawable());

		// Saving the slot hides the edit layer and puts the masked photo into the slot image.
		detail.findViewById(R.id.tmpSaveStateBtn).performClick();
		assertEquals(View.INVISIBLE, edit.getVisibility());
		assertNotNull(((ImageView) detail.findViewById(R.id.subImage0)).getDrawable());
		detail.findViewById(R.id.tmpSaveBtn).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Done writes the composed picture into FOLDER_PHOTO, at the edit area's size. detail()
		// pointed that folder at a writable directory.
		Bitmap saved = BitmapFactory.decodeFile(BasicInfo.FOLDER_PHOTO + "tmp_Photo.png");
		assertEquals(edit.getWidth(), saved.getWidth());
		assertEquals(edit.getHeight(), saved.getHeight());

		// The detail screen answers with no data. The template list then finishes with its own
		// result, which is passed on to the drawing screen.
		shadowOf(templates).receiveResult(detailRequest.intent, Activity.RESULT_OK, null);
		assertTrue(templates.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(templates).getResultCode());
		shadowOf(drawing).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(templates).getResultIntent());
		ViewGroup board = (ViewGroup) drawing.findViewById(R.id.paintBoardLayout);
		// The template sits at child 0 as the background; the PBoard stays on top.
		Bitmap shown = ((BitmapDrawable) ((ImageView) board.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(board.getWidth(), shown.getWidth());		// the template's last rows are on the board
		assertEquals(board.getHeight(), shown.getHeight());
		assertTrue(board.getChildAt(board.getChildCount() - 1) instanceof PBoard);
	}

	@Test
	public void lockedSetAsksToBuyAndOpensOnceBought() {
		ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class).setup();
		TemplateActivity templates = controller.get();
		View happyday = templates.findViewById(R.id.tmpHappydayBtn);
		assertNull(happyday.getBackground());
		happyday.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(templates.getString(R.string.need_purchase), shadowOf(dialog).getTitle().toString());
		// Item 0 of the purchase dialog opens the shop with "Template" under the extra key "Pen".
		shadowOf(dialog).clickOnItem(0);
		Intent shop = shadowOf(templates).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("Template", shop.getStringExtra("Pen"));

		RuntimeEnvironment.getApplication().getSharedPreferences("in_app_pref", Context.MODE_PRIVATE).edit()
				.putString("template_happyday_purchased_flag", templates.getString(R.string.pmark)).commit();
		// The flag is read again through this cycle, which unlocks the set.
		controller.pause().stop().restart().resume();
		happyday.performClick();
		ShadowLooper.idleMainLooper();
		View sheet = sheet(templates);
		// The bottom-left cell of the happyday sheet is tag 1, item 8.
		tap(sheet, 2, sheet.getHeight() - 2);
		Intent detail = shadowOf(templates).getNextStartedActivityForResult().intent;
		assertEquals(1, detail.getIntExtra("TEMPLATE_TAG", -1));
		assertEquals(8, detail.getIntExtra("TEMPLATE_ITEM_NUM", -1));
	}

	@Test
	public void happyday8KeepsItsOneSlotAfterACancelledPick() {
		TemplateDetailActivity detail = detail(new Intent().putExtra("TEMPLATE_TAG", 1).putExtra("TEMPLATE_ITEM_NUM", 8));
		detail.findViewById(R.id.subButton0).performClick();
		IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		// A cancelled gallery pick must not change which "+" buttons are shown.
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.subButton0).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.subButton1).getVisibility());
	}

	/**
	 * A drag moves and a pinch scales the photo's matrix; the slot keeps the photo only where its
	 * mask is transparent; a new photo starts again from no pan or zoom.
	 */
	@Test
	public void photoFollowsDragAndPinchAndIsCutByTheSlotMask() throws Exception {
		TemplateDetailActivity detail = detail(new Intent().putExtra("TEMPLATE_TAG", 0).putExtra("TEMPLATE_ITEM_NUM", 0));
		View edit = detail.findViewById(R.id.editTemplateLayout);
		int w = edit.getWidth(), h = edit.getHeight();
		pick(detail, 0, photo(w, h));
		int[] at = new int[2];
		// touch() sends events through the activity in window coordinates, so positions are offset
		// by the edit area's place in the window.
		edit.getLocationInWindow(at);

		touch(detail, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 150);
		touch(detail, MotionEvent.ACTION_MOVE, at[0] + 130, at[1] + 170);
		touch(detail, MotionEvent.ACTION_UP, at[0] + 130, at[1] + 170);
		// A 30, 20 drag at scale 1 moves the matrix by exactly 30, 20.
		assertMatrix(detail, 1, 30, 20);

		touch(detail, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 150);
		// The second finger goes down as pointer index 1, shifted into the action's pointer bits.
		touch(detail, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at[0] + 100, at[1] + 150, at[0] + 200, at[1] + 150);
		// The finger gap grows from 100 to 200 around the midpoint 150, 150, so the scale is 2.
		// Each translation scales about that pivot: 2 * (30 - 150) + 150 = -90.
		touch(detail, MotionEvent.ACTION_MOVE, at[0] + 50, at[1] + 150, at[0] + 250, at[1] + 150);
		assertMatrix(detail, 2, 2 * (30 - 150) + 150, 2 * (20 - 150) + 150);

		detail.findViewById(R.id.tmpSaveStateBtn).performClick();
		Bitmap slot = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.subImage0)).getDrawable()).getBitmap();
		// Inside the slot the red photo shows. Near the bottom the mask leaves the pixel fully
		// transparent.
		assertEquals(Color.RED, slot.getPixel(w / 2, h * 2 / 5));
		assertEquals(0, Color.alpha(slot.getPixel(w / 2, h * 9 / 10)));

		pick(detail, 0, photo(w, h));
		// A new photo resets the matrix. The next 10-pixel drag then gives 10, not the earlier -90
		// plus 10.
		assertMatrix(detail, 1, 0, 0);
		touch(detail, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 150);
		touch(detail, MotionEvent.ACTION_MOVE, at[0] + 110, at[1] + 150);
		assertMatrix(detail, 1, 10, 0);
	}

	static View sheet(TemplateActivity templates) {
		ViewGroup sheets = (ViewGroup) templates.findViewById(R.id.templateScrollView);
		assertEquals(1, sheets.getChildCount());
		return sheets.getChildAt(0);
	}

	static TemplateDetailActivity detail(Intent intent) {
		// setClass lets the detail screen start without the template list.
		intent.setClass(RuntimeEnvironment.getApplication(), TemplateDetailActivity.class);
		File photos = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo");
		photos.mkdirs();
		// File names are appended straight to this folder, so it needs the trailing slash.
		BasicInfo.FOLDER_PHOTO = photos.getPath() + "/";
		return Robolectric.buildActivity(TemplateDetailActivity.class, intent).setup().windowFocusChanged(true).get();
	}

	/** A red picture written where a gallery keeps it. */
	static File photo(int width, int height) throws Exception {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Taps the slot's "+"; the gallery writes the picture to the EXTRA_OUTPUT it is given and answers OK. */
	static void pick(TemplateDetailActivity detail, int slot, File picture) throws Exception {
		// Only slots 0 and 1 exist; any other number taps slot 1.
		detail.findViewById(slot == 0 ? R.id.subButton0 : R.id.subButton1).performClick();
		IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(2009, pick.requestCode);
		Uri output = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the gallery: it writes the picture to the EXTRA_OUTPUT path the screen
		// gave, then answers with that same Uri.
		java.nio.file.Files.copy(picture.toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(output));
	}

	static ImageView photoView(TemplateDetailActivity detail) {
		// The photo view is child 1 of the edit layout.
		return (ImageView) ((ViewGroup) detail.findViewById(R.id.editTemplateLayout)).getChildAt(1);
	}

	static void assertMatrix(TemplateDetailActivity detail, float scale, float dx, float dy) {
		float[] v = new float[9];
		photoView(detail).getImageMatrix().getValues(v);
		assertEquals(scale, v[Matrix.MSCALE_X], 0.001f);
		assertEquals(scale, v[Matrix.MSCALE_Y], 0.001f);
		assertEquals(dx, v[Matrix.MTRANS_X], 0.001f);
		assertEquals(dy, v[Matrix.MTRANS_Y], 0.001f);
	}

	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** One event of one or two fingers (x, y pairs in window coordinates), sent through the activity. */
	static void touch(Activity activity, int action, float... xy) {
		// An odd trailing coordinate is dropped by the integer division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their indexes, so pointer index 1 in POINTER_DOWN is the second
			// finger.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// Arguments after the coords: meta state 0, buttons 0, x and y precision 1, device 0, edge
		// flags 0, touchscreen source, flags 0.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}
}
