package kr.co.ixvilio.drawingtalk_forkakao.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.MainActivity;
import kr.co.ixvilio.drawingtalk_forkakao.R;

/**
 * Receives the push messages GCMRedirectedBroadcastReceiver hands over and shows each one as a
 * notification that opens MainActivity with the message text.
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final String LOG_TAG = "GCMIntentService";

	/**
	 * Extra of the GCM intent that holds the message JSON, {"aps":{"alert":...}}; fields the
	 * message classes do not hold (badge, sound, ...) are ignored.
	 */
	private static final String EXTRA_MESSAGE = "message";

	private static final String CHANNEL_ID = "drawingtalk_notice";
	private static final int NOTIFICATION_ID = 1;

	public GCMIntentService() {
		super(BasicInfo.GCM_SENDER_ID);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String json = intent.getStringExtra(EXTRA_MESSAGE);
		if(json == null) {
			Log.i(LOG_TAG, "onMessage without message");
			return;
		}

		GcmMessage message;
		try {
			message = new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
					.readValue(json, GcmMessage.class);
		} catch (IOException e) {
			Log.e(LOG_TAG, "onMessage cannot read : " + json, e);
			return;
		}
		if(message.getAps() == null || message.getAps().getAlert() == null) {
			Log.i(LOG_TAG, "onMessage without alert : " + json);
			return;
		}

		showNotification(context, message.getAps().getAlert());
	}

	private void showNotification(Context context, String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// MainActivity shows the notice dialog from this extra. NEW_TASK is needed because the
		// activity is started from outside an activity.
		Intent notiIntent = new Intent(context, MainActivity.class);
		notiIntent.putExtra(BasicInfo.INTENT_NOTIFICATION, text);
		notiIntent.setFlags(BasicInfo.INTENT_FLAG | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notiIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);

		manager.notify(NOTIFICATION_ID, builder.build());
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(LOG_TAG, "onError : " + errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(LOG_TAG, "onRegistered : " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(LOG_TAG, "onUnregistered : " + registrationId);
	}
}
