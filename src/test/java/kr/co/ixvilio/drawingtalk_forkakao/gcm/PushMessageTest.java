package kr.co.ixvilio.drawingtalk_forkakao.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.MainActivity;
import kr.co.ixvilio.drawingtalk_forkakao.R;

/**
 * A push message from its GCM broadcast to the notice dialog its notification opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	@Test
	public void noticePushPostsNotificationThatOpensNoticeDialog() {
		Application app = RuntimeEnvironment.getApplication();
		String text = "[공지] 새 스케치가 나왔어요";

		// The broadcast as the system delivers it to the manifest's receiver.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		// The alert inside the "aps" object is the text that must reach both the notification and
		// the dialog.
		push.putExtra("message", "{\"aps\":{\"alert\":\"" + text + "\",\"badge\":1,\"sound\":\"default\"}}");
		app.sendBroadcast(push);
		// Deliver the broadcast; the receiver answers by starting the service.
		ShadowLooper.idleMainLooper();

		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), start.getComponent().getClassName());
		// A non-null result shows the service is declared in the manifest.
		assertNotNull(app.getPackageManager().resolveService(start, 0));
		// The started service is not run on its own, so it is built and started by hand with
		// startId 1.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		// Every looper is idled, not only the main one, so work the service passed to another
		// looper's thread also finishes.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(text, tap.getStringExtra(BasicInfo.INTENT_NOTIFICATION));
		// Masked check: every bit of INTENT_FLAG must be set, and other flags may be set too.
		assertEquals(BasicInfo.INTENT_FLAG, tap.getFlags() & BasicInfo.INTENT_FLAG);

		Robolectric.buildActivity(MainActivity.class, tap).setup();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("드로잉톡 공지", shadowOf(notice).getTitle().toString());
		assertEquals(text, shadowOf(notice).getMessage().toString());
	}
}
