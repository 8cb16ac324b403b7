/*
 * Shows a contact-and-links screen with four buttons placed at fixed fractions of the screen
 * width. The buttons either open an email chooser or load a page into an initially hidden WebView
 * under a spinner dialog. onCreate records the screen size in the shared BasicInfo before choosing
 * a layout, and the button positions reuse that size once the window has focus. The remainChatPlus
 * flag, set by every button and by a back press that leaves the screen, tells onStop whether to
 * keep or clear the shared BasicInfo token and room title. The back key first closes a visible
 * page before it exits.
 */
package kr.co.ixvilio.drawingSetting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import kr.co.ixvilio.drawingUtil.RecycleUtils;
import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

public class IxvilioActivity extends Activity {
	
	final public static String LOG_TAG = "IxvilioActivity";
	ProgressDialog loadingDialog;
	WebView webview;
	
	boolean remainChatPlus = false;
	boolean isFirstLoading = true;
	
	Button emailBtn,twitterBtn, blogBtn,facebookBtn;
	Button contactBtn;
	
	/**
	 * Writes the full display size into the shared BasicInfo fields. This screen's layout choice
	 * and button positions read them, and so does HelpFeatureLayout's page sizing.
	 */
	public void getCurrentScreenSize(){
		//일단 전체 디바이스 가로를 사이즈를 가져온다.
		DisplayMetrics dm = new DisplayMetrics();  
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		BasicInfo.screenWidth = dm.widthPixels;
		BasicInfo.screenHeight = dm.heightPixels;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getCurrentScreenSize();
		// Widths of 800 and up take the 800 layout, widths below 720 take the 480 layout, and 720
		// through 799 take the default layout.
		if(BasicInfo.screenWidth >= 800){
			setContentView(R.layout.setting_ixvilio_800);
		}
		else if(BasicInfo.screenWidth < 720){
			setContentView(R.layout.setting_ixvilio_480);
		}
		else{
			setContentView(R.layout.setting_ixvilio);
		}	
		
		
		emailBtn = (Button)findViewById(R.id.emailBtn);
		twitterBtn = (Button)findViewById(R.id.twitterBtn);
		blogBtn = (Button)findViewById(R.id.blogBtn);
		facebookBtn = (Button)findViewById(R.id.facebookBtn);

		contactBtn = (Button)findViewById(R.id.mail_contact);
		
		webview = (WebView)findViewById(R.id.amuseWebview);
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setUserAgentString("Android");
		webview.setWebViewClient(new AmuseWebViewClient());
		// Stays hidden until AmuseWebViewClient.onPageFinished reveals it after a load started by
		// a button.
		webview.setVisibility(View.INVISIBLE);
		
		setButtonPerformance();
	}
	
	
	@Override
	protected void onStop(){
		super.onStop();
		// A stop not caused by a button or a back press drops the shared token and room title.
		if(BasicInfo.ClientToken != null ){
			if(remainChatPlus == false){
				BasicInfo.ClientToken = null;
				BasicInfo.ChatRoomTitle = null;
			}
		}	
		// Reset after each stop, so a later stop that no button caused clears the token.
		remainChatPlus = false;
		Log.i(LOG_TAG, "IxvilioActivity onStop");
	}
	@Override
	public void onDestroy() {
		Log.i(LOG_TAG, "IxvilioActivity onDestroy");
		// Passes the whole view tree to RecycleUtils.recursiveRecycle before the activity is torn
		// down.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	/**
	 * Button widths are known only after layout, so the positions are computed here rather than in
	 * onCreate; this reruns on every focus change.
	 */
	@Override 
	public void onWindowFocusChanged(boolean hasFocus) {    
		super.onWindowFocusChanged(hasFocus);
		setMainLayout();
	}
	
	private void setMainLayout(){
		RelativeLayout.LayoutParams buttonParams;
		//email
		int emailBtnWidth= emailBtn.getWidth();
		// Centres the four buttons at 1/8, 3/8, 5/8 and 7/8 of the width, each offset by half of
		// emailBtn's width. With width 480 and an 80-pixel button, the left margins are 20, 140,
		// 260 and 380.
		int emailLeftPos= (BasicInfo.screenWidth*1/8)-(emailBtnWidth/2);
		buttonParams = (RelativeLayout.LayoutParams) emailBtn.getLayoutParams();
		buttonParams.leftMargin = emailLeftPos;
		emailBtn.setLayoutParams(buttonParams);
		//twitter
		int twitterLeftPos= (BasicInfo.screenWidth*3/8)-(emailBtnWidth/2);
		buttonParams = (RelativeLayout.LayoutParams) twitterBtn.getLayoutParams();
		buttonParams.leftMargin = twitterLeftPos;
		twitterBtn.setLayoutParams(buttonParams);
		//facebook
		int facebookLeftPos= (BasicInfo.screenWidth*5/8)-(emailBtnWidth/2);
		buttonParams = (RelativeLayout.LayoutParams) facebookBtn.getLayoutParams();
		buttonParams.leftMargin = facebookLeftPos;
		facebookBtn.setLayoutParams(buttonParams);	
		//blogBtn
		int blogLeftPos= (BasicInfo.screenWidth*7/8)-(emailBtnWidth/2);
		buttonParams = (RelativeLayout.LayoutParams) blogBtn.getLayoutParams();
		buttonParams.leftMargin =blogLeftPos;
		blogBtn.setLayoutParams(buttonParams);
	}
	
	public void setButtonPerformance(){
		emailBtn.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the stop that the chooser causes as intended, so onStop keeps the shared
				// token.
				remainChatPlus = true;
			//Send Email	
				String appVersion = null;
				String sdkVersion = "";
				String phoneModel= "";
				
				sdkVersion = Build.VERSION.RELEASE;
				phoneModel= Build.MODEL;
				// If the version lookup fails, appVersion stays null and the body shows "null" in
				// its place.
				try {
					appVersion = appVersionInfo();
				} catch (PackageManager.NameNotFoundException e) {					
					e.printStackTrace();
				}
				String qnaTitle = getResources().getString(R.string.ixvilio_qnatitle);
				String qnaText = getResources().getString(R.string.ixvilio_qnatext);
				String qnaMenu = getResources().getString(R.string.ixvilio_qnamenu);
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
				emailIntent.setType("text/plain");  
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"help@app-support.example"}); 	 
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, qnaTitle);
				// The body starts with the app version, OS release and device model, then the
				// localized question text.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
						"\n# APP Ver : "+appVersion+
						"\n# SDK Ver : "+sdkVersion+
						"\n# Model : "+phoneModel+"\n\n"+qnaText);
				startActivity(Intent.createChooser(emailIntent,qnaMenu));
			}
		});
		contactBtn.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the email button, but the body carries only the app version before
				// the partner text.
				remainChatPlus = true;
			//Send Email
				
				String appVersion2 = null;

				try {
					appVersion2 = appVersionInfo();
				} catch (PackageManager.NameNotFoundException e) {					
					e.printStackTrace();
				}
				String partner_Title = getResources().getString(R.string.ixvilio_partner_title);
				String partner_Text = getResources().getString(R.string.ixvilio_partner_text);
				String partner_Menu = getResources().getString(R.string.ixvilio_partner_menu);
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
				emailIntent.setType("text/plain");  
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"help@app-support.example"}); 	 
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, partner_Title);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
						"\n# APP Ver : "+appVersion2+
						"\n\n"+partner_Text);
				startActivity(Intent.createChooser(emailIntent,partner_Menu));
				
			}
		});

		twitterBtn.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each link button shows the spinner before loading so that onPageFinished finds a
				// dialog to close; the page then opens inside this screen's WebView.
				remainChatPlus = true;
			//Get Twitter
				startPageLoading();
				String twitter_address = getResources().getString(R.string.twitter_address);
				try{
					webview.loadUrl(twitter_address);
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
		facebookBtn.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remainChatPlus = true;
			//Get Facebook
				startPageLoading();
				try{
					webview.loadUrl("http://m.facebook.com/examplecompany");
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
		blogBtn.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remainChatPlus = true;
			//Get Blog
				startPageLoading();
				try{
					webview.loadUrl("http://www.company-home.example");
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
	}
	public String appVersionInfo() throws PackageManager.NameNotFoundException{		
		String strVersion=null;
		
		PackageInfo pInfo = getPackageManager().getPackageInfo( getPackageName(), 0);
			
		strVersion=pInfo.versionName;
		
		return strVersion;
	}
	/**
	 * Closes any earlier spinner before creating a new one, so at most one loading dialog is
	 * referenced at a time.
	 */
	public void startPageLoading(){
		if(loadingDialog != null)
		{
			if(loadingDialog.isShowing()) 
				loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		String msg =  getResources().getString(R.string.page_loading_msg);
		loadingDialog=new ProgressDialog(this);
		loadingDialog.setMax(100);
		loadingDialog.setMessage(msg);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// A cancelable dialog can be dismissed by the user; onPageFinished then leaves the WebView
		// hidden, because it reveals the WebView only while the dialog shows.
		loadingDialog.setCancelable(true);
		loadingDialog.show();		
	}
	//Mobile WebView
	
	private class AmuseWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlString){
			// Returning true after loading the URL here keeps followed links inside this WebView.
			view.loadUrl(urlString);
			return true;
		}
		
		public void onPageFinished(WebView view, String url){

			super.onPageFinished(view, url);
			// Relies on startPageLoading having created the dialog before any load began.
			if(loadingDialog.isShowing()){
				loadingDialog.cancel();
				webview.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean RetValue =true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back with a page open hides the WebView and cancels the spinner, but stays on
				// this screen.
				if(webview.getVisibility()==View.VISIBLE){
					webview.goBack();
					webview.loadUrl(null);
					webview.setVisibility(View.INVISIBLE);
					if(loadingDialog.isShowing()){
						loadingDialog.cancel();
					}
				}
				else{
					// Setting the flag before finish lets onStop keep the shared token when the
					// user leaves by back.
					remainChatPlus = true;
					finish();
					RetValue = super.onKeyDown(keyCode, event);
				}
			}
			else
				RetValue = super.onKeyDown(keyCode, event);
		}
		else
			RetValue = super.onKeyDown(keyCode, event);
		
		return RetValue;
	}
}
