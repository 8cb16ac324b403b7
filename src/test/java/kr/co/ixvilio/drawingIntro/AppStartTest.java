package kr.co.ixvilio.drawingIntro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import kr.co.ixvilio.drawingtalk_forkakao.MainActivity;
import kr.co.ixvilio.drawingtalk_forkakao.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as a launcher does it: the MAIN/LAUNCHER activity of the manifest, its 500 ms
 * intro, then the screen it opens. Saves a picture of that screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherStartsIntroThenMemoList() throws Exception {
		// The launcher entry is looked up from the manifest instead of naming IntroActivity, so a
		// change to that entry is caught here.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		assertEquals(1, found.size());
		launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		Class<? extends Activity> introClass = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		assertEquals(IntroActivity.class, introClass);

		Activity intro = Robolectric.buildActivity(introClass, launcher).setup().get();
		// The intro moves on after 500 ms on the main looper. Idling that long runs its delayed
		// start.
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertTrue(intro.isFinishing());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// The intent the intro started is used as is, so MainActivity gets the same extras.
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		assertEquals(View.VISIBLE, grid.getVisibility());
		System.out.println("Screen up: " + main.getClass().getName());

		View root = main.getWindow().getDecorView();
		// The decor view's size after setup sets the picture size. Native graphics make the draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path: the target directory must exist under the working directory, or
		// FileOutputStream throws.
		File out = new File("target/start.png");
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Picture: " + out.getAbsolutePath());
	}
}
