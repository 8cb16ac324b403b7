package beldatro.android.map.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mapserver.MapServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import beldatro.android.map.Coord;
import beldatro.android.map.KMap;
import beldatro.android.map.MapTries;
import beldatro.android.map.Pixel;

/**
 * Overlays added to a live map (behind the key check, see MapTries) are drawn by the map and
 * found by taps on it.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

	KMap map;
	final List<Overlay> touched = new ArrayList<Overlay>();
	final List<String> drawn = new ArrayList<String>();

	OverlayEventListener recorder = new OverlayEventListener() {
		public boolean onTouch(Overlay overlay, float x, float y) {
			touched.add(overlay);
			return true;
		}

		public boolean onDoubleTouch(Overlay overlay, float x, float y) {
			return false;
		}

		public boolean onLongTouch(Overlay overlay, float x, float y) {
			return false;
		}
	};

	@Before
	public void liveMap() throws Exception {
		MapServerStandIn.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		map = new KMap(activity, "placeholder", "placeholder");
		activity.setContentView(map);
		ShadowLooper.idleMainLooper();
		MapTries.passKeyCheck(map);
	}

	@Test
	public void tappedMarkerShowsItsBalloonAndUntitledMarkerIsFocused() throws Exception {
		final Marker titled = new Marker(at(-60, 0));
		titled.setTitle("서울특별시청");
		final Marker untitled = new Marker(at(60, 0));
		MarkersLayer layer = new MarkersLayer() {
			protected int size() {
				return 2;
			}

			protected Marker getMarker(int i) {
				return i == 0 ? titled : untitled;
			}
		};
		add(layer);
		draw();

		tap(-60, -20);
		assertSame(titled, layer.getFocus());
		draw();
		tap(-60, -60);
		Balloon balloon = (Balloon) touched.get(touched.size() - 1);
		assertEquals("서울특별시청", balloon.getTitle());

		tap(60, -20);
		assertSame(untitled, layer.getFocus());
		assertSame(untitled, touched.get(touched.size() - 1));
	}

	@Test
	public void shapesLabelsAndImagesAreDrawnAndHit() throws Exception {
		Polyline line = new Polyline(new Coord[] { at(-100, -120), at(100, -80) }, 6, Color.RED);
		Polygon square = new Polygon(new Coord[] { at(-100, 20), at(-20, 20), at(-20, 100), at(-100, 100) }, Color.BLACK, Color.GREEN, 2);
		Circle circle = new Circle(at(60, 60), Color.BLUE, 40);
		Label label = new Label("라벨", at(60, -40));
		final Image image = new Image(at(-60, -40), new BitmapDrawable(map.getResources(), Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		ImageLayer images = new ImageLayer() {
			protected Image getIcon(int index) {
				return image;
			}

			protected int size() {
				return 1;
			}
		};
		add(line);
		add(square);
		add(circle);
		add(label);
		add(images);
		draw();
		assertTrue(drawn.toString(), drawn.contains("path") && drawn.contains("circle") && drawn.contains("text") && drawn.contains("bitmap"));

		tap(0, -100);
		tap(-60, 60);
		tap(60 + 15, 60);
		tap(60, -45);
		tap(-60, -50);
		tap(120, 120);
		assertEquals(5, touched.size());
		assertSame(line, touched.get(0));
		assertSame(square, touched.get(1));
		assertSame(circle, touched.get(2));
		assertSame(label, touched.get(3));
		assertSame(image, touched.get(4));
	}

	@Test
	public void touchesNearAShapeCountAndHiddenOverlaysAreNotHit() throws Exception {
		Polyline flat = new Polyline(new Coord[] { at(-100, 120), at(100, 121) }, 6, Color.RED);
		Polygon square = new Polygon(new Coord[] { at(20, 20), at(60, 20), at(60, 60), at(20, 60) }, Color.BLACK, Color.GREEN, 2);
		Label label = new Label("라벨", at(140, -100));
		Circle circle = new Circle(at(140, 60), Color.BLUE, 20);
		Image image = new Image(at(140, -200), new BitmapDrawable(map.getResources(), Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		for (Overlay overlay : new Overlay[] { flat, square, label, circle, image }) add(overlay);
		draw();
		tap(0, 130);						// 9 px below the line: within its 18 px
		tap(-40, 40);						// 60 px left of the 40 px square
		assertEquals(1, touched.size());
		assertSame(flat, touched.get(0));

		map.setMapCenter(at(280, 0));		// what was 140 px right of the middle is now 140 px left of it
		drawn.clear();
		draw();
		assertTrue(drawn.contains("text"));

		map.setMapCenter(at(600, 0));		// the circle and the image are far off the screen
		draw();
		touched.clear();
		tap(-140, 60);						// where each was last drawn
		tap(-140, -210);
		assertEquals(0, touched.size());
	}

	@Test
	public void markerWithoutIconAndItsOwnListenerHearsDoubleAndLongTouches() throws Exception {
		final List<String> heard = new ArrayList<String>();
		final Marker marker = new Marker(at(0, 0), null);
		marker.dispatchOverlayEvent(new OverlayEventListener() {
			public boolean onTouch(Overlay overlay, float x, float y) {
				return heard.add("touch");
			}

			public boolean onDoubleTouch(Overlay overlay, float x, float y) {
				return heard.add("double");
			}

			public boolean onLongTouch(Overlay overlay, float x, float y) {
				return heard.add("long");
			}
		});
		MarkersLayer layer = new MarkersLayer() {
			protected int size() {
				return 1;
			}

			protected Marker getMarker(int i) {
				return marker;
			}
		};
		add(layer);
		draw();
		float x = map.getWidth() / 2, y = map.getHeight() / 2 - 10;
		assertSame(marker, layer.onDoubleTouchEvent(map, x, y));
		assertSame(marker, layer.onLongTouchEvent(map, x, y));
		assertEquals(Arrays.asList("double", "long"), heard);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)		// text measured for real
	public void balloonIsMeasuredInItsNewFontSize() throws Exception {
		Balloon balloon = new Balloon("City Hall", at(0, 0));
		balloon.setFontSize(36);
		add(balloon);
		draw();
		Paint paint = new Paint();
		paint.setTextSize(36);
		float width = Math.round(paint.measureText("City Hall")) * 1.1f + 18;
		assertEquals(width, balloon.balloonBounds.right - balloon.balloonBounds.left, 2);
	}

	@Test
	public void dragPansAndZoomButtonsStepOneLevel() throws Exception {
		Coord left = at(-100, 0);
		float x = map.getWidth() / 2, y = map.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			map.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * step, MotionEvent.ACTION_MOVE, x + 10 * step, y, 0));
		}
		map.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x + 100, y, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Coord centre = map.getMapCenter();
		assertEquals(left.getX(), centre.getX(), 5);		// what was 100 px left of the middle is now in it
		assertEquals(left.getY(), centre.getY(), 5);

		int level = map.getZoomLevel();
		map.zoomIn();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(level + 1, map.getZoomLevel());
		map.zoomOut();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(level, map.getZoomLevel());
	}

	/** The map point shown dx, dy pixels from the middle of the map */
	Coord at(float dx, float dy) {
		return map.getProjection().toCoord(new Pixel(map.getWidth() / 2 + dx, map.getHeight() / 2 + dy));
	}

	void add(Overlay overlay) {
		overlay.dispatchOverlayEvent(recorder);
		map.getOverlays().add(overlay);
	}

	void draw() {
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)) {
			public void drawPath(Path path, Paint paint) {
				drawn.add("path");
			}

			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				drawn.add("circle");
			}

			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add("text");
			}

			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add("bitmap");
			}
		});
	}

	/** A tap dx, dy pixels from the middle of the map, then a pause longer than a double tap */
	void tap(float dx, float dy) {
		float x = map.getWidth() / 2 + dx;
		float y = map.getHeight() / 2 + dy;
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}
}
