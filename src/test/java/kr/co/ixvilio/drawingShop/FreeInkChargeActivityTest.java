package kr.co.ixvilio.drawingShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

/**
 * The free ink station as a user drives it (KakaoTalk not installed; the installed case is in
 * ShopActivityTest, where the station's answer goes up through the shop).
 */
@RunWith(RobolectricTestRunner.class)
public class FreeInkChargeActivityTest {
	/**
	 * The shared screen size is saved before each test and put back after, so one test cannot
	 * leave it changed for the next.
	 */
	Context app;
	int width, height;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		width = BasicInfo.screenWidth;
		height = BasicInfo.screenHeight;
	}

	@After
	public void tearDown() {
		BasicInfo.screenWidth = width;
		BasicInfo.screenHeight = height;
	}

	FreeInkChargeActivity open() {
		return Robolectric.buildActivity(FreeInkChargeActivity.class, new Intent(app, FreeInkChargeActivity.class)).setup().get();
	}

	SharedPreferences pref(int name) {
		return app.getSharedPreferences(app.getString(name), Context.MODE_PRIVATE);
	}

	int ink() {
		// Returns -1 when no ink is stored, which keeps "unset" apart from zero ink.
		return pref(R.string.pPref).getInt(app.getString(R.string.pFlag), -1);
	}

	void tapEvent(Activity free) {
		free.findViewById(R.id.freeEventBtn).performClick();
		// Runs work the tap posted before ink is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void closeReturnsToTheShop() {
		FreeInkChargeActivity free = open();
		free.findViewById(R.id.freeCloseBtn).performClick();
		assertTrue(free.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(free).getResultCode());
		// A close result carries no PATH_SEND, which the shop treats as "stay open".
		assertNull(shadowOf(free).getResultIntent().getStringExtra("PATH_SEND"));
	}

	@Test
	public void offerWallButtonOpensTheOfferList() {
		FreeInkChargeActivity free = open();
		free.findViewById(R.id.freeTapjoyBtn).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(list.isShowing());
		assertEquals("TNK 잉크 충전소", shadowOf(list).getTitle().toString());
	}

	@Test
	public void dailyEventAddsFiveInkOncePerDay() {
		// 80 + 5 = 85 after the first tap of the day.
		pref(R.string.pPref).edit().putInt(app.getString(R.string.pFlag), 80).commit();
		FreeInkChargeActivity free = open();
		tapEvent(free);
		assertEquals(85, ink());
		// The event stores today's date as yyyyMMdd, and a second tap the same day adds nothing.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
				pref(R.string.ePref).getString(app.getString(R.string.eFlag), null));
		tapEvent(free);
		assertEquals(85, ink());

		// A stored past date lets the event pay again: 85 + 5 = 90.
		pref(R.string.ePref).edit().putString(app.getString(R.string.eFlag), "20000101").commit();
		tapEvent(free);
		assertEquals(90, ink());
	}

	@Test
	public void eventWithoutKakaoTalkOffersItsInstall() {
		FreeInkChargeActivity free = open();
		tapEvent(free);
		// Without KakaoTalk the station stays open and offers the install.
		assertFalse(free.isFinishing());
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("카카오톡 설치하기", dialog.getItems()[0].toString());
		dialog.clickOnItem(0);
		Intent store = shadowOf(free).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.kakao.talk", store.getDataString());
	}
}
