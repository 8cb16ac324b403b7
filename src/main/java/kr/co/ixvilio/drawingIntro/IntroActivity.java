/*
 * Shows a splash layout chosen by screen width, then half a second later opens MainActivity and
 * finishes itself. onCreate first records the display size in BasicInfo's static fields, which the
 * layout choice here and the paint views' 720-pixel checks read, and a Handler then posts the
 * Runnable that starts the main screen.
 */
package kr.co.ixvilio.drawingIntro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import kr.co.ixvilio.drawingUtil.RecycleUtils;
import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.MainActivity;
import kr.co.ixvilio.drawingtalk_forkakao.R;

public class IntroActivity extends Activity {
	Handler handler;
	Runnable runnable;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getCurrentScreenSize(); // 단말 해상도 정보
		// Widths of 800 pixels or more get intro_800, so a 720-wide screen still gets the plain
		// intro layout.
		if(BasicInfo.screenWidth >= 800) {
			setContentView(R.layout.intro_800);
		} else {
			setContentView(R.layout.intro);
		}
		
		runnable = new Runnable() {
			public void run() {
				// main 화면 이동
				Intent intent = new Intent(IntroActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				IntroActivity.this.startActivity(intent);
				IntroActivity.this.finish();

			}
		};

		handler = new Handler();
		handler.postDelayed(runnable, 500); // 0.5 sec delay
	}

	/**
	 * 단말 스크린 크기 정보 확인 
	 */
	public void getCurrentScreenSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		BasicInfo.screenWidth = displayMetrics.widthPixels;
		BasicInfo.screenHeight = displayMetrics.heightPixels;
	}
	
	public void onDestroy() {
		Log.i("", "IntroActivity onDestroy");
		// Removing the pending Runnable keeps a splash that is destroyed early from still starting
		// MainActivity.
		handler.removeCallbacks(runnable);
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
}
