/*
 * Shows the free ink screen: a close button, a hidden offer button, a button opening the
 * TnkSession ad list and a daily event button. The event button first calls calcMemoDate, which
 * records today's date and adds points once per calendar day; only on that first tap does the
 * recommend flow run, which needs the "com.kakao.talk" package and otherwise offers its store
 * page. Like the settings screen, every deliberate exit sets remainChatPlus so onStop keeps the
 * static token and chat room title in BasicInfo, and any other stop clears them.
 */
package kr.co.ixvilio.drawingShop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.tnkfactory.ad.TnkSession;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.ixvilio.drawingUtil.RecycleUtils;
import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

public class FreeInkChargeActivity extends Activity {
	
	public static final String LOG_TAG="FreeCornChargeActivity";
	
	/**
	 * moveAdpopcornShop is made invisible in onCreate and its handler only logs an event.
	 */
	Button closeBtn, moveAdpopcornShop, moveTapjoyShop, freeEventBtn;
	
	/**
	 * Single-entry menu; index 0 is the install choice checked in eventToRecommendMycon.
	 */
	final String[] basicMenus = new String[]{"카카오톡 설치하기"};
	boolean remainChatPlus = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Takes the pixel size from the resources' display metrics rather than the window manager.
		BasicInfo.screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		BasicInfo.screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		
		setContentView(R.layout.free_charge);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		closeBtn = (Button)findViewById(R.id.freeCloseBtn);
		moveAdpopcornShop = (Button)findViewById(R.id.freeAdpopcornBtn);
		// Invisible views get no taps, so this button's listener is never reached from the screen.
		moveAdpopcornShop.setVisibility(View.INVISIBLE);
		moveTapjoyShop = (Button)findViewById(R.id.freeTapjoyBtn);
		freeEventBtn = (Button)findViewById(R.id.freeEventBtn);
		
		setButtonPerformance();
	}
	
	public void setButtonPerformance(){
		
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with an empty intent, the same result the back key gives.
				remainChatPlus = true;
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();	
			}
		});

		moveAdpopcornShop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Free_AdPopCorn");
				
			}
		});
		
		moveTapjoyShop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Free_Tapjoy");
				
				// Opens the ad library's list screen with the given title.
				TnkSession.showAdList(FreeInkChargeActivity.this, "TNK 잉크 충전소");
			}
		});
		
		freeEventBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// calcMemoDate both checks and records the day, so a second tap on the same day
				// returns false and shows the toast.
				boolean check = calcMemoDate();
				if(check){
					FlurryAgent.logEvent("Free_Recommend_Friend");
					
					eventToRecommendMycon();
				}
				else{
					Toast.makeText(FreeInkChargeActivity.this, "하루 한번만 참여가 가능해요. 오늘은 이미 완료하셨으니 내일 다시 참여해주세요.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Builds today's date as yyyyMMdd, e.g. 5 March 2024 gives "20240305", and adds 5 points to
	 * the stored total only if the saved event date differs. Returns whether the points were added.
	 */
	public boolean calcMemoDate(){
		Date curDate = new Date(System.currentTimeMillis());
		Calendar curCalendar = Calendar.getInstance();
		curCalendar.setTime(curDate);
		
		int year = curCalendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
		int monthOfYear = curCalendar.get(Calendar.MONTH) + 1;
		int dayOfMonth = curCalendar.get(Calendar.DAY_OF_MONTH);
	
		String curYearStr = String.valueOf(year);
		String curMonthStr = String.valueOf(monthOfYear);
		String curDayStr = String.valueOf(dayOfMonth);
		
		// Zero-padding keeps every date at eight digits, so equal days always give equal strings.
		if(curMonthStr.length() < 2)
			curMonthStr = "0" + curMonthStr;
		if(curDayStr.length() < 2)
			curDayStr = "0" + curDayStr;
		
		String currentDate = curYearStr + curMonthStr + curDayStr;
		Log.i(LOG_TAG,"Create Date : " + currentDate);
		
		// Preference file and key names come from string resources, not literals.
		String eventPref = this.getResources().getString(R.string.ePref);
		String eventFlag = this.getResources().getString(R.string.eFlag);
		
		SharedPreferences pref = this.getSharedPreferences(eventPref, MODE_PRIVATE);
		String lastEventDate = pref.getString(eventFlag, "");
		
		// Grant the daily bonus only once per calendar day
		if(!lastEventDate.contentEquals(currentDate)){
			String pointPref = this.getResources().getString(R.string.pPref);
			String pointFlag = this.getResources().getString(R.string.pFlag);
			
			SharedPreferences ppref = this.getSharedPreferences(pointPref, MODE_PRIVATE);
			// A missing total reads as 0; for example a stored 12 becomes 17.
			int point = ppref.getInt(pointFlag, 0);
			
			point += 5;
			SharedPreferences.Editor pEditor = ppref.edit();
			pEditor.putInt(pointFlag, point);
			pEditor.commit();
		}
		
		// The date is written on every call, including the calls that grant nothing.
		SharedPreferences.Editor pEditor = pref.edit();
		pEditor.putString(eventFlag, currentDate);
		pEditor.commit();
		
		// Compares with the value read before the write above, so it matches whether points were
		// granted.
		return !lastEventDate.contentEquals(currentDate);
	}
	
	public boolean existApp(String name){
		List <PackageInfo> appinfo = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		
		boolean state = false;
		for(int i=0; i<appinfo.size(); i++){
			PackageInfo pi = appinfo.get(i);
			String appname = pi.packageName;
			
			Log.d("== app name ==", appname);
			if(appname.compareTo(name) == 0){
				state = true;
				break;
			}
		}
		return state;
	}

	void setupApp(String packageName){

		Uri marketUri = Uri.parse("market://details?id="+packageName);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW)
		.setData(marketUri);
		try{
			startActivity(marketIntent);
		}
		catch(Exception e){
			String message = this.getResources().getString(R.string.install_kakaotalk_warning);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
    }
	
	/**
	 * Sets the flag first so both paths, the store page or finishing with a result, keep the token
	 * in onStop.
	 */
	public void eventToRecommendMycon(){
		remainChatPlus = true;
		boolean isInstallKakaotalk = existApp("com.kakao.talk");	
		
		if (isInstallKakaotalk == false){
			AlertDialog.Builder altD = new AlertDialog.Builder(FreeInkChargeActivity.this);
			altD.setTitle("카카오톡이 설치되어 있어야 합니다.");
			altD.setIcon(R.drawable.icon);
			altD.setItems(basicMenus, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == 0 ) {
						setupApp("com.kakao.talk");
					}
				}
			});
			
			altD.setNegativeButton(
					"취소", 
					null
			);

			altD.show();
		}
		else{
			// Returns RESULT_OK with PATH_SEND set to "RecommandToKakaotalk" to the starting
			// activity and finishes.
			Intent intent=new Intent();
			intent.putExtra("PATH_SEND", "RecommandToKakaotalk");
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	
	@Override
	public void onDestroy(){
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		FlurryAgent.onEndSession(this);
		Log.i("", "FreeCornChargeActivity onDestroy");
		super.onDestroy();
		return;
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		Log.i("", "FreeCornChargeActivity onStop");
		if (BasicInfo.ClientToken != null){
			if (!remainChatPlus){
				BasicInfo.ClientToken = null;
				BasicInfo.ChatRoomTitle = null;
			}
		}
		// The flag is reset after each stop, so every later exit must set it again.
		remainChatPlus = false;
		return;
	}
	
	/**
	 * Back finishes with RESULT_OK like the close button and is consumed; other keys go to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret=true;
		if(event.getAction()==KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			remainChatPlus = true;
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
        }
		else
			ret=super.onKeyDown(keyCode, event);
		
		return ret;
	}
}
