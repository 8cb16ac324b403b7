/*
 * Main screen of a drawing memo app. It lists saved memos from MemoDBAdapter in a grid, opens
 * PActivity to add or edit a memo, and offers share and delete modes in which the user selects
 * memos and then either exports them as composited PNGs into a gallery folder or deletes them
 * along with their files. When a KakaoTalk chatting-plus intent starts it, the client token and
 * chat room title go into static BasicInfo fields, the painter opens at once, and its result image
 * is sent back to the chat through KakaoLink. The flags shareMode, deleteMode and selectMode are
 * shared by the button handlers, viewMemo, hideSlidingBar and changeMemoStates. onStart fills the
 * grid and onStop empties it, while remainChatPlus decides in onStop whether the chat token
 * survives.
 */
package kr.co.ixvilio.drawingtalk_forkakao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applift.playads.PlayAds;
import com.flurry.android.FlurryAgent;
import com.kakao.api.ChattingPlusHelper;
import com.kakao.api.KakaoLink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import kr.co.ixvilio.drawingDB.MemoDBAdapter;
import kr.co.ixvilio.drawingPaint.PActivity;
import kr.co.ixvilio.drawingSetting.SettingActivity;
import kr.co.ixvilio.drawingShop.ShopActivity;

/**
 * Screen and window sizes, folder paths and the chat session live in static BasicInfo fields, so
 * other activities can read what this one writes.
 */
public class MainActivity extends Activity {

	static public final String LOG_TAG = "MainActivity";
	/**
	 * Shared database handle; openDatabase closes any handle left from an earlier creation before
	 * it opens a new one.
	 */
	static public MemoDBAdapter mDatabase = null;

	//MEMO Adapter
	MemoListAdapter adtMemo;	
	/**
	 * Grid that displays adtMemo; tapping an item goes through viewMemo.
	 */
	GridView mainGridView;
	/**
	 * Background bitmap that onStart decodes and onStop recycles, so it exists only while the
	 * screen is visible.
	 */
	Bitmap mainBGBitmap;
	
	//Activity Mode
	boolean selectMode = false;
	/**
	 * While selectMode is true, grid taps toggle an item's selection instead of opening the
	 * editor.
	 */
	boolean shareMode = false;	
	/**
	 * shareMode and deleteMode are never both true, because each button handler clears the other
	 * flag when it turns its own on.
	 */
	boolean deleteMode = false;	
	/**
	 * Set to true before this activity launches one of its own screens so that onStop keeps the
	 * chat token; onActivityResult sets it back to false.
	 */
	boolean remainChatPlus = false;	

 	RelativeLayout selectBarLayout;
 	Button selectAllBtn, deselectAllBtn;	
 	
 	Button addBtn, backToKakaoBtn;
 	Button shopBtn, shareBtn, settingBtn, deleteBtn;
 	Button cancelStateBtn, saveStateBtn;	 
 	ImageView newImg;	
 	
	RelativeLayout slidingBar;
	TextView slidingMsg;
	ProgressDialog saveDialog;

	RelativeLayout mainNoticeLayout;
	Button blackBGButton;
	NoticeView noticeView;
	EventView eventView;
	
	Button mainAppliftBtn;
	ImageView mainAdNewImg;
	
	/**
	 * Saved in the instance bundle so the notice or event popup appears only on the first creation
	 * and not again after recreation, for example on rotation.
	 */
	boolean isFirstLoading = true;	
	/**
	 * Bundle key used for isFirstLoading in both onSaveInstanceState and onCreate.
	 */
	String FIRST_LOADING = "first_Loading";	
	
	@Override
	public void onSaveInstanceState (Bundle savedInstanceState){
		// The flag is written before super so it goes into the same bundle that onCreate later
		// reads.
		savedInstanceState.putBoolean(FIRST_LOADING, isFirstLoading);
	 	super.onSaveInstanceState(savedInstanceState);
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key defaults to true, so a bundle without the flag still shows the notice.
		if (savedInstanceState != null) isFirstLoading = savedInstanceState.getBoolean(FIRST_LOADING, true);

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");	
		
		// The width must be known before the layout is chosen: 800 or more selects main_800, below
		// 720 selects main_480, and 720 to 799 selects main. For example, a width of 768 falls to
		// main.
		getCurrentScreenSize();
	    
	    if (BasicInfo.screenWidth >= 800) {
	    	setContentView(R.layout.main_800);
	    }
	    else if (BasicInfo.screenWidth < 720) {
	    	setContentView(R.layout.main_480);
	    }	
	    else {
	    	setContentView(R.layout.main);
	    }

	    // Folder paths are set up before the database opens and before any memo files are touched.
	    setImageAndDataFolder();		
		blackBGButton = (Button)findViewById(R.id.mainBlackBGBtn);
		mainNoticeLayout = (RelativeLayout)findViewById(R.id.mainNoticeLayout);
		
		slidingBar = (RelativeLayout)findViewById(R.id.slideTopBarLayout);
		slidingMsg = (TextView)findViewById(R.id.topBarMessage);
		
    	cancelStateBtn = (Button)findViewById(R.id.cancelStateBtn);
    	saveStateBtn = (Button)findViewById(R.id.saveStateBtn);	    	
    	
    	selectBarLayout = (RelativeLayout)findViewById(R.id.selectBarLayout);
    	selectAllBtn = (Button)findViewById(R.id.selectAllBtn);
    	deselectAllBtn = (Button)findViewById(R.id.deselectAllBtn);
    	
		addBtn = (Button)findViewById(R.id.mainAddBtn);	
		backToKakaoBtn = (Button)findViewById(R.id.backToKakaoBtn);	
		
		mainAppliftBtn = (Button)findViewById(R.id.mainAppliftBtn);
		mainAdNewImg = (ImageView)findViewById(R.id.mainAdNewImg);		
		
		shopBtn = (Button)findViewById(R.id.bottomShopBtn);				
		shareBtn = (Button)findViewById(R.id.bottomShareBtn);				
		settingBtn = (Button)findViewById(R.id.bottomSettingBtn);		
		deleteBtn = (Button)findViewById(R.id.bottomDeleteBtn);		
		newImg = (ImageView)findViewById(R.id.bottomShopNewImg);
		
		mainGridView = (GridView)findViewById(R.id.gridView);
		// The adapter holds MemoListItem objects and is filled by loadMemoListData.
		adtMemo = new MemoListAdapter(getApplicationContext());
		mainGridView.setAdapter(adtMemo);

		mainGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// viewMemo decides by selectMode whether to open the editor or toggle selection.
				viewMemo(position);
			}
		});
		
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				FlurryAgent.logEvent("Add_Memo");
				
				// Keeps the chat token alive across onStop while PActivity is in front.
				remainChatPlus = true;	
				Intent intent = new Intent(getApplicationContext(), PActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("MEMO_INPUT_MODE", "MODE_ADD");				
				// This request code routes the result to the send branch in onActivityResult.
				startActivityForResult(intent, BasicInfo.REQ_CHATTING_ACTIVITY);
			}
		});
		
		mainAppliftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				remainChatPlus = true;
				// showAppLiftView starts the ad screen; the flag keeps the chat session across it.
				showAppLiftView();
			}
		});
		
		backToKakaoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				backToKakaotalk();
			}
		});		
		
		shopBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				remainChatPlus = true;				
				// Any active share or delete selection is closed before leaving, so the bars and
				// checkboxes are reset on return.
				if( shareMode || deleteMode ) hideSlidingBar();			
				Intent intent = new Intent(getApplicationContext(), ShopActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The extra "Pen" is passed to ShopActivity as both key and value; the shop screen
				// reads it.
				intent.putExtra("Pen", "Pen");
				startActivityForResult(intent, BasicInfo.REQ_PURCHASE_REQUEST);
			}
		});
		
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				// Pressing share again while share mode is on leaves selection mode entirely and
				// clears checkboxes.
				if( shareMode == true )
				{
					shareMode = false;
					selectMode = false;
					if (BasicInfo.screenWidth >= 800) {
						shareBtn.setBackgroundResource(R.drawable.talk_main_bottombar_share_d_800);
					}else {
						shareBtn.setBackgroundResource(R.drawable.talk_main_bottombar_share_d);
					}
					
					slidingBar.setVisibility(View.INVISIBLE);			
					selectBarLayout.setVisibility(View.INVISIBLE);
					changeDrawingMemoCheckable(false);
				}else {
					// Entering share mode turns delete mode off and resets the delete button
					// image, so only one mode button looks pressed.
					deleteMode = false;
					shareMode = true;	
					if (BasicInfo.screenWidth >= 800) {
						shareBtn.setBackgroundResource(R.drawable.talk_main_bottombar_share_p_800);
						deleteBtn.setBackgroundResource(R.drawable.talk_main_bottombar_delete_d_800);
					}else {
						shareBtn.setBackgroundResource(R.drawable.talk_main_bottombar_share_p);
						deleteBtn.setBackgroundResource(R.drawable.talk_main_bottombar_delete_d);		
					}
					
					String msg = getResources().getString(R.string.send_gallery);
					slidingMsg.setText(msg);
					
					// An already visible bar means delete mode was on, so selectMode is already
					// true and only the checkboxes need resetting.
					if( slidingBar.getVisibility() == View.INVISIBLE ) 
					{
						selectMode = true;
						slidingBar.setVisibility(View.VISIBLE);			
						selectBarLayout.setVisibility(View.VISIBLE);	
						changeDrawingMemoCheckable(true);
					}
					else changeDrawingMemoCheckable(true);				
				}	
			}
		});
		
		settingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				remainChatPlus = true;				
				// Same reset as the shop button before the settings screen opens.
				if( shareMode || deleteMode ) hideSlidingBar();				
				
				Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, BasicInfo.REQ_SETTING_ACTIVITY);
			}
		});
		
		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				// Mirrors the share handler: a second press exits selection, and the first press
				// switches from share to delete.
				if( deleteMode == true )
				{
					deleteMode = false;
					selectMode = false;		
					if (BasicInfo.screenWidth >= 800) {
						deleteBtn.setBackgroundResource(R.drawable.talk_main_bottombar_delete_d_800);
					}else {
						deleteBtn.setBackgroundResource(R.drawable.talk_main_bottombar_delete_d);
					}
					slidingBar.setVisibility(View.INVISIBLE);			
					selectBarLayout.setVisibility(View.INVISIBLE);
					changeDrawingMemoCheckable(false);
				}else {
					
					// Delete mode takes over from share mode, whose button image is reset below.
					deleteMode = true;
					shareMode = false;
					
					if (BasicInfo.screenWidth >= 800) {
						shareBtn.setBackgroundResource(R.drawable.talk_main_bottombar_share_d_800);
						deleteBtn.setBackgroundResource(R.drawable.talk_main_bottombar_delete_p_800);
					}
					else {
						shareBtn.setBackgroundResource(R.drawable.talk_main_bottombar_share_d);
						deleteBtn.setBackgroundResource(R.drawable.talk_main_bottombar_delete_p);		
					}
						
					String msg = getResources().getString(R.string.delete_memo);
					slidingMsg.setText(msg);
					
					// As in share mode, a visible bar means the other mode was active and only the
					// checkboxes are reset.
					if( slidingBar.getVisibility() == View.INVISIBLE ) 
					{
						selectMode = true;
						slidingBar.setVisibility(View.VISIBLE);			
						selectBarLayout.setVisibility(View.VISIBLE);		
						changeDrawingMemoCheckable(true);
					}
					else changeDrawingMemoCheckable(true);				
				}
			}
		});	
		
		cancelStateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				hideSlidingBar();
			}
		});		
		
		saveStateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				// changeMemoStates reads shareMode and deleteMode, so it must run before the flags
				// are cleared below. Checkboxes are cleared inside it for delete and in the export
				// task's onPostExecute for share.
				changeMemoStates();
				
				shareMode = false;
				deleteMode = false;
				selectMode = false;
				
				if (BasicInfo.screenWidth >= 800) {
					shareBtn.setBackgroundResource(R.drawable.talk_main_bottombar_share_d_800);
					deleteBtn.setBackgroundResource(R.drawable.talk_main_bottombar_delete_d_800);
				}
				else {
					shareBtn.setBackgroundResource(R.drawable.talk_main_bottombar_share_d);
					deleteBtn.setBackgroundResource(R.drawable.talk_main_bottombar_delete_d);				
				}				
					
				slidingBar.setVisibility(View.INVISIBLE);			
				selectBarLayout.setVisibility(View.INVISIBLE);
			}
		});	
		
		selectAllBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				// Marks every item selected without changing whether it shows a checkbox.
				int count = adtMemo.getCount();
				for (int i = 0; i < count; i++) {
					MemoListItem item = (MemoListItem) adtMemo.getItem(i);
					item.setMemoSelectable(true);
				}
				adtMemo.notifyDataSetChanged();
			}
		});
		
		deselectAllBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				// Clears the selection on every item.
				int count = adtMemo.getCount();
				for (int i = 0; i < count; i++) {
					MemoListItem item = (MemoListItem) adtMemo.getItem(i);
					item.setMemoSelectable(false);
				}
				adtMemo.notifyDataSetChanged();
			}
		});			

		// 디비 오픈
		openDatabase();
		// Shows a notice popup when the launch intent carries NOTIFICATION_MESSAGE; the returned
		// string is ignored here.
		getNotificationMessage();
		
		SharedPreferences pref = getSharedPreferences( "share_env" , 0 );
		// On a first run "InitPoint" is absent and reads 0, so drawingtalkInitPoint grants the
		// starting points once and writes 1.
		int firstOpenAppPoint = pref.getInt("InitPoint", 0);
		if( firstOpenAppPoint == 0 ) 
		{
			drawingtalkInitPoint();
		}		
		
		// Clears any token left in the static fields by an earlier run before the new intent is
		// read.
		BasicInfo.ClientToken = null;
		BasicInfo.ChatRoomTitle = null;					

		// The scheme is "kakao" followed by the client id from resources.
		BasicInfo.CLIENT_SCHEME = "kakao" + getResources().getString(R.string.kakao_clientid);

		// ChattingPlusHelper extracts the token and room title from the launching intent; both
		// stay null for a normal launch.
		ChattingPlusHelper helper = new ChattingPlusHelper(getIntent());
		BasicInfo.ClientToken = helper.get(ChattingPlusHelper.Key.CLIENT_TOKEN);
		BasicInfo.ChatRoomTitle = helper.get(ChattingPlusHelper.Key.CHATROOM_TITLE);

		// A chat launch skips the memo list and notices and opens the painter straight away; its
		// result returns to the REQ_CHATTING_ACTIVITY branch.
		if (BasicInfo.ClientToken != null) {
			try{
				FlurryAgent.logEvent("Enter_FromChatPlus");
				
				remainChatPlus = true;
				
				String msg = getResources().getString(R.string.chatroom);
				Toast.makeText(getApplicationContext(), msg + " : "+BasicInfo.ChatRoomTitle, Toast.LENGTH_LONG).show();
				
				Intent intent = new Intent(getApplicationContext(), PActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("MEMO_INPUT_MODE", "MODE_ADD");				
				startActivityForResult(intent, BasicInfo.REQ_CHATTING_ACTIVITY);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		else {
			BasicInfo.ClientToken = null;
			BasicInfo.ChatRoomTitle = null;			
			// A normal launch fills the grid here; onStart loads it again whenever the screen
			// becomes visible.
			loadMemoListData();
			
			// The popup is considered only on the first creation; the flag flips at once so a
			// recreated activity skips it.
			if( isFirstLoading ) 
			{
				isFirstLoading = false;			
				// When nothing is stored the default "version" is compared, so a fresh install
				// shows the popup unless the constant equals that default.
				String noticeVersion = pref.getString("notice_info", "version");
				
				// The popup appears only while the stored notice version differs from
				// BasicInfo.NOTICE_VERSION_INFO.
				if( !noticeVersion.contentEquals(BasicInfo.NOTICE_VERSION_INFO) )
				{
					// When the notice and event version constants match, the event view is shown;
					// otherwise the plain notice view is shown.
					if( BasicInfo.NOTICE_VERSION_INFO.contentEquals(BasicInfo.EVENT_VERSION_INFO) )
					{
						eventView = new EventView(getApplicationContext());
						mainNoticeLayout.addView( eventView );
						
						// The listener is a static field on EventView, so each close path sets it
						// back to null to drop its reference to this activity.
						EventView.mListener = new OnEventViewListener() {
							
							@Override
							public void onClickMoveDetail() {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://event-site.example/notice"))); 
						
							}
							
							@Override
							public void onClickDont() {
								// Storing the current notice version makes the check above fail on
								// later launches, so the event stops appearing.
								SharedPreferences pref = getSharedPreferences( "share_env" , 0 );
								SharedPreferences.Editor editor = pref.edit();
								editor.putString("notice_info", BasicInfo.NOTICE_VERSION_INFO);
								editor.commit();
								
								blackBGButton.setVisibility(View.INVISIBLE);
								mainNoticeLayout.removeAllViews();
								EventView.mListener = null;
								eventView = null;							
							}
							
							@Override
							public void onClickClose() {
								// Closing without storing the version means the event appears
								// again on the next fresh launch.
								blackBGButton.setVisibility(View.INVISIBLE);
								mainNoticeLayout.removeAllViews();
								EventView.mListener = null;
								eventView = null;							
							}
						};
					}
					else
					{
						// For the plain notice, the version is stored as soon as it is shown, so
						// it appears once per version.
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("notice_info", BasicInfo.NOTICE_VERSION_INFO);
						editor.commit();
						
						noticeView = new NoticeView(getApplicationContext());
						mainNoticeLayout.addView( noticeView );
						
						NoticeView.mListener = new OnNoticeViewListener() {
							
							@Override
							public void onClickStore() {
								Intent intent = new Intent( getApplicationContext() , ShopActivity.class );
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("Pen", "Pen");
								startActivityForResult( intent , BasicInfo.REQ_PURCHASE_REQUEST );							
							}
							
							@Override
							public void onClickClose() {
								blackBGButton.setVisibility(View.INVISIBLE);
								mainNoticeLayout.removeAllViews();
								NoticeView.mListener = null;
								noticeView = null;							
							}
						};					
					}
					
					// The dimmed background sits under whichever view was added.
					blackBGButton.setVisibility(View.VISIBLE);				
					
					// Tapping the dimmed background closes the notice or the event and clears its
					// listener and field.
					blackBGButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mainNoticeLayout.removeAllViews();
							blackBGButton.setVisibility(View.INVISIBLE);
							
							NoticeView.mListener = null;
							noticeView = null;					
							EventView.mListener = null;
							eventView = null;
						}
					});				
				
				}
			}		
		}		
	}

	@Override   
	protected void onNewIntent (Intent intent){
		super.onNewIntent (intent);
		
		// Replaces the stored intent so that getNotificationMessage and ChattingPlusHelper read
		// the new one instead of the launch intent.
		setIntent(intent);
		
		Log.i(LOG_TAG, "onNewIntent"); 
		String notiMessage = getNotificationMessage();
		
		// Chat handling runs only when no popup was shown. A message carrying none of the three
		// tags returns null, so it falls through to this path as if no message had come.
		if( notiMessage == null ) 
		{
			BasicInfo.CLIENT_SCHEME = "kakao" + getResources().getString(R.string.kakao_clientid);

			// Reads the token from the intent just set; a new intent without chat data yields null
			// and reloads the list.
			ChattingPlusHelper helper = new ChattingPlusHelper(getIntent());
			BasicInfo.ClientToken = helper.get(ChattingPlusHelper.Key.CLIENT_TOKEN);
			BasicInfo.ChatRoomTitle = helper.get(ChattingPlusHelper.Key.CHATROOM_TITLE);

			if (BasicInfo.ClientToken != null) {
				try{
					FlurryAgent.logEvent("Enter_FromChatPlus");
					
					// Keeps the token across the onStop caused by opening the painter.
					remainChatPlus = true;
					
					String msg = getResources().getString(R.string.chatroom);
					Toast.makeText(getApplicationContext(),  msg + " : "+BasicInfo.ChatRoomTitle, Toast.LENGTH_LONG).show();
					
					Intent newIntent = new Intent(getApplicationContext(), PActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					newIntent.putExtra("MEMO_INPUT_MODE", "MODE_ADD");				
					startActivityForResult(newIntent, BasicInfo.REQ_CHATTING_ACTIVITY);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			else {
				BasicInfo.ClientToken = null;
				BasicInfo.ChatRoomTitle = null;
				loadMemoListData();
			}
		}		
	}

	
	@Override
	public void onWindowFocusChanged (boolean hasFocus){		 
		super.onWindowFocusChanged(hasFocus);
		
		// Runs on every focus change, so the shop badge updates after returning from the shop.
		SharedPreferences pref = getSharedPreferences( "share_env" , 0 );
		String shopVersion = pref.getString("shop_version_info", "version");
		
		// The badge is hidden only when the stored shop version equals
		// BasicInfo.SHOP_VERSION_INFO; when nothing is stored, the default "version" is compared.
		if( shopVersion.contentEquals(BasicInfo.SHOP_VERSION_INFO) ) newImg.setVisibility(View.INVISIBLE);
		else newImg.setVisibility(View.VISIBLE);
	}

	/**
	 * Writes the first-run marker to "share_env" and then 80 points into a second preference file,
	 * whose file name and key both come from string resources.
	 */
	public void drawingtalkInitPoint() {
		SharedPreferences pref = getSharedPreferences( "share_env" , 0 );
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("InitPoint", 1);
		editor.commit();
		
		String pointPref = getResources().getString(R.string.pPref);
		String pointFlag = getResources().getString(R.string.pFlag);
		SharedPreferences ppref = getSharedPreferences(pointPref, 0);
		SharedPreferences.Editor pEditor = ppref.edit();
		pEditor.putInt(pointFlag, 80);
		pEditor.commit();		
		
	}
	
	public void showAppLiftView() {
		// The AppLift id resource must hold an integer, or parseInt throws NumberFormatException.
		int app_id = Integer.parseInt(getString(R.string.applift_app_id));
		PlayAds.init(this, app_id, getString(R.string.applift_app_secretkey));
		PlayAds.show(this);		
		// The ad badge is hidden once the ad screen has been requested.
		mainAdNewImg.setVisibility(View.INVISIBLE);
	}	
	
	/**
	 * Returns the intent's message only when a popup was built and shown. It returns null when
	 * there is no extra or when the message has none of the recognized tags, and in that case no
	 * dialog appears.
	 */
	public String getNotificationMessage(){
		String notiMessage = getIntent().getStringExtra("NOTIFICATION_MESSAGE");
		if( notiMessage != null )
		{
			AlertDialog.Builder agreePopup = new AlertDialog.Builder(this);	
			
			agreePopup.setTitle("드로잉톡 공지");	
			agreePopup.setMessage( notiMessage );	
			
			// Tags are tested in order, so a message containing both the update tag and the shop
			// tag gets the update button.
			if( notiMessage.contains("[업데이트]") ) {
				agreePopup.setPositiveButton( "업데이트하러 가기", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri marketUri = Uri.parse("market://details?id=kr.co.ixvilio.drawingtalk_forkakao");		
						Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);		
						try {
							// A device with no store app throws ActivityNotFoundException, which
							// is caught and printed.
							startActivity(marketIntent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});	
				agreePopup.setNegativeButton( "취소" , null );	
			}
			else if( notiMessage.contains("[샵]") ) {
				agreePopup.setPositiveButton( "샵으로 이동", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent( getApplicationContext() , ShopActivity.class );
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("Pen", "Pen");
						startActivityForResult( intent , BasicInfo.REQ_PURCHASE_REQUEST );			
					}
				});	
				agreePopup.setNegativeButton( "취소" , null );				
			}
			else if( notiMessage.contains("[공지]") ) {
				// A plain notice has only a dismiss button, with no action.
				agreePopup.setPositiveButton( "확인", null );					
			}
			else return null;
			
			agreePopup.setIcon(R.drawable.icon);
			agreePopup.show();			
		}
		return notiMessage;
	}
	
	private void viewMemo(int position) {
		Log.i(LOG_TAG, "[viewMemo] called : "+position);		
		// The item at the tapped position in the adapter, which matches the grid position.
		MemoListItem item = (MemoListItem) adtMemo.getItem(position);
					
		// Outside selection mode, the tap opens PActivity in modify mode with the memo's id, date
		// and stored file paths.
		if( !selectMode )
		{
			FlurryAgent.logEvent("Edit_Memo");
			
			remainChatPlus = true;
			
			Intent intent = new Intent(getApplicationContext(), PActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("_ID", item.getId());				
			intent.putExtra("MEMO_INPUT_MODE", "MODE_MODIFY");				
			// The date extra comes from the item's first data field.
			intent.putExtra("MEMO_DATE", item.getData(0));				

			
			String handwritingPathStr, photoPathStr, thumbPathStr;
			int photoTypeInt;
		
			// Columns read by index: 2 is the handwriting file, 3 the photo, 4 the photo type and
			// 5 the thumbnail. The cursor is closed before the activity starts.
			Cursor outCursor = mDatabase.fetchNote(item.getId());
			
			handwritingPathStr = outCursor.getString(2);
			photoPathStr = outCursor.getString(3);
			photoTypeInt = outCursor.getInt(4);
			thumbPathStr = outCursor.getString(5);
			
			outCursor.close();
			
			intent.putExtra("PATH_HANDWRITING", handwritingPathStr);
			intent.putExtra("PATH_PHOTO", photoPathStr);
			intent.putExtra("PATH_PHOTO_TYPE", photoTypeInt);
			intent.putExtra("PATH_THUMB", thumbPathStr);
			
			startActivityForResult(intent, BasicInfo.REQ_CHATTING_ACTIVITY);
		}
		else {
			// In selection mode a tap flips this item's selection and redraws the grid.
			boolean selectable = item.isMemoSelectable();
			item.setMemoSelectable(!selectable);
			adtMemo.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds the adapter from every database row. It returns the row count, or -1 when mDatabase
	 * is null, in which case the adapter is left untouched.
	 */
	public int loadMemoListData() {
		int recordCount = -1;
		if(mDatabase != null){
			// Column 0 is the id, 1 the date and 5 the thumbnail path; each row becomes one
			// MemoListItem in query order.
			Cursor outCursor = mDatabase.fetchAllNotes();
			recordCount = outCursor.getCount();
			
			adtMemo.clear();
			
			for(int i = 0; i < recordCount; i++) {
				// A new cursor sits before the first row, so the first moveToNext lands on row 0.
				outCursor.moveToNext();
				
				int memoId = outCursor.getInt(0);
				String dateStr = outCursor.getString(1);
				String thumbPath = outCursor.getString(5);
				MemoListItem item = new MemoListItem(memoId, dateStr, thumbPath);
				adtMemo.addItem(item);				
			}			
			outCursor.close();			
			adtMemo.notifyDataSetChanged();
		}

		Log.i(LOG_TAG, "loadMemoListData Complete");
		return recordCount;
	}
	
	/**
	 * Closes and drops any existing handle, then obtains one from MemoDBAdapter.getInstance and
	 * opens it; later queries depend on open having run.
	 */
	public void openDatabase() { 
		if ( mDatabase != null){
			mDatabase.close();
			mDatabase = null;
		}

		mDatabase = MemoDBAdapter.getInstance(getApplicationContext());
		mDatabase.open();
	}

	/**
	 * Returns the screen to normal browsing: clears all three mode flags, resets both button
	 * images, hides both bars and removes checkboxes and selections.
	 */
	private void hideSlidingBar() {
		
		shareMode = false;
		deleteMode = false;
		selectMode = false;
	
		if (BasicInfo.screenWidth >= 800) {
			shareBtn.setBackgroundResource(R.drawable.talk_main_bottombar_share_d_800);
			deleteBtn.setBackgroundResource(R.drawable.talk_main_bottombar_delete_d_800);
		}
		else {
			shareBtn.setBackgroundResource(R.drawable.talk_main_bottombar_share_d);
			deleteBtn.setBackgroundResource(R.drawable.talk_main_bottombar_delete_d);				
		}				
		
		selectBarLayout.setVisibility(View.INVISIBLE);		
		slidingBar.setVisibility(View.INVISIBLE);
		changeDrawingMemoCheckable(false);
	}
	
	/**
	 * In share mode it exports the selected memos on a background task, provided external storage
	 * is mounted; in delete mode it deletes them. With neither flag set it does nothing.
	 */
	private void changeMemoStates() {
		if( shareMode == true )
		{
			if ( !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
			{
				String msg = getResources().getString(R.string.no_sdcard);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
			else {
				String msg = getResources().getString(R.string.send_drawingtalk);
				
				// The dialog is created here but shown in onPreExecute only when at least one memo
				// is selected.
				saveDialog = new ProgressDialog(this);
				saveDialog.setMax(100);
				saveDialog.setMessage(msg);
				saveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				saveDialog.setCancelable(true);
								
				new SaveToGalleryTask().execute();				
			}
		}
		else if( deleteMode == true )
		{
			// Checkboxes are cleared after deleting; the toast appears only when at least one memo
			// was removed.
			int delCount = deleteMemos();
			String msg = getResources().getString(R.string.delete_selected_memo);
			
			changeDrawingMemoCheckable(false);
			
			if( delCount != 0 ) Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Deletes each selected memo's files and database row, then removes the items from the adapter
	 * in a second pass. This avoids shifting indexes mid-loop: with items 0 and 2 selected,
	 * removing item 0 early would move item 2 to index 1 and the loop would read the wrong items.
	 * Returns the number deleted.
	 */
	private int deleteMemos() {		
		List<MemoListItem> memoItems = new ArrayList<MemoListItem>();
		
		int i, count = adtMemo.getCount();
		for (i = 0; i < count; i++) {
			MemoListItem item = (MemoListItem) adtMemo.getItem(i);
			
			if( item.isMemoSelectable() ) 
			{
				Log.i(LOG_TAG, "DeleteMemo : "+i);
				
				// The thumbnail path comes from the item's data array; the other two paths come
				// from the database row.
				String thumbPath = item.getData()[1];
				
				Cursor outCursor = mDatabase.fetchNote(item.getId());		
				String handwritingPath = outCursor.getString(2);
				String photoPath = outCursor.getString(3);		
				outCursor.close();				
				
				// Stored paths are relative and are joined to the BasicInfo folder prefixes; a
				// file that is already missing is skipped.
				File handwritingFile = new File( BasicInfo.FOLDER_HANDWRITING + handwritingPath );
				if( handwritingFile.exists() ) handwritingFile.delete();
				
				File photoFile = new File( BasicInfo.FOLDER_PHOTO + photoPath );
				if( photoFile.exists() ) photoFile.delete();
				
				File thumbFile = new File( BasicInfo.FOLDER_THUMBNAIL + thumbPath );
				if( thumbFile.exists() ) thumbFile.delete();
				
				// The row is removed after its files, and the item is queued for removal from the
				// adapter.
				mDatabase.deleteMemo(item.getId());
				memoItems.add(item);	
			}					
		}
		
		int countForDel = memoItems.size();
		for (i = 0; i < countForDel; i++) {  
			adtMemo.deleteItemObject(memoItems.get(i));
		} 
		adtMemo.notifyDataSetChanged();	
		
		return countForDel;
	}
	
	/**
	 * Writes the bitmap as PNG to filePath, deleting any existing file first. PNG is lossless, so
	 * the quality value has no effect. Errors are printed rather than thrown, so the caller cannot
	 * tell whether the write succeeded.
	 */
	private void SaveBitmapToFileCache(Bitmap bitmap, String filePath, int quality) {
		 File fileCacheItem = new File(filePath);  
		 OutputStream out = null;  
		   
		 if( fileCacheItem.exists() ) fileCacheItem.delete();  
		
		 try {
			 fileCacheItem.createNewFile();
			 out = new FileOutputStream(fileCacheItem);
			 bitmap.compress(Bitmap.CompressFormat.PNG, quality, out); 
			 out.flush(); 
		 }
		 catch( Exception e ) {
			 e.printStackTrace();
		 }
		 finally {
			 // The stream is closed in finally so it is released even when compress or flush
			 // throws.
			 if( out != null ) {
			     try { out.close(); }
			     catch (IOException e) { e.printStackTrace();  } 						
			}
		 }
	}

	/**
	 * Builds a white canvas the size and config of bmp1. With photoType 1, bmp2 is drawn on top of
	 * bmp1; with any other type, bmp1 is drawn over bmp2. Both are drawn at the origin, so bmp2
	 * should already be scaled to bmp1's size.
	 */
	private Bitmap overlayMark(Bitmap bmp1, Bitmap bmp2, int photoType) {
	    Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
	    
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawColor(Color.WHITE);
	    
	    if( photoType == 1 )
	    {
	    	canvas.drawBitmap(bmp1, 0, 0, null);
	    	if( bmp2 != null ) canvas.drawBitmap(bmp2, 0, 0, null);
	    }
	    else 
	    {
	    	if( bmp2 != null ) canvas.drawBitmap(bmp2, 0, 0, null);
	    	canvas.drawBitmap(bmp1, 0, 0, null);	 
	    }
	    
	    return bmOverlay;
	}

	/**
	 * Broadcasts a media scan for the saved file so gallery apps can list it.
	 */
	private void galleryAddPic(String mCurrentPhotoPath) {
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    File f = new File(mCurrentPhotoPath);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    sendBroadcast(mediaScanIntent);
	}	

	/**
	 * Exports selected memos to the gallery folder. Selection is read on the UI thread in
	 * onPreExecute; doInBackground works only on that snapshot and never reads the adapter.
	 */
	class SaveToGalleryTask extends AsyncTask<String, Integer, Integer> {

		List<MemoListItem> memoItems = new ArrayList<MemoListItem>();

		protected void onPreExecute() {
			int i, count = adtMemo.getCount();			
			for (i = 0; i < count; i++) {
				MemoListItem item = (MemoListItem) adtMemo.getItem(i);
				Log.i(LOG_TAG, "Memo : "+i+", Selectable :"+item.isMemoSelectable());
				if( item.isMemoSelectable() ) {
					memoItems.add(item);
				}
			}
			
			// With nothing selected, no dialog is shown and doInBackground loops zero times.
			if( memoItems.size() != 0 ) saveDialog.show();
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(Integer result) {
			if( memoItems.size() != 0 ) {
				// The dialog was shown only when the snapshot was non-empty, so it is closed only
				// in that case.
				saveDialog.cancel();			
				if (saveDialog != null) saveDialog.dismiss(); 
				String msg = getResources().getString(R.string.save_selected_memo);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		
			// Runs on the UI thread after all files are written and clears checkboxes whether or
			// not anything was exported.
			changeDrawingMemoCheckable(false);							
			super.onPostExecute(result);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			int i, count = memoItems.size();
			for (i = 0; i < count; i++) {
				MemoListItem item = memoItems.get(i);
				
				Bitmap hwBitmap = null;
				Bitmap photoBitmap = null;
				Bitmap resizedPhoto = null;
				
				String memoDate, handwritingPath, photoPath;
				int photoType;
				
				// The memo's date string becomes the output file name; the paths and photo type
				// decide what is composited.
				Cursor outCursor = mDatabase.fetchNote(item.getId());
				memoDate = outCursor.getString(1);				
				handwritingPath = outCursor.getString(2);
				photoPath = outCursor.getString(3);
				photoType = outCursor.getInt(4);				
				outCursor.close();			
				
				Log.i(LOG_TAG, "HW : "+handwritingPath+", PHOTO : "+photoPath+", TYPE : "+photoType);
								
				// The handwriting bitmap sets the output size; a memo whose handwriting file is
				// missing is skipped.
				if( handwritingPath.length() > 0 )
				{
					File handwritingFile = new File( BasicInfo.FOLDER_HANDWRITING + handwritingPath );
					if( handwritingFile.exists() ) hwBitmap = BitmapFactory.decodeFile( BasicInfo.FOLDER_HANDWRITING + handwritingPath );
				}
				if( hwBitmap == null ) continue;

				if( photoPath.length() > 0 )
				{
					// Photo type 0 means a file in FOLDER_PHOTO; any other type treats photoPath
					// as a drawable resource name, which getIdentifier resolves within this
					// package.
					if( photoType == 0 )
					{
						File photoFile = new File( BasicInfo.FOLDER_PHOTO + photoPath );
						if( photoFile.exists() ) photoBitmap = BitmapFactory.decodeFile( BasicInfo.FOLDER_PHOTO + photoPath );
					}
					else 
					{
						int rId = getApplicationContext().getResources().getIdentifier(photoPath , "drawable" ,  getApplicationContext().getPackageName() );
						photoBitmap = BitmapFactory.decodeResource(getResources(), rId );
					}
					
					// a missing photo file leaves photoBitmap null
					if( photoBitmap != null ) resizedPhoto = Bitmap.createScaledBitmap(photoBitmap, hwBitmap.getWidth(), hwBitmap.getHeight(), true );
				}
				
				Bitmap resultBitmap = null;
				// With no photo, overlayMark just draws the handwriting on white.
				if( photoBitmap != null ) resultBitmap = overlayMark(hwBitmap, resizedPhoto, photoType);
				else resultBitmap = overlayMark(hwBitmap, null, photoType);
								
				String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator;
				String galleryFolderName = externalPath + BasicInfo.FOLDER_GALLERY;
				// The file is named from the memo date plus ".png", so a later memo with the same
				// date string replaces the earlier file.
				String fileToSave = galleryFolderName + memoDate + ".png";
				File galleryFolder = new File(galleryFolderName);
				// Creates the gallery folder on first export; mkdirs also builds any missing
				// parents.
				if( !galleryFolder.isDirectory() ) galleryFolder.mkdirs();					
			
				SaveBitmapToFileCache(resultBitmap, fileToSave, 100);
				// The media scan runs after the file is written so the gallery indexes the
				// finished image.
				galleryAddPic(fileToSave);
				
				// Each bitmap is recycled at the end of its iteration so only one memo's images
				// are held at a time.
				if( hwBitmap != null ) hwBitmap.recycle();
				if( photoBitmap != null ) photoBitmap.recycle();
				if( resizedPhoto != null ) resizedPhoto.recycle();
				if( resultBitmap != null ) resultBitmap.recycle();
			}
			
			return 0;
		}				
	}	
	
	/**
	 * Shows or hides checkboxes on every item and clears all selections in both cases.
	 */
	private void changeDrawingMemoCheckable(boolean checkable) {
		int count = adtMemo.getCount();
		 Log.i(LOG_TAG, "changeDrawingMemoCheckable : "+count);
		
		for (int i = 0; i < count; i++) {
			MemoListItem item = (MemoListItem) adtMemo.getItem(i);
			item.setCheckable(checkable);			
			item.setMemoSelectable(false);			
		}
		adtMemo.notifyDataSetChanged();
	}	
	
	/**
	 * Stores the display's pixel width and height in BasicInfo, where the layout choice and the
	 * 800-pixel image choices read them.
	 */
	public void getCurrentScreenSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(displayMetrics);
	    
	    BasicInfo.screenWidth = displayMetrics.widthPixels;
	    BasicInfo.screenHeight = displayMetrics.heightPixels;
	}

	
	
	/**
	 * Creates the folder if it is not a directory yet, and only then adds a ".nomedia" entry
	 * inside it, which media scanners skip. It is made with mkdir, so it is a directory rather
	 * than a file.
	 */
	public void checkFolder(String folderPath)
	{
		File folder = new File(folderPath);
		if( !folder.isDirectory() )
		{
			folder.mkdirs();					
			
			//Create .nomedia folder
			File nomediaFile = new File(folderPath + ".nomedia");
			if( !nomediaFile.exists() ) nomediaFile.mkdir();
		}				
	}
	
	
	/**
	 * Sets BasicInfo.ExternalPath, the three media folders and DATABASE_NAME. When external
	 * storage is mounted they sit under its Android/data/<package>/cache directory; otherwise they
	 * fall back to the app's data directory with a toast. Each folder ends in "/", so file names
	 * can be appended directly.
	 */
	public void setImageAndDataFolder() {
	    String photoFolder = "photo/";
	    String handwritingFolder = "handwriting/";
	    String thumbFolder = "thumnbnail/";
	    String databaseName = "drawingtalk.db";
	    
	    String externalPath = null;
	    String localFilePath = null;
	   
	    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        String msg = getResources().getString(R.string.no_sdcard_save_inner);
	        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

	        // Internal fallback: for example, the handwriting folder becomes
	        // <dataDir>/files/handwriting/.
	        localFilePath = getApplicationInfo().dataDir+"/files/";	        
	        BasicInfo.ExternalPath = localFilePath;

	        BasicInfo.DATABASE_NAME = localFilePath+databaseName;
	        BasicInfo.FOLDER_HANDWRITING = localFilePath+handwritingFolder; 
			BasicInfo.FOLDER_PHOTO = localFilePath+photoFolder;
			BasicInfo.FOLDER_THUMBNAIL = localFilePath+thumbFolder;
	    } 
	    else {
	        // { /mnt/sdcard/Android/data/[패키지명]/cache }
	    	externalPath = Environment.getExternalStorageDirectory() + "/Android/data/"+ getPackageName() + "/cache";
	    	BasicInfo.ExternalPath = externalPath+File.separator;
	        
	        //Create cache folder. 
	        File externalFolder = new File(BasicInfo.ExternalPath);
	        // The cache base is created before the subfolders; checkFolder does not add ".nomedia"
	        // here.
	        if( !externalFolder.isDirectory() ) externalFolder.mkdirs();
	    	
	        BasicInfo.FOLDER_HANDWRITING = BasicInfo.ExternalPath+handwritingFolder;
	        BasicInfo.FOLDER_PHOTO = BasicInfo.ExternalPath+photoFolder;
	        BasicInfo.FOLDER_THUMBNAIL = BasicInfo.ExternalPath+thumbFolder;
	        BasicInfo.DATABASE_NAME = BasicInfo.ExternalPath+databaseName;	        
	    }
	    
	    // Each media folder is created, with its ".nomedia" entry, only if missing.
	    checkFolder( BasicInfo.FOLDER_HANDWRITING );
	    checkFolder( BasicInfo.FOLDER_PHOTO );	    
	    checkFolder( BasicInfo.FOLDER_THUMBNAIL );
	  }
	
	/**
	 * Builds a KakaoLink from the stored token. When it is available, the session fields are
	 * cleared, KakaoTalk opens and this screen finishes; otherwise a toast appears and the list
	 * reloads. Exceptions are printed.
	 */
	public void backToKakaotalk() {		
		try{
			KakaoLink kakaoLink = new KakaoLink.Builder(getApplicationContext()).setClientToken(BasicInfo.ClientToken).build();
			 
			if( kakaoLink.isAvailable() ) {
				BasicInfo.ClientToken = null;
				BasicInfo.ChatRoomTitle = null;
				startActivity( kakaoLink.getIntent() );
				finish();
			}else {
				String msg = getResources().getString(R.string.fail_back_chatroom);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();				
				loadMemoListData();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	public void recommandToKakaotalk() {		
		
		// Two metadata entries, for Android and for iOS, share the same install and execute URLs
		// built from string resources.
		ArrayList<Map<String, String>> arrMetaInfo = new ArrayList<Map<String, String>>();
		Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
		metaInfoAndroid.put("os", "android");
		metaInfoAndroid.put("devicetype", "phone");
		metaInfoAndroid.put("installurl", "http://appcenter.kakao.com/detail/app/" + getResources().getString(R.string.kakao_clientid));
		metaInfoAndroid.put("executeurl", getResources().getString(R.string.kakao_exec));
		arrMetaInfo.add(metaInfoAndroid);
 
		Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
		metaInfoIOS.put("os", "ios");
		metaInfoIOS.put("devicetype", "phone");
		metaInfoIOS.put("installurl", "http://appcenter.kakao.com/detail/app/" + getResources().getString(R.string.kakao_clientid));
		metaInfoIOS.put("executeurl", getResources().getString(R.string.kakao_exec));
		arrMetaInfo.add(metaInfoIOS);
			
		KakaoLink kakaoLink = null;
		String title = getResources().getString(R.string.app_name);
		String drmsg = getResources().getString(R.string.recommend_drawingtalk);
		
		try {
			kakaoLink = new KakaoLink.BuilderV2(getApplicationContext()).setAppId("kr.co.ixvilio.drawingtalk_forkakao")
					.setAppName(title).setAppVersion("1.0").setEncoding("UTF-8")
					.setMessage(drmsg).setMetadata(arrMetaInfo).build();
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		
		// On success the chat session is cleared and this screen finishes after handing off to
		// KakaoTalk; otherwise the grid reloads.
		if (kakaoLink.isAvailable()) {
			BasicInfo.ClientToken = null;
			BasicInfo.ChatRoomTitle = null;
			startActivity(kakaoLink.getIntent());
			finish();
		} else {
			String msg = getResources().getString(R.string.fail_back_chatroom);
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			loadMemoListData();
		}
	}	

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		
		boolean retValue = true;
		
		// Only the back key's down event is handled here; every other key goes to super.
		if ((event.getAction()==KeyEvent.ACTION_DOWN)&&(keyCode==KeyEvent.KEYCODE_BACK)){
			
			// An open notice view is closed first and consumes the key. The event view is not
			// checked here, so back goes on to the next steps.
			if(noticeView != null) {
				mainNoticeLayout.removeAllViews();
				blackBGButton.setVisibility(View.INVISIBLE);
				
				NoticeView.mListener = null;
				noticeView = null;				
				return true;
			}
			
			String msg = getResources().getString(R.string.quit_msg);
			String msg_review = getResources().getString(R.string.quit_msg_review);
			
			String exit = getResources().getString(R.string.quit_drawingtalk);
			String review = getResources().getString(R.string.review_msg);
			String confirm = getResources().getString(R.string.confirm_msg);
			String cancel = getResources().getString(R.string.cancel_msg);
			String back = getResources().getString(R.string.back_to_chatroom);
			
			// In share or delete mode, back only leaves selection.
			if( shareMode == true || deleteMode == true )
			{
				hideSlidingBar();
			}
			else {
				
				AlertDialog.Builder agreePopup = new AlertDialog.Builder(this);
				agreePopup.setIcon(R.drawable.icon);	
				
				SharedPreferences pref = getSharedPreferences( "share_env" , 0 );
				int reviewEnable = pref.getInt("DrawingtalkReview", 0);
				String [] confirmMsg;

				// Until the review has been done, the list shows review, exit or back, and cancel;
				// afterwards it shows only confirm or back, and cancel. Back replaces exit
				// whenever a chat token is present.
				if( reviewEnable == 0 ) {
					msg = msg_review;
					if( BasicInfo.ClientToken == null ) confirmMsg = new String[] {review, exit, cancel};
					else confirmMsg = new String[] {review, back, cancel};
				}
				else {
					if( BasicInfo.ClientToken == null ) confirmMsg = new String[] {confirm, cancel};
					else confirmMsg = new String[] {back, cancel};					
				}

				agreePopup.setItems(confirmMsg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i(LOG_TAG, "Which :" + which);

							SharedPreferences pref = getSharedPreferences( "share_env" , 0 );
							int reviewEnable = pref.getInt("DrawingtalkReview", 0);

							// Shifting the short list by one gives both layouts the same meaning:
							// 0 review, 1 exit or back, 2 cancel. For example, tapping cancel at
							// index 1 in the short list becomes 2 and does nothing.
							if( reviewEnable != 0 ) which = which+1;							
							
							if( which == 0 ) {
								SharedPreferences.Editor editor = pref.edit();
								// Recording the review hides the review entry next time, and
								// remainChatPlus keeps the token while the store is open.
								editor.putInt("DrawingtalkReview", 1);
								editor.commit();

								remainChatPlus = true;
								
								Uri marketUri = Uri.parse("market://details?id=kr.co.ixvilio.drawingtalk_forkakao");
								Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);		
								try {
									startActivity(marketIntent);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
							}else if( which == 1 ) {
								if( BasicInfo.ClientToken != null ) backToKakaotalk();
								else finish();			
							}
						}					
				});												
				agreePopup.setTitle(msg);					
				agreePopup.show();
			}	
		}else retValue = super.onKeyDown(keyCode, event);
	
		return retValue;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any returning child screen ends the protection set before it was launched.
		remainChatPlus = false;

		if(resultCode == RESULT_OK){
			
			if (data == null) return;
						
			String sendImgPath = null;
			
			switch (requestCode) {
				case BasicInfo.REQ_CHATTING_ACTIVITY : 
					sendImgPath = data.getStringExtra("PATH_SEND");

					// PATH_SEND carries either a sentinel asking to return to or recommend to
					// KakaoTalk, or the path of an image to send.
					if( sendImgPath.contentEquals("BackToKakaotalk") ) {
						backToKakaotalk();
						break;
					}
					if( sendImgPath.contentEquals("RecommandToKakaotalk") ) {
						recommandToKakaotalk();
						break;
					}
					
					// In a chat session, the image goes back to that room through KakaoLink and
					// the session fields are then cleared, whether or not the link worked.
					if( BasicInfo.ClientToken != null ){ 
						try {
							KakaoLink kakaoLink = new KakaoLink.BuilderV2_1(getApplicationContext())
									.setAppId("kr.co.ixvilio.drawingtalk_forkakao")
									.setAppName("drawingtalk")
									.setAppVersion("1.0")
									.setEncoding("UTF-8")
									.setClientToken(BasicInfo.ClientToken)
									.setObjectData(sendImgPath, "image/*")
									.build();
							
							if (kakaoLink.isAvailable()) {     
								startActivity(kakaoLink.getIntent());             
        					}
        				} catch (Exception e) {
        					e.printStackTrace();
        				}
						BasicInfo.ClientToken = null;
						BasicInfo.ChatRoomTitle = null;	
					}
					else {
						// Without a session, the image is shared through ACTION_SEND limited to
						// the KakaoTalk package.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/*");
						File tmpFile = new File( sendImgPath );
						Uri bitmapURI = Uri.fromFile(tmpFile);
						intent.putExtra(Intent.EXTRA_STREAM, bitmapURI);
						intent.setPackage("com.kakao.talk");
						startActivity(intent);
					}					
					
					// After sending by either path, this screen finishes.
					finish();
					break;
				// Shop and settings results are handled the same way: only a recommend sentinel
				// acts, and PATH_SEND is checked for null first.
				case BasicInfo.REQ_PURCHASE_REQUEST : 
				case BasicInfo.REQ_SETTING_ACTIVITY : 
					sendImgPath = data.getStringExtra("PATH_SEND");
					
					if( sendImgPath != null && sendImgPath.contentEquals("RecommandToKakaotalk") ) {
						recommandToKakaotalk();
						break;
					}					
					
					break;
			}						
		}	
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The static session fields would otherwise outlive this activity.
		BasicInfo.ClientToken = null;
		BasicInfo.ChatRoomTitle = null;

		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Any bitmap still held is recycled before a new one is decoded, so starts that repeat do
		// not stack bitmaps.
		if (mainBGBitmap != null) { 
			mainBGBitmap.recycle(); 
        	mainBGBitmap = null; 
		}	
		
		if (BasicInfo.screenWidth >= 800) { 
			mainBGBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.talk_bg_800); 
		}else { 
			mainBGBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.talk_bg); 
		}		
		
		Drawable dr = new BitmapDrawable(getApplicationContext().getResources(), mainBGBitmap);
		
		mainGridView.setBackgroundDrawable(dr);
		
		// The back-to-chat button is shown only while a chat token is held.
		if( BasicInfo.ClientToken == null ) backToKakaoBtn.setVisibility(View.INVISIBLE);
		else backToKakaoBtn.setVisibility(View.VISIBLE);
		
		// The grid is refilled on every start because onStop empties it.
		loadMemoListData();
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		Log.i(LOG_TAG, "MainActivity onStop : "+BasicInfo.ChatRoomTitle);
		
		// The background bitmap is released while the screen is hidden and decoded again in
		// onStart.
		if (mainBGBitmap != null) { 
			mainBGBitmap.recycle(); 
        	mainBGBitmap = null; 
		}		
		
		mainGridView.setBackgroundDrawable(null);
		adtMemo.clear();
		
		// Leaving for another app drops the chat session; leaving for this app's own screens, with
		// remainChatPlus set, keeps it.
		if( BasicInfo.ClientToken != null && !remainChatPlus ) 
		{
			Log.i(LOG_TAG, "addPaint - false");
			BasicInfo.ClientToken = null;
			BasicInfo.ChatRoomTitle = null;
		}	
	}	
}
