package kr.co.ixvilio.drawingPaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.co.ixvilio.drawingShop.ShopActivity;
import kr.co.ixvilio.drawingtalk_forkakao.R;

/** Drawing on the board: colours, pens, stamps, figures, width, eraser, undo, delete, zoom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PActivityDrawTest extends PaintScreen {

	/**
	 * Both values are read back from the board and from the colour history, so they must match the
	 * strip's tags exactly.
	 */
	static final int RED = 0xFFE60012;	// the strip's redBtn tag
	static final int BLUE = 0xFF0078FF;	// blueBtn

	@Test
	public void presetColourMarksTheStrokeAndJoinsTheHistory() {
		open();
		// Blue is chosen first so that red pushes it into the second history slot. The history is
		// kept newest first.
		click(R.id.blueBtn);
		click(R.id.redBtn);
		drag(paint.paintBoard, 40, 100, 120, 100, 200, 100);
		assertEquals(RED, pixel(100, 100));
		// 20 px below the line must stay clear, so the default stroke is thinner than 40 px.
		assertEquals(0, Color.alpha(pixel(100, 120)));
		SharedPreferences history = paint.getSharedPreferences("color_history", Context.MODE_PRIVATE);
		assertEquals(RED, history.getInt("colorHistory0", 0));
		assertEquals(BLUE, history.getInt("colorHistory1", 0));
	}

	@Test
	public void everyUnlockedPenDrawsInItsOwnWay() {
		open();
		String mark = paint.getString(R.string.pmark);
		// A pen counts as bought only when its flag equals the pmark string. The brush has no flag
		// and is always free.
		SharedPreferences.Editor owned = paint.getSharedPreferences("in_app_pref", Context.MODE_PRIVATE).edit();
		for (String pen : new String[] { "crayon", "highlighter", "pencil", "outline", "neon" }) {
			owned.putString("pen_" + pen + "_purchased_flag", mark);
		}
		owned.commit();
		click(R.id.redBtn);
		// Row i is drawn at y = 25 + 50 i: brush 25, crayon 75, marker 125, pencil 175, outline
		// 225, neon 275. The checks below read these rows.
		int[] pens = { R.id.penBtn, R.id.crayonBtn, R.id.markerBtn, R.id.pencilBtn, R.id.outlineBtn, R.id.neonBtn };
		for (int i = 0; i < pens.length; i++) {
			click(R.id.penTypeBtn);
			click(pens[i]);
			int y = 25 + 50 * i;
			drag(paint.paintBoard, 30, y, 100, y, 170, y, 240, y, 290, y);
			// Only a band 8 px above and below the centre is searched, and only from x 60 to 200.
			assertTrue("pen " + i, inked(60, y - 8, 200, y + 8));
		}
		assertEquals(RED, pixel(120, 25));								// brush
		assertEquals(120, Color.alpha(pixel(120, 125)));				// highlighter: translucent
		assertEquals(RED, pixel(120, 225));								// outline: the colour inside
		// 8 px off the centre of the outline row lies the border, not the fill.
		assertEquals(Color.BLACK, pixel(120, 233));						// ... a black border
		// Alpha is forced to full on both sides, so only the RGB of the neon core is compared.
		assertEquals(Color.WHITE | 0xFF000000, pixel(120, 275) | 0xFF000000);	// neon: white core
		// 10 px off the centre only the halo is left, and its red must outweigh its blue.
		assertTrue(Color.red(pixel(120, 285)) > Color.blue(pixel(120, 285)));	// ... red halo
	}

	@Test
	public void lockedPenOpensTheShopUntilItsFlagEqualsPmark() {
		open();
		SharedPreferences pref = paint.getSharedPreferences("in_app_pref", Context.MODE_PRIVATE);
		// Any value other than pmark keeps the pen locked.
		pref.edit().putString("pen_neon_purchased_flag", "bought").commit();
		click(R.id.penTypeBtn);
		click(R.id.neonBtn);
		// getNextStartedActivity removes the intent it returns, so the null further down means no
		// second start.
		Intent shop = shadowOf(paint).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("Pen", shop.getStringExtra("Pen"));
		assertEquals(0, paint.mPenMode);

		pref.edit().putString("pen_neon_purchased_flag", paint.getString(R.string.pmark)).commit();
		click(R.id.penTypeBtn);
		click(R.id.neonBtn);
		assertNull(shadowOf(paint).getNextStartedActivity());
		// Once unlocked, neon is taken as pen mode 5 and no shop opens.
		assertEquals(5, paint.mPenMode);
	}

	@Test
	public void swatchColourIsAppliedByChoose() {
		open();
		click(R.id.colorExBtn);
		CTImageView swatch = paint.cEView.swImage;
		// The swatch is 10 columns by 11 rows. A tap at 3.5 and 2.5 cells lands in the middle of
		// one tile.
		float cellW = swatch.iWidth / 10f, cellH = swatch.iHeight / 11f;
		tap(swatch, 3.5f * cellW, 2.5f * cellH);		// row 2, column 3
		click(R.id.colorExChooseBtn);
		assertNull(paint.cEView);
		drag(paint.paintBoard, 40, 100, 120, 100, 200, 100);
		assertEquals(Color.rgb(221, 192, 29), pixel(100, 100));
		// The chosen swatch colour is also put first in the history.
		assertEquals(Color.rgb(221, 192, 29), paint.getSharedPreferences("color_history", Context.MODE_PRIVATE).getInt("colorHistory0", 0));
	}

	@Test
	public void swatchTileIsFoundWhenTheGridDoesNotDivideEvenly() {
		final List<Integer> picked = new ArrayList<Integer>();
		CTImageView grid = new CTImageView(RuntimeEnvironment.getApplication(), 0, 11, 10, 105, 110, 0);	// 10 across, 11 down
		// The listener is static, so it serves every CTImageView until it is set again.
		CTImageView.listener = (tag, index) -> picked.add(index);
		// With 10 tiles across 105 px each tile is 10.5 px wide, so x = 104 falls in tile 9. A
		// tile width cut down to 10 would give 10, one past the row.
		tap(grid, 104, 5);		// the last tile of the first row
		assertEquals(Arrays.asList(9), picked);
	}

	@Test
	public void wheelColourAndWheelHistoryAreAppliedByChoose() {
		open();
		click(R.id.blueBtn);
		click(R.id.colorExBtn);
		click(R.id.colorExWheelBtn);
		CEPSubView wheel = paint.cEView.pImage.pickerImage;
		// The taps below are placed from the wheel's size, so it must be laid out first.
		assertTrue(wheel.getWidth() > 0);
		tap(wheel, wheel.getWidth() - 1, wheel.getHeight() / 2f);	// the rim at 3 o'clock: red
		click(R.id.colorExChooseBtn);
		drag(paint.paintBoard, 40, 100, 120, 100, 200, 100);
		assertEquals(0xFFFF0000, pixel(100, 100));

		click(R.id.colorExBtn);										// opens in wheel mode again
		click(R.id.colorHistory1Btn);								// blue, before the red
		click(R.id.colorExChooseBtn);
		drag(paint.paintBoard, 40, 200, 120, 200, 200, 200);
		assertEquals(BLUE, pixel(100, 200));
	}

	@Test
	public void widthSeekBarSetsTheStrokeWidth() {
		open();
		click(R.id.widthBtn);
		// The seek bar is the first child of penToolBarLayout once widthBtn has been pressed.
		SeekBar bar = (SeekBar) ((ViewGroup) paint.findViewById(R.id.penToolBarLayout)).getChildAt(0);
		bar.setProgress(40);
		drag(paint.paintBoard, 40, 100, 120, 100, 200, 100);
		// Black 17 px below the line and clear at 23 px put a progress of 40 between about 35 and
		// 46 px wide.
		assertEquals(Color.BLACK, pixel(100, 117));
		assertEquals(0, Color.alpha(pixel(100, 123)));
	}

	@Test
	public void eraserClearsAlongItsStrokeOnly() {
		open();
		drag(paint.paintBoard, 20, 60, 160, 60, 300, 60);
		drag(paint.paintBoard, 20, 140, 160, 140, 300, 140);
		click(R.id.penTypeBtn);
		click(R.id.figureToolBtn);
		// The square figure is still selected, yet the eraser must clear along its path and not a
		// rectangle.
		click(R.id.squareBtn);
		click(R.id.eraserBtn);
		drag(paint.paintBoard, 100, 20, 100, 100, 100, 180, 100, 181);
		assertEquals(0, Color.alpha(pixel(100, 60)));
		assertEquals(Color.BLACK, pixel(140, 60));
		// A diagonal from (60, 40) to (200, 160). If it cleared its bounding box, (200, 60) and
		// (60, 140) would be gone.
		drag(paint.paintBoard, 60, 40, 130, 100, 200, 160, 201, 161);
		assertEquals(Color.BLACK, pixel(200, 60));		// no rectangle cleared
		assertEquals(Color.BLACK, pixel(60, 140));
	}

	@Test
	public void undoStepsBackAtMostFourStrokes() {
		open();
		// Seven strokes at y = 20, 60, …, 260.
		for (int i = 0; i < 7; i++) {
			int y = 20 + 40 * i;
			drag(paint.paintBoard, 40, y, 120, y, 200, y);
		}
		click(R.id.undoBtn);
		assertEquals(0, Color.alpha(pixel(100, 260)));
		assertEquals(Color.BLACK, pixel(100, 220));
		// Five more presses, but only three take effect. Strokes 0–2 stay, so four undos at most.
		for (int i = 0; i < 5; i++) click(R.id.undoBtn);
		for (int i = 0; i < 7; i++) {
			// An undone row must read as the whole int 0, not just zero alpha.
			assertEquals("stroke " + i, i < 3 ? Color.BLACK : 0, pixel(100, 20 + 40 * i));
		}
	}

	@Test
	public void deleteDialogClearsDrawingBackgroundOrBoth() throws Exception {
		open();
		background(Color.GREEN);
		drag(paint.paintBoard, 40, 100, 120, 100, 200, 100);

		// Dialog items: 0 clears both, 1 the background, 2 the drawing. The indices rely on this
		// order.
		delete(2);
		assertEquals(0, Color.alpha(pixel(100, 100)));
		assertTrue(paint.backgroundImg.getDrawable() != null);
		// Drawn again to show that item 1 leaves the strokes alone.
		drag(paint.paintBoard, 40, 100, 120, 100, 200, 100);
		delete(1);
		assertNull(paint.backgroundImg.getDrawable());
		assertEquals(Color.BLACK, pixel(100, 100));
		delete(0);
		assertEquals(0, Color.alpha(pixel(100, 100)));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(paint.getString(R.string.delete_all)));
	}

	@Test
	public void zoomButtonAndPreviewFramePanTheBoard() throws Exception {
		open();
		background(Color.GREEN);
		click(R.id.zoomBtn);
		assertEquals(2f, value(paint.paintBoard.getImageMatrix(), Matrix.MSCALE_X), 0f);
		assertEquals(paint.getString(R.string.guide_multitouch), ShadowToast.getTextOfLatestToast());
		click(R.id.previewBtn);
		PPreview preview = paint.preview;
		assertEquals(View.VISIBLE, preview.getVisibility());
		PActivityPhotoAndLeaveTest.assertRoughly(Color.GREEN, shown(paint.backgroundImg, 300, 300));	// the board keeps its picture
		PActivityPhotoAndLeaveTest.assertRoughly(Color.GREEN, shown(preview.bgView, 70, 70));
		long t = SystemClock.uptimeMillis();
		touch(preview, t, MotionEvent.ACTION_DOWN, 40, 40);
		touch(preview, t, MotionEvent.ACTION_MOVE, 79, 78);	// frame to the bottom-right corner
		Matrix board = paint.paintBoard.getImageMatrix();
		assertEquals(-320f, value(board, Matrix.MTRANS_X), 0f);
		assertEquals(-320f, value(board, Matrix.MTRANS_Y), 0f);
		// The background takes the board's matrix, so the picture stays under the strokes.
		assertEquals(board, paint.backgroundImg.getImageMatrix());
		click(R.id.zoomBtn);
		assertTrue(paint.paintBoard.getImageMatrix().isIdentity());
	}

	@Test
	public void pinchZoomsBoardAndBackgroundAndLightsTheZoomButton() throws Exception {
		open();
		background(Color.GREEN);
		long t = SystemClock.uptimeMillis();
		View board = paint.paintBoard;
		// The first finger goes down at y 110, the second at 210: a spread of 100 px.
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 110, 0));
		board.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 210));
		// The fingers move to 60 and 260, a spread of 200, so the scale becomes 200 / 100 = 2.
		board.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 60, 260));
		board.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 60, 0));
		assertEquals(2f, value(paint.paintBoard.getImageMatrix(), Matrix.MSCALE_X), 0.01f);
		assertEquals(paint.paintBoard.getImageMatrix(), paint.backgroundImg.getImageMatrix());
		assertTrue(paint.zFlag);
		assertFalse(inked(0, 0, 320, 318));		// a pinch draws nothing
	}

	@Test
	public void newBoardImageKeepsTheDrawing() {
		open();
		click(R.id.redBtn);
		drag(paint.paintBoard, 40, 100, 120, 100, 200, 100);
		// A new board image of the same size must carry the strokes over.
		paint.paintBoard.newImage(paint.paintBoard.getWidth(), paint.paintBoard.getHeight());
		assertEquals(RED, pixel(100, 100));
	}

	@Test
	public void stampsFollowTheFingerInTheColour() {
		open();
		click(R.id.redBtn);
		click(R.id.penTypeBtn);
		click(R.id.stempToolBtn);
		click(R.id.flowerBtn);
		// A single move event, so the stamps between its two ends must be filled in.
		drag(paint.paintBoard, 40, 100, 280, 100);		// one long move: nine stamp widths
		// Ten 25-px cells, from x 40 to 265, must each hold ink.
		for (int x = 40; x < 280; x += 25) assertTrue("x " + x, inked(x, 85, x + 25, 120));
		assertFalse(inked(0, 140, 320, 318));
		// An alpha of 255 skips the soft edges and returns the first fully opaque pixel.
		assertEquals(RED, firstInk(250, 95, 275, 120, 255));
	}

	@Test
	public void figuresDrawRectangleEllipseLineAndArrow() {
		open();
		int[] figures = { R.id.squareBtn, R.id.circleBtn, R.id.lineBtn, R.id.arrowBtn };
		float[][] drags = { { 20, 20, 80, 80, 140, 140 }, { 180, 20, 240, 80, 300, 140 },
				{ 20, 200, 80, 250, 140, 300 }, { 180, 250, 240, 250, 300, 250 } };
		for (int i = 0; i < 4; i++) {
			click(R.id.penTypeBtn);
			click(R.id.figureToolBtn);
			click(figures[i]);
			drag(paint.paintBoard, drags[i]);
		}
		assertEquals(Color.BLACK, pixel(20, 80));			// rectangle edge
		assertEquals(0, Color.alpha(pixel(80, 80)));		// ... hollow
		assertEquals(Color.BLACK, pixel(240, 20));			// ellipse top
		// (183, 23) is inside the ellipse's box from (180, 20) to (300, 140) but outside the
		// ellipse.
		assertEquals(0, Color.alpha(pixel(183, 23)));		// ... round corner
		assertEquals(Color.BLACK, pixel(80, 250));			// line middle
		assertTrue(inked(270, 244, 280, 256));
	}

	/**
	 * Picks one item of the delete dialog, then runs the work it posts on the main looper.
	 */
	void delete(int item) {
		click(R.id.deleteBtn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Down and up at one spot and time, then the looper is drained so posted work runs.
	 */
	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, x, y);
		touch(view, t, MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Two pointers, ids 0 and 1, both at x = 150, at heights y0 and y1.
	 */
	static MotionEvent pinch(long t, int action, float y0, float y1) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = at[1].x = 150;
		at[0].y = y0;
		at[1].y = y1;
		return MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Draws the view as on screen, with its drawable and image matrix, and reads one pixel.
	 */
	static int shown(View view, int x, int y) {
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen.getPixel(x, y);
	}

	static float value(Matrix m, int index) {
		float[] v = new float[9];
		m.getValues(v);
		return v[index];
	}

	/**
	 * True when any pixel in the half-open box [x0, x1) × [y0, y1) has alpha of at least 1.
	 */
	boolean inked(int x0, int y0, int x1, int y1) {
		return firstInk(x0, y0, x1, y1, 1) != 0;
	}

	/**
	 * Scans column by column, top to bottom. Returns 0 when nothing is found. With alpha of 1 or
	 * more, a found pixel is never 0.
	 */
	int firstInk(int x0, int y0, int x1, int y1, int alpha) {
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if (Color.alpha(pixel(x, y)) >= alpha) return pixel(x, y);
		return 0;
	}
}
