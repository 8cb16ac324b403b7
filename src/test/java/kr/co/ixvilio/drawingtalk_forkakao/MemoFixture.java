package kr.co.ixvilio.drawingtalk_forkakao;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;

import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Shared set-up of the memo list tests: statics reset, memo rows with their files, KakaoTalk installed. */
class MemoFixture {

	static void reset() {
		// The database is a shared static. It is closed before being dropped so the next test
		// opens its own.
		if (MainActivity.mDatabase != null) MainActivity.mDatabase.close();
		MainActivity.mDatabase = null;
		BasicInfo.ClientToken = null;
		BasicInfo.ChatRoomTitle = null;
		BasicInfo.CLIENT_SCHEME = null;
		BasicInfo.EVENT_VERSION_INFO = "1.1.4";
		BasicInfo.screenWidth = 480;
		BasicInfo.screenHeight = 800;
		BasicInfo.ExternalPath = "/";
		// These folders are relative paths; addMemo() appends file names straight to them.
		BasicInfo.FOLDER_PHOTO = "photo/";
		BasicInfo.FOLDER_HANDWRITING = "handwriting/";
		BasicInfo.FOLDER_THUMBNAIL = "thumbnail/";
		BasicInfo.DATABASE_NAME = "drawingtalk.db";
		NoticeView.mListener = null;
		EventView.mListener = null;
	}

	/** A memo as the drawing screen saves it: row plus handwriting (red left half), photo and thumbnail files. */
	static long addMemo(String date, String photo, int photoType) throws Exception {
		Bitmap hw = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		hw.eraseColor(Color.TRANSPARENT);
		// The left 30 of the 60 columns are red, so the handwriting is red on its left half.
		for (int x = 0; x < 30; x++) for (int y = 0; y < 80; y++) hw.setPixel(x, y, Color.RED);
		write(hw, BasicInfo.FOLDER_HANDWRITING + "HW" + date + ".png", Bitmap.CompressFormat.PNG);
		// Only photo type 0 gets a photo file written.
		if (photoType == 0) write(solid(120, 160, Color.BLUE), BasicInfo.FOLDER_PHOTO + photo, Bitmap.CompressFormat.PNG);
		write(solid(40, 40, Color.GREEN), BasicInfo.FOLDER_THUMBNAIL + "THUMB" + date + ".jpg", Bitmap.CompressFormat.JPEG);
		// The row stores bare file names; the files live under the folders above.
		return MainActivity.mDatabase.createMemo(date, "HW" + date + ".png", photo, photoType, "THUMB" + date + ".jpg");
	}

	static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static void write(Bitmap b, String path, Bitmap.CompressFormat format) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		b.compress(format, 100, out);
		out.close();
	}

	static void layout(GridView grid) {
		// Plain ints are measure specs with mode bits 0, that is UNSPECIFIED with sizes 480 and
		// 640.
		grid.measure(480, 640);
		grid.layout(0, 0, 480, 640);
	}

	/** KakaoTalk installed: an activity of com.kakao.talk that views kakaolink:// links. */
	static void installKakaoTalk() {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName talk = new ComponentName("com.kakao.talk", "com.kakao.talk.LinkActivity");
		pm.addActivityIfNotPresent(talk);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("kakaolink");
		try {
			pm.addIntentFilterForActivity(talk, filter);
		} catch (Exception e) {
			// The filter call declares a checked exception, which is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
