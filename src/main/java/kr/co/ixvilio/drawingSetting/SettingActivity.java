/*
 * Shows the settings screen, picking one of three layouts from the screen width, and wires five
 * buttons to a help web page, a recommend flow, a store review page, a second activity and a store
 * install page. The shared flag remainChatPlus links these actions to onStop: each deliberate exit
 * sets it, so the static token and chat room title in BasicInfo survive, while any other stop
 * clears them. The help button lays a WebView over the main layout with a spinner that the inner
 * web client cancels when a page finishes. The back key closes that WebView first and finishes the
 * activity only when no page is shown.
 */
package kr.co.ixvilio.drawingSetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.List;

import kr.co.ixvilio.drawingUtil.RecycleUtils;
import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

public class SettingActivity extends Activity{
	
	public static final String LOG_TAG="SettingActivity";
	/**
	 * True only after an in-app action that leaves this screen on purpose; onStop keeps
	 * BasicInfo's token and chat room title only when it is true.
	 */
	boolean remainChatPlus = false;
	/**
	 * Single-entry menu for the install dialog; index 0 is the install choice the dialog handler
	 * checks.
	 */
	String[] basicMenus;
	Button helpBtn, recommendBtn, reviewBtn, ixvilioBtn, myconBtn;
	
	RelativeLayout settingMainView;
	/**
	 * Non-null only while the help page is shown; onKeyDown uses this to choose between closing
	 * the page and finishing.
	 */
	WebView webview;
	ProgressDialog loadingDialog;
	HelpFeatureLayout helpLayout;
	/**
	 * Badge shown while the stored "mycon_info" value is 0, hidden once the download button stores
	 * 1.
	 */
	ImageView newMyconImg;
	
	/**
	 * Writes the display's pixel size into BasicInfo's static fields, which onCreate reads right
	 * after to pick a layout.
	 */
	public void getCurrentScreenSize(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		
		BasicInfo.screenWidth = displayMetrics.widthPixels;
		BasicInfo.screenHeight = displayMetrics.heightPixels;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getCurrentScreenSize();
		
		// Width decides the layout: 800 px or more uses setting_800, under 720 uses setting_480,
		// 720 to 799 uses setting; for example 768 px gives setting.
		if (BasicInfo.screenWidth >= 800){
			setContentView(R.layout.setting_800);
		}
		else if (BasicInfo.screenWidth < 720){
			setContentView(R.layout.setting_480);
		}
		else{
			setContentView(R.layout.setting);
		}
		basicMenus = new String[]{getResources().getString(R.string.install_kakaotalk)};
		
		settingMainView = (RelativeLayout)findViewById(R.id.settingMainView);
		
		helpBtn = (Button)findViewById(R.id.helpBtn);
		recommendBtn = (Button)findViewById(R.id.recommendBtn);
		reviewBtn = (Button)findViewById(R.id.reviewBtn);
		ixvilioBtn = (Button)findViewById(R.id.ixvilioBtn);
		
		myconBtn = (Button)findViewById(R.id.settingMyconBtn);
		newMyconImg = (ImageView)findViewById(R.id.settingMyconNewImg);
		
		SharedPreferences pref = getSharedPreferences("share_env", Context.MODE_PRIVATE);
 		// A missing key reads as 0, so the badge shows until the download button has been pressed
 		// once.
 		int myconFlag = pref.getInt("mycon_info", 0);
 		
 		if (myconFlag == 0){
 			newMyconImg.setVisibility(View.VISIBLE);
 		}
 		else{
 			newMyconImg.setVisibility(View.INVISIBLE);
 		}
 		
		// Must run after the findViewById calls above, since every listener is attached to those
		// button fields.
		setButtonPerformance();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	public void onDestroy(){
		
		FlurryAgent.onEndSession(this);
		
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();

		super.onDestroy();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// For example, pressing Home leaves the flag false, so token and title are cleared;
		// leaving through Review set it true, so they are kept.
		if (BasicInfo.ClientToken != null){
			if (!remainChatPlus){
				BasicInfo.ClientToken = null;
				BasicInfo.ChatRoomTitle = null;
			}
		}
		// Reset after each stop, so a later stop that no button caused clears the token.
		remainChatPlus = false;
		Log.i(LOG_TAG, "SettingActivity onStop");
		return;
	}
	
	public void setButtonPerformance(){
		
		// Builds a new WebView with JavaScript and DOM storage on, shows the spinner, starts the
		// load, then adds the view on top of the main layout.
		helpBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Setting_Help");
					
				remainChatPlus = true;
				webview = new WebView(getApplicationContext());
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setDomStorageEnabled(true);
				webview.getSettings().setUserAgentString("Android");
				webview.setWebViewClient(new AmuseWebViewClient());
				
				// The dialog is created before the load starts so onPageFinished has a showing
				// dialog to cancel.
				startPageLoading();
				try {
					webview.loadUrl("http://studio-site.example/110158292939");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				settingMainView.addView(webview);	
			}
		});
		
		recommendBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without the "com.kakao.talk" package a dialog offers its store page; with it,
				// RESULT_OK and the PATH_SEND extra go back to the starting activity and this one
				// finishes.
				boolean isInstallKakaotalk = existApp("com.kakao.talk");	
				
				if (isInstallKakaotalk == false){
					AlertDialog.Builder altD = new AlertDialog.Builder(SettingActivity.this);
					altD.setTitle(getResources().getString(R.string.need_kakaotalk));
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
							getResources().getString(R.string.cancel_msg), 
							null
					);

					altD.show();
				}
				else{
					FlurryAgent.logEvent("Setting_Recommend");
					
					remainChatPlus = true;
					Intent intent=new Intent();
					intent.putExtra("PATH_SEND", "RecommandToKakaotalk");
					setResult(RESULT_OK,intent);
					finish();
				}
			}
		});
		
		reviewBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Setting_Review");
				
				remainChatPlus = true;
				// Opens this app's store page; if no activity handles the market: URI the
				// exception is only logged.
				Uri marketUri = Uri.parse("market://details?id=kr.co.ixvilio.drawingtalk_forkakao");
				Intent marketIntent = new Intent(Intent.ACTION_VIEW)
				.setData(marketUri);
				
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		
		ixvilioBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Setting_Ixvilio");
				
				remainChatPlus = true;
				Intent intent = new Intent(getApplicationContext(), IxvilioActivity.class);
				// Request code 0; this class does not override onActivityResult, so no result is
				// read here.
				startActivityForResult(intent, 0);
			}
		});	
		
		myconBtn.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Setting_MyconDownload");
				
				// Hides the badge and stores 1 with a synchronous commit so the next onCreate
				// keeps it hidden.
				newMyconImg.setVisibility(View.INVISIBLE);
				
				SharedPreferences pref = getSharedPreferences("share_env", Context.MODE_PRIVATE);
 				SharedPreferences.Editor editor = pref.edit();
 				editor.putInt("mycon_info", 1);
 				editor.commit();
				
				remainChatPlus = true;
				setupApp("kr.co.ixvilio.myconforkakao");
			}
		});
	}
	
	/**
	 * Scans installed packages for an exact package-name match, logging each name; returns true at
	 * the first match and false for an empty list.
	 */
	public boolean existApp(String name){
		List <PackageInfo> appinfo = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		boolean state = false;
		for (int i = 0; i < appinfo.size(); i++) {
			PackageInfo pi = appinfo.get(i);
			String appname = pi.packageName;

			Log.d("== app name ==", appname);
			if(appname.compareTo(name)==0){
				state = true;
				break;
			}
		}

		return state;
	}
	
	/**
	 * Opens the store page for the given package; when starting it throws, a short warning toast
	 * is shown instead.
	 */
	void setupApp(String packageName) {
		
		Uri marketUri = Uri.parse("market://details?id="+packageName);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW)
		.setData(marketUri);
		try{
			startActivity(marketIntent);
		}catch(Exception e){
			Toast.makeText( this, getResources().getString(R.string.install_kakaotalk_warning), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Dismisses and drops any earlier dialog before making a new one, so the field refers to one
	 * spinner at a time.
	 */
	public void startPageLoading(){
		
		if(loadingDialog != null){
			if(loadingDialog.isShowing()){
				loadingDialog.cancel();
			}
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMax(100);
		loadingDialog.setMessage(this.getResources().getString(R.string.page_loading_msg));
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret=true;
		if(event.getAction()==KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
			if(webview != null){
				// Removes and destroys the page view, then clears the field so the next back press
				// finishes the activity.
				webview.loadUrl(null);
				settingMainView.removeView(webview);
				webview.destroy();
				webview = null;
				
				if(loadingDialog.isShowing()){
					loadingDialog.cancel();
				}
			}
			else{
				// Finishing through back sets the flag so onStop keeps the token and title.
				remainChatPlus = true;
				finish();
			}
        }
		else
			ret=super.onKeyDown(keyCode, event);
		
		return ret;
	}
	
	private class AmuseWebViewClient extends WebViewClient {
		/**
		 * Loads each followed link in the same WebView and returns true, so navigation stays
		 * inside this screen.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
			if(loadingDialog.isShowing()){
				loadingDialog.cancel();
			}
		}
	}
	
}
