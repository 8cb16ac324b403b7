package kr.co.ixvilio.drawingSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.ixvilio.drawingtalk_forkakao.MainActivity;
import kr.co.ixvilio.drawingtalk_forkakao.R;

/**
 * The settings screen and the about page, started and tapped as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

	/**
	 * Only the down is sent; the asserts below show each screen acts on the down alone.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	private final Application app = RuntimeEnvironment.getApplication();

	/** An activity of the given package that takes ACTION_VIEW links of the given scheme. */
	private void installViewer(String pkg, String scheme) {
		// Registers an activity with the package manager so implicit intents can resolve to it.
		ComponentName viewer = new ComponentName(pkg, pkg + ".Viewer");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit startActivity intents match only filters that carry CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	private static void finishPage(WebView web) {
		// Robolectric loads no page, so the page-finished callback is raised by hand with the last
		// URL loaded.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void helpPageOpensInWebViewAndBackClosesItFirst() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		RelativeLayout main = (RelativeLayout) setting.findViewById(R.id.settingMainView);
		// The help WebView is added as the next child, so index children finds it.
		int children = main.getChildCount();

		setting.findViewById(R.id.helpBtn).performClick();
		WebView web = (WebView) main.getChildAt(children);
		assertEquals("http://studio-site.example/110158292939", shadowOf(web).getLastLoadedUrl());
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		finishPage(web);
		assertFalse(spinner.isShowing());

		// The first back removes the WebView and keeps the screen; only the second back finishes
		// it.
		setting.dispatchKeyEvent(BACK);
		assertEquals(children, main.getChildCount());
		assertFalse(setting.isFinishing());
		setting.dispatchKeyEvent(BACK);
		assertTrue(setting.isFinishing());
	}

	@Test
	public void recommendNeedsKakaoTalkThenMemoListSendsRecommendLink() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bottomSettingBtn).performClick();
		ShadowActivity.IntentForResult toSetting = shadowOf(main).getNextStartedActivityForResult();
		// The list starts settings with 1005, and the result below is delivered under that intent.
		assertEquals(1005, toSetting.requestCode);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, toSetting.intent).setup().get();

		// Without KakaoTalk: a dialog offers its store page.
		setting.findViewById(R.id.recommendBtn).performClick();
		AlertDialog need = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(setting.getString(R.string.need_kakaotalk), shadowOf(need).getTitle().toString());
		// Item 0 opens KakaoTalk's store page, and settings stays open.
		shadowOf(need).clickOnItem(0);
		assertEquals("market://details?id=com.kakao.talk", shadowOf(setting).getNextStartedActivity().getDataString());
		assertFalse(setting.isFinishing());

		// Once something takes kakaolink links, the recommend ends settings with PATH_SEND instead
		// of showing the dialog.
		installViewer("com.kakao.talk", "kakaolink");
		setting.findViewById(R.id.recommendBtn).performClick();
		assertTrue(setting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		Intent result = shadowOf(setting).getResultIntent();
		assertEquals("RecommandToKakaotalk", result.getStringExtra("PATH_SEND"));

		// The list receives that result, starts the link itself and finishes.
		shadowOf(main).receiveResult(toSetting.intent, Activity.RESULT_OK, result);
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals("com.kakao.talk", link.getPackage());
		assertTrue(link.getDataString().startsWith("kakaolink://message?app_id=kr.co.ixvilio.drawingtalk_forkakao"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void reviewAboutAndMyconOpenTheirPages() {
		// With this set, starting an intent that no installed activity handles throws
		// ActivityNotFoundException, as on a device, so the market links fail until a store is
		// added.
		shadowOf(app).checkActivities(true);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(setting);
		View badge = setting.findViewById(R.id.settingMyconNewImg);
		assertEquals(View.VISIBLE, badge.getVisibility());

		// No store installed: the Mycon link cannot open and a toast says so.
		setting.findViewById(R.id.settingMyconBtn).performClick();
		assertNull(shadow.getNextStartedActivity());
		assertEquals(setting.getString(R.string.install_kakaotalk_warning), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, badge.getVisibility());
		// The tap hides the badge and stores 1 under mycon_info, whether or not the link opened.
		assertEquals(1, setting.getSharedPreferences("share_env", Context.MODE_PRIVATE).getInt("mycon_info", 0));

		setting.findViewById(R.id.reviewBtn).performClick();		// no store: the review link opens nothing
		assertNull(shadow.getNextStartedActivity());

		// A handler for market links lets both store pages open.
		installViewer("com.android.vending", "market");
		setting.findViewById(R.id.settingMyconBtn).performClick();
		assertEquals("market://details?id=kr.co.ixvilio.myconforkakao", shadow.getNextStartedActivity().getDataString());
		setting.findViewById(R.id.reviewBtn).performClick();
		assertEquals("market://details?id=kr.co.ixvilio.drawingtalk_forkakao", shadow.getNextStartedActivity().getDataString());

		setting.findViewById(R.id.ixvilioBtn).performClick();
		ShadowActivity.IntentForResult about = shadow.getNextStartedActivityForResult();
		assertEquals(IxvilioActivity.class.getName(), about.intent.getComponent().getClassName());
		// Building the about page from the sent intent shows that it starts and shows its layout.
		assertNotNull(Robolectric.buildActivity(IxvilioActivity.class, about.intent).setup().get().findViewById(R.id.emailBtn));
	}

	@Test
	public void aboutPageMailsSupportAndShowsPagesInWebView() {
		IxvilioActivity about = Robolectric.buildActivity(IxvilioActivity.class).setup().get();

		about.findViewById(R.id.emailBtn).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(about.getString(R.string.ixvilio_qnamenu), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The mail intent is wrapped in a chooser and read back from EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("help@app-support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(about.getString(R.string.ixvilio_qnatitle), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		WebView web = (WebView) about.findViewById(R.id.amuseWebview);
		int[] buttons = {R.id.twitterBtn, R.id.facebookBtn, R.id.blogBtn};
		String[] pages = {about.getString(R.string.twitter_address), "http://m.facebook.com/examplecompany",
				"http://www.company-home.example"};
		// All three buttons load into one WebView. It stays hidden until the page finishes, and
		// back hides it again without finishing.
		for (int i = 0; i < buttons.length; i++) {
			about.findViewById(buttons[i]).performClick();
			assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
			Dialog spinner = ShadowDialog.getLatestDialog();
			assertTrue(spinner.isShowing());
			assertEquals(View.INVISIBLE, web.getVisibility());
			finishPage(web);
			assertFalse(spinner.isShowing());
			assertEquals(View.VISIBLE, web.getVisibility());

			about.dispatchKeyEvent(BACK);
			assertEquals(View.INVISIBLE, web.getVisibility());
			assertFalse(about.isFinishing());
		}
		// Back with the WebView already hidden finishes the page.
		about.dispatchKeyEvent(BACK);
		assertTrue(about.isFinishing());
	}
}
