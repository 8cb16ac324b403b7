package kr.co.ixvilio.drawingMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mapserver.MapServerStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import beldatro.android.map.Coord;
import beldatro.android.map.KMap;
import beldatro.android.map.MapTries;
import beldatro.android.map.Pixel;
import beldatro.android.network.Authorization;
import kr.co.ixvilio.drawingBackground.BackgroundActivityTest;
import kr.co.ixvilio.drawingPaint.PActivity;
import kr.co.ixvilio.drawingTemplate.TemplateTest;
import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

/**
 * The map screen as a user drives it, against the stand-in map server (stubs/mapserver). The
 * server refuses the map key, so the tries on a live map begin behind the key check
 * (MapTries.passKeyCheck).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {

	/**
	 * The address that the lookup gives for the fix 126.9784, 37.5666 used in several tests.
	 */
	static final String CITY_HALL_ADDRESS = "서울특별시 중구 태평로1가 31";

	@BeforeClass
	public static void mapServer() throws Exception {
		MapServerStandIn.start();
	}

	@Test
	public void drawingScreenOpensMapAfterLocationConsent() throws Exception {
		PActivity drawing = BackgroundActivityTest.drawingScreen();
		Intent map = openMapFrom(drawing);
		// Agreeing stores AGREE, and a test that stores it beforehand gets no dialog.
		assertEquals("AGREE", drawing.getSharedPreferences("PrefName", Context.MODE_PRIVATE).getString("user_agreement", ""));

		MapActivity screen = open(map);
		assertTrue(screen.findViewById(R.id.mapBoardLayout) instanceof KMap);
		// The address bar and the search list both start hidden.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.addressView).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void refusedKeyShowsTheLibraryMessage() throws Exception {
		MapActivity screen = open(null);
		// With the key refused, the library's failure message is toasted and the map has no
		// bounds.
		assertEquals(Authorization.getInstance().RESULT_MESSAGE_AUTHORIZATION_FAIL, ShadowToast.getTextOfLatestToast());
		assertNull(screen.mapView.getMapBounds());
	}

	@Test
	public void centreTileIsFetchedAndDrawn() throws Exception {
		KMap map = open(null).mapView;
		MapTries.passKeyCheck(map);
		// level 10 of the stand-in's tile sets: 2 m a pixel, 512 m a tile, counted from minx 600000 and maxy 2100000
		Coord centre = map.getMapCenter();
		// For example, centre 953936, 1952043 gives column (953936 - 600000) / 512 = 691 and row
		// (2100000 - 1952043) / 512 = 288.
		Bitmap tile = MapTries.tile(map, (int) ((centre.getX() - 600000) / 512), (int) ((2100000 - centre.getY()) / 512));
		assertNotNull(tile);
		assertEquals(256, tile.getWidth());

		final List<Bitmap> drawn = new ArrayList<Bitmap>();
		// The canvas records every bitmap drawn, so the test can check that the fetched tile
		// object itself is drawn.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				drawn.add(bitmap);
				super.drawBitmap(bitmap, src, dst, paint);
			}
		});
		assertTrue(drawn.contains(tile));
	}

	@Test
	public void locationFixPlacesPinAndShowsAddress() throws Exception {
		MapActivity screen = open(null);
		fix(screen, 126.9784, 37.5666);

		// Longitude and latitude become map coordinates: 126.9784, 37.5666 lands within 1 of x
		// 953936.6, y 1952043.
		assertEquals(953936.6f, screen.marker.getPoint().getX(), 1);
		assertEquals(1952043.0f, screen.marker.getPoint().getY(), 1);
		// The map centres on the fix.
		assertEquals(screen.marker.getPoint().getX(), screen.mapView.getMapCenter().getX(), 0.5);
		assertEquals(CITY_HALL_ADDRESS, screen.addressLabel.getText().toString());
	}

	@Test
	public void longPressMovesPinAndLooksUpItsAddress() throws Exception {
		MapActivity screen = open(null);
		MapTries.passKeyCheck(screen.mapView);
		fix(screen, 126.9784, 37.5666);
		// The place is converted to map coordinates and then to a screen pixel, so the long press
		// lands on it.
		Coord palace = screen.mapView.getProjection().transCoordination(1, 9, new Coord(126.9751f, 37.5658f));
		Pixel at = screen.mapView.getProjection().toPixel(palace);

		longPress(screen.mapView, at.getX().floatValue(), at.getY().floatValue());
		assertEquals(palace.getX(), screen.marker.getPoint().getX(), 3);
		assertEquals(palace.getY(), screen.marker.getPoint().getY(), 3);
		assertEquals("서울특별시 중구 정동 5-1", screen.addressLabel.getText().toString());
	}

	@Test
	public void searchListsNearestPlacesAndTappedResultMovesMap() throws Exception {
		MapActivity screen = open(null);
		fix(screen, 126.9784, 37.5666);
		EditText text = (EditText) screen.findViewById(R.id.addrEditView);
		ListView list = (ListView) screen.findViewById(R.id.list);

		text.setText("궁");
		screen.findViewById(R.id.addrSearchBtn).performClick();
		// A one-character query is refused with a toast, and the list stays hidden.
		assertEquals("검색하실 내용을 두글자 이상 입력해주세요.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, list.getVisibility());

		text.setText("대학교");
		screen.findViewById(R.id.addrSearchBtn).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		// Five results, with the one nearest the current fix first.
		assertEquals(5, list.getAdapter().getCount());
		MapAddressListItem nearest = (MapAddressListItem) list.getAdapter().getItem(0);
		assertEquals("이화여자대학교", nearest.getName());

		// Tapping a result moves pin and centre to it and looks up its address. It then hides the
		// list and empties the text field.
		list.performItemClick(null, 0, 0);
		assertEquals(Float.parseFloat(nearest.getXPoint()), screen.marker.getPoint().getX(), 0.1);
		assertEquals(Float.parseFloat(nearest.getYPoint()), screen.mapView.getMapCenter().getY(), 0.1);
		assertEquals("서울특별시 서대문구 대현동 11-1", screen.addressLabel.getText().toString());
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertEquals("", text.getText().toString());

		text.setText("우주정거장");		// no such place: the empty list leaves the map-type buttons free
		screen.findViewById(R.id.addrSearchBtn).performClick();
		assertEquals(0, list.getAdapter().getCount());
		View satellite = screen.findViewById(R.id.satelliteBtn);
		int[] at = new int[2];
		satellite.getLocationInWindow(at);
		TemplateTest.tap(screen.getWindow().getDecorView(), at[0] + 5, at[1] + 5);	// through the window, as a finger
		// Runs the click that the tap posted before the check.
		ShadowLooper.idleMainLooper();
		assertTrue(screen.mapView.isSatellite());
	}

	@Test
	public void searchBeforeAnyFixIsCentredOnTheMapsStart() throws Exception {
		MapActivity screen = open(null);
		((EditText) screen.findViewById(R.id.addrEditView)).setText("대학교");
		screen.findViewById(R.id.addrSearchBtn).performClick();
		MapAddressListItem nearest = (MapAddressListItem) ((ListView) screen.findViewById(R.id.list)).getAdapter().getItem(0);
		assertEquals("서울대학교", nearest.getName());		// the nearest to the map's default centre
	}

	@Test
	public void mapTypePinAndAddressButtonsSwitch() throws Exception {
		MapActivity screen = open(null);
		KMap map = screen.mapView;
		MapTries.passKeyCheck(map);
		Coord centre = map.getMapCenter();

		// The satellite tile is fetched for the same column and row as the standard one.
		screen.findViewById(R.id.satelliteBtn).performClick();
		assertTrue(map.isSatellite());
		assertFalse(map.isHybrid());
		assertNotNull(MapTries.tile(map, (int) ((centre.getX() - 600000) / 512), (int) ((2100000 - centre.getY()) / 512)));
		screen.findViewById(R.id.hybridBtn).performClick();
		assertTrue(map.isHybrid());
		screen.findViewById(R.id.standardBtn).performClick();
		assertFalse(map.isSatellite());

		// The pin button toggles long-press placing. The first press turns it off, so no marker
		// appears; the second turns it back on.
		screen.findViewById(R.id.pinBtn).performClick();
		longPress(map, 100, 100);
		assertNull(screen.marker);
		screen.findViewById(R.id.pinBtn).performClick();
		longPress(map, 100, 100);
		assertNotNull(screen.marker);

		View address = screen.findViewById(R.id.addressView);
		// The address button shows the bar and then hides it again.
		screen.findViewById(R.id.addressBtn).performClick();
		assertEquals(View.VISIBLE, address.getVisibility());
		screen.findViewById(R.id.addressBtn).performClick();
		assertEquals(View.INVISIBLE, address.getVisibility());
	}

	@Test
	public void chooseSavesSnapshotThatBecomesDrawingBackground() throws Exception {
		PActivity drawing = BackgroundActivityTest.drawingScreen();
		// Consent is stored beforehand, so openMapFrom meets no dialog.
		drawing.getSharedPreferences("PrefName", Context.MODE_PRIVATE).edit().putString("user_agreement", "AGREE").commit();
		Intent request = openMapFrom(drawing);
		MapActivity screen = open(request);
		MapTries.passKeyCheck(screen.mapView);
		fix(screen, 126.9784, 37.5666);

		screen.findViewById(R.id.mapChooseBtn).performClick();
		ShadowActivity result = shadowOf(screen);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		// The snapshot is written as tmp_Photo.png in FOLDER_PHOTO. It is sized to the drawing
		// board, not to the map.
		Bitmap snapshot = BitmapFactory.decodeFile(BasicInfo.FOLDER_PHOTO + "tmp_Photo.png");
		View board = drawing.findViewById(R.id.paintBoardLayout);
		assertEquals(board.getWidth(), snapshot.getWidth());
		assertEquals(board.getHeight(), snapshot.getHeight());

		shadowOf(drawing).receiveResult(request, result.getResultCode(), result.getResultIntent());
		ImageView background = (ImageView) ((ViewGroup) drawing.findViewById(R.id.paintBoardLayout)).getChildAt(0);
		assertNotNull(background.getDrawable());
	}

	@Test
	public void chooseThatCannotWriteTheSnapshotReturnsCanceled() throws Exception {
		MapActivity screen = open(null);
		String photos = BasicInfo.FOLDER_PHOTO;
		// Writing into a folder that does not exist fails. The finally block restores the folder
		// even if the click throws.
		BasicInfo.FOLDER_PHOTO = photos + "missing/";
		try {
			screen.findViewById(R.id.mapChooseBtn).performClick();
		} finally {
			BasicInfo.FOLDER_PHOTO = photos;
		}
		assertTrue(screen.isFinishing());
		// A failed write finishes with CANCELED, as the cancel button does.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void cancelReturnsCanceled() throws Exception {
		MapActivity screen = open(null);
		screen.findViewById(R.id.mapCancelBtn).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void placeListAndAddressAreReadFromTheXml() throws Exception {
		MapActivity screen = open(null);
		// The middle DATA has no X or Y and is dropped. The last one lacks the address parts and
		// is kept.
		screen.arrayPlacesFromXML("<RESULT><POI><DATA><NAME>가</NAME><X>1.5</X><Y>2.5</Y><SIDO>서울특별시</SIDO><SGG>중구</SGG>"
				+ "<DONG>정동</DONG><BEONJI>1</BEONJI></DATA><DATA><NAME>좌표 없음</NAME></DATA>"
				+ "<DATA><NAME>나</NAME><X>3</X><Y>4</Y></DATA></POI></RESULT>");
		assertEquals(2, screen.m_adapter.getCount());
		MapAddressListItem first = screen.m_adapter.getItem(0);
		assertEquals("가 1.5 2.5 서울특별시 중구 정동 1", first.getName() + " " + first.getXPoint() + " " + first.getYPoint() + " "
				+ first.getSido() + " " + first.getSgg() + " " + first.getDong() + " " + first.getBeonji());
		assertEquals("나", screen.m_adapter.getItem(1).getName());
		// An empty POI clears the list left by the previous call.
		screen.arrayPlacesFromXML("<RESULT><POI/></RESULT>");
		assertEquals(0, screen.m_adapter.getCount());

		assertEquals(CITY_HALL_ADDRESS, screen.addressFromXML("<RESULT><ADDRESS>" + CITY_HALL_ADDRESS + "</ADDRESS></RESULT>"));
		// Without an ADDRESS element, the fixed no-address text comes back.
		assertEquals("주소가 없습니다.", screen.addressFromXML("<RESULT><NAME>x</NAME></RESULT>"));
	}

	/** "+" then the map item of the photo menu; agrees to the location consent when asked. */
	static Intent openMapFrom(PActivity drawing) {
		drawing.findViewById(R.id.addPhotoBtn).performClick();
		drawing.findViewById(R.id.menuMapBtn).performClick();
		AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows only before consent is stored. Until it is answered, nothing is
		// started.
		if (consent != null && consent.isShowing()) {
			assertNull(shadowOf(drawing).peekNextStartedActivity());
			consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		ShadowActivity.IntentForResult started = shadowOf(drawing).getNextStartedActivityForResult();
		assertEquals(MapActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(2004, started.requestCode);
		return started.intent;
	}

	/** Opens the map screen and waits for the map's own key check to end. */
	static MapActivity open(Intent intent) throws Exception {
		MapActivity screen = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		// setup() returns before the key check ends. Waiting lets the refused-key toast and
		// passKeyCheck work on a finished check.
		MapTries.keyCheckDone(screen.mapView);
		return screen;
	}

	static void fix(Activity screen, double longitude, double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setTime(System.currentTimeMillis());
		// The fix is delivered through the location manager and then the main looper, as a device
		// update reaches its listeners.
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	static void longPress(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for one second is past the platform's long-press timeout, so the map sees a long
		// press rather than a tap.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The up keeps the press's down time but carries the later event time.
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}
}
