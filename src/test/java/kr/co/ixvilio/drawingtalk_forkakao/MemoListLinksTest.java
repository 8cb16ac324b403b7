package kr.co.ixvilio.drawingtalk_forkakao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.ixvilio.drawingPaint.PActivity;
import kr.co.ixvilio.drawingShop.ShopActivity;

/** The memo list's ways out: back key and exit dialog, KakaoTalk links, notification messages, ad wall and shop badges. */
@RunWith(RobolectricTestRunner.class)
public class MemoListLinksTest {

	ActivityController<MainActivity> ctl;
	MainActivity main;

	/**
	 * The statics are reset on both sides, since an earlier test class may have left them set.
	 */
	@Before
	public void setUp() {
		MemoFixture.reset();
	}

	@After
	public void tearDown() {
		MemoFixture.reset();
	}

	MainActivity start(Intent intent) {
		ctl = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return main = ctl.get();
	}

	static Intent fromChatRoom() {
		// These two extras mark a launch from a chat room.
		return new Intent().putExtra("client_token", "tok-1").putExtra("chatroom_title", "Friends");
	}

	void back() {
		// Only a key-down is sent; the screen acts on it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	String[] items(AlertDialog dialog) {
		CharSequence[] items = shadowOf(dialog).getItems();
		String[] out = new String[items.length];
		for (int i = 0; i < items.length; i++) out[i] = items[i].toString();
		return out;
	}

	/** The screen the list started last answers with PATH_SEND. */
	void result(IntentForResult started, String pathSend) {
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("PATH_SEND", pathSend));
	}

	void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Work posted by the button runs before the test checks for started activities.
		shadowOf(main.getMainLooper()).idle();
	}

	@Test
	public void backClosesNoticeThenLeavesSelectModeThenAsksToExit() {
		start(new Intent());
		// The first back removes the notice banner from the layout and shows no dialog.
		back();
		assertNull(main.findViewById(R.id.noticeBanner));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The delete button enters select mode; back leaves it by hiding the slide top bar.
		main.findViewById(R.id.bottomDeleteBtn).performClick();
		back();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.slideTopBarLayout).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// While DrawingtalkReview is 0, the exit dialog starts with the review row.
		back();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.quit_msg_review), shadowOf(exit).getTitle().toString());
		assertArrayEquals(new String[] { main.getString(R.string.review_msg), main.getString(R.string.quit_drawingtalk),
				main.getString(R.string.cancel_msg) }, items(exit));
		shadowOf(exit).clickOnItem(1);
		assertTrue(main.isFinishing());
	}

	/** Review stores the flag and opens the store; afterwards the list lacks the review row and indexes shift by one. */
	@Test
	public void exitDialogReviewRowAndIndexShift() {
		start(new Intent());
		main.findViewById(R.id.mainBlackBGBtn).performClick();
		back();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Review stores 1 under DrawingtalkReview in share_env.
		assertEquals(1, main.getSharedPreferences("share_env", 0).getInt("DrawingtalkReview", 0));
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=kr.co.ixvilio.drawingtalk_forkakao"), store.getData());
		assertFalse(main.isFinishing());

		back();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.quit_msg), shadowOf(exit).getTitle().toString());
		assertArrayEquals(new String[] { main.getString(R.string.confirm_msg), main.getString(R.string.cancel_msg) }, items(exit));
		// With the review row gone, index 1 is cancel, where before it quit.
		shadowOf(exit).clickOnItem(1);
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		back();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(main.isFinishing());
	}

	/** From a chat room: toast, straight to the drawing screen; token kept for the app's screens, dropped on a plain stop. */
	@Test
	public void chatRoomLaunchOpensDrawingAndKeepsTokenOnlyInsideTheApp() {
		start(fromChatRoom());
		assertEquals(main.getString(R.string.chatroom) + " : Friends", ShadowToast.getTextOfLatestToast());
		IntentForResult paint = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PActivity.class.getName(), paint.intent.getComponent().getClassName());
		assertEquals("MODE_ADD", paint.intent.getStringExtra("MEMO_INPUT_MODE"));
		assertEquals(1003, paint.requestCode);
		// The token survives a stop while the drawing screen started by this activity is still
		// open.
		ctl.pause().stop();
		assertEquals("tok-1", BasicInfo.ClientToken);

		shadowOf(main).receiveResult(paint.intent, Activity.RESULT_CANCELED, null);
		ctl.restart().start().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.backToKakaoBtn).getVisibility());
		// Once that screen has answered, a plain stop drops the token and the back-to-chat button
		// hides.
		ctl.pause().stop();
		assertNull(BasicInfo.ClientToken);
		ctl.restart().start().resume();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.backToKakaoBtn).getVisibility());

		// A new chat-room intent sets the token again and reopens the drawing screen.
		ctl.newIntent(fromChatRoom());
		assertEquals("MODE_ADD", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("MEMO_INPUT_MODE"));
		assertEquals("tok-1", BasicInfo.ClientToken);
	}

	@Test
	public void backToChatRoomButtonAndExitDialogReturnToTheChatRoom() {
		start(fromChatRoom());
		main.findViewById(R.id.backToKakaoBtn).performClick();
		// KakaoTalk is not installed yet, so going back fails with a toast and the list stays
		// open.
		assertEquals(main.getString(R.string.fail_back_chatroom), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// With the review flag set, the exit dialog offers the chat room and cancel.
		main.getSharedPreferences("share_env", 0).edit().putInt("DrawingtalkReview", 1).commit();
		back();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new String[] { main.getString(R.string.back_to_chatroom), main.getString(R.string.cancel_msg) }, items(exit));

		MemoFixture.installKakaoTalk();
		shadowOf(main).getNextStartedActivityForResult();
		shadowOf(exit).clickOnItem(0);
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals("com.kakao.talk", link.getPackage());
		assertEquals("kakaolink://chatroom?client_token=tok-1", link.getDataString());
		// Leaving for the chat room drops the token.
		assertNull(BasicInfo.ClientToken);
		assertTrue(main.isFinishing());
	}

	@Test
	public void sentDrawingGoesToTheChatRoomWithTokenElseAsShare() {
		MemoFixture.installKakaoTalk();
		start(fromChatRoom());
		// With a token, the sent drawing goes as an "object" link carrying the token and file
		// path.
		result(shadowOf(main).getNextStartedActivityForResult(), "/sdcard/sendKakao1.jpg");
		Intent link = shadowOf(main).getNextStartedActivity();
		Uri object = link.getData();
		assertEquals("object", object.getHost());
		assertEquals("tok-1", object.getQueryParameter("client_token"));
		assertEquals("/sdcard/sendKakao1.jpg", object.getQueryParameter("object_path"));
		assertNull(BasicInfo.ClientToken);
		assertTrue(main.isFinishing());

		// The first activity is destroyed before ctl and main are replaced.
		ctl.pause().stop().destroy();
		start(new Intent());
		main.findViewById(R.id.mainAddBtn).performClick();
		result(shadowOf(main).getNextStartedActivityForResult(), "/sdcard/sendKakao2.jpg");
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.kakao.talk", share.getPackage());
		assertEquals("image/*", share.getType());
		assertEquals(Uri.parse("file:///sdcard/sendKakao2.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAndRecommendResultsRunTheirKakaoFlows() throws Exception {
		start(fromChatRoom());
		IntentForResult paint = shadowOf(main).getNextStartedActivityForResult();
		main.findViewById(R.id.bottomShopBtn).performClick();
		// This result asks to go back to the chat room; KakaoTalk is missing, so the toast shows.
		result(shadowOf(main).getNextStartedActivityForResult(), "RecommandToKakaotalk");
		assertEquals(main.getString(R.string.fail_back_chatroom), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		MemoFixture.installKakaoTalk();
		// "BackToKakaotalk" from the drawing screen opens the chat-room link once KakaoTalk is
		// installed.
		result(paint, "BackToKakaotalk");
		assertEquals("chatroom", shadowOf(main).getNextStartedActivity().getData().getHost());
		assertTrue(main.isFinishing());

		ctl.pause().stop().destroy();
		start(new Intent());
		main.findViewById(R.id.bottomSettingBtn).performClick();
		IntentForResult setting = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1005, setting.requestCode);
		result(setting, "RecommandToKakaotalk");
		Uri message = shadowOf(main).getNextStartedActivity().getData();
		assertEquals("message", message.getHost());
		assertEquals(main.getString(R.string.recommend_drawingtalk), message.getQueryParameter("message"));
		// metainfo is a JSON array; its first entry carries executeurl.
		JSONObject android = new JSONArray(message.getQueryParameter("metainfo")).getJSONObject(0);
		assertEquals(main.getString(R.string.kakao_exec), android.getString("executeurl"));
		assertTrue(main.isFinishing());
	}

	/** The tag picks the dialog: [업데이트] store link, [샵] shop, [공지] OK; other text shows none. */
	@Test
	public void notificationMessageShowsDialogChosenByItsTag() {
		start(new Intent().putExtra("NOTIFICATION_MESSAGE", "[업데이트] 새 버전"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[업데이트] 새 버전", shadowOf(dialog).getMessage().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());

		ctl.newIntent(new Intent().putExtra("NOTIFICATION_MESSAGE", "[샵] 새 펜"));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		IntentForResult shop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
		// The shop is opened for result 1004 with "Pen" under the key "Pen".
		assertEquals("Pen", shop.intent.getStringExtra("Pen"));
		assertEquals(1004, shop.requestCode);

		ctl.newIntent(new Intent().putExtra("NOTIFICATION_MESSAGE", "[공지] 안내"));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("확인", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// A notice shows only the positive button; the negative one is gone.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		ctl.newIntent(new Intent().putExtra("NOTIFICATION_MESSAGE", "안내"));
		// Untagged text opens no dialog, so the latest dialog is still the notice.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
	}

	@Test
	public void adButtonHidesItsBadgeAndShopBadgeFollowsShopVersion() {
		start(new Intent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		main.findViewById(R.id.mainAppliftBtn).performClick();
		AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();	// the ad wall, with no ad in it
		assertTrue(wall.isShowing());
		// The ad wall opens empty, and clicking it hides the ad badge.
		assertEquals(0, wall.getListView().getCount());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.mainAdNewImg).getVisibility());

		ctl.windowFocusChanged(true);
		// Window focus checks the shop badge: it shows while the stored shop_version_info differs
		// from SHOP_VERSION_INFO, and a missing value counts as different.
		assertEquals(View.VISIBLE, main.findViewById(R.id.bottomShopNewImg).getVisibility());
		main.getSharedPreferences("share_env", 0).edit().putString("shop_version_info", BasicInfo.SHOP_VERSION_INFO).commit();
		ctl.windowFocusChanged(true);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.bottomShopNewImg).getVisibility());
	}
}
