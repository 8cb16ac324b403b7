/*
 * Shows a vertical stack of background-image strips, one for the base set and one for each pack
 * whose purchase flag is set in shared preferences, and returns the name of the picked image to
 * the calling activity as a result. onCreate measures the screen into BasicInfo, picks a layout by
 * width and wires the shop button. onStart builds the strips with loadImage and onStop removes
 * them with unLoadImage, so the bitmaps and child views are rebuilt on every visible cycle. The
 * remainChatPlus flag marks a deliberate exit (pick, shop, back key or shop result), and onStop
 * keeps the shared chat token and title only when it is set.
 */
package kr.co.ixvilio.drawingBackground;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import kr.co.ixvilio.drawingPaint.CTImageView;
import kr.co.ixvilio.drawingPaint.OnCTImageViewListener;
import kr.co.ixvilio.drawingShop.ShopActivity;
import kr.co.ixvilio.drawingUtil.RecycleUtils;
import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

public class BackgroundActivity extends Activity {

	public static final String LOG_TAG = "BackgroundActivity";	
	Button shopBtn;
	RelativeLayout bgScrollView;
	/**
	 * Holds each decoded strip bitmap in load order, so unLoadImage can pop them last-loaded first
	 * and match them to the last children of bgScrollView.
	 */
	Stack<Bitmap> bitmapManager = new Stack<Bitmap>();
	/**
	 * Names of the strips to show, rebuilt from scratch on each loadImage call.
	 */
	private List<String> bgItems = new ArrayList<String>(); 
	/**
	 * Set by every deliberate exit path and read by onStop to decide whether to keep the chat
	 * token.
	 */
	boolean remainChatPlus = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		//현재 단말기의 크기를 받아옴.
		getCurrentScreenSize();
		
		// Widths under 720 px use the smaller layout; for example, 480 px selects
		// paint_background_480 and 720 px selects paint_background.
		if(BasicInfo.screenWidth < 720)
		{
			setContentView(R.layout.paint_background_480);	
		}
		else
		{
			setContentView(R.layout.paint_background);	
		}

		// Must run after setContentView, because findViewById needs the inflated layout.
		setButtonPerformance();
	}
	
	public void setButtonPerformance()
	{
		bgScrollView 		= (RelativeLayout) findViewById(R.id.bgScrollView);		
		shopBtn 			= (Button) 		   findViewById(R.id.bgShopBtn);
		
		shopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks this as a deliberate exit, so the onStop that follows keeps the chat
				// token.
				remainChatPlus = true;
				Intent intent = new Intent(getApplicationContext(), ShopActivity.class);		
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("Pen","Pen");
				// The shop's answer comes back in onActivityResult under REQ_PURCHASE_REQUEST.
				startActivityForResult(intent, BasicInfo.REQ_PURCHASE_REQUEST);
			}
		});
	}
	
	/**
	 * Stores the full display size in pixels in the shared BasicInfo fields, which onCreate and
	 * loadImage read to choose the layout and image sizes.
	 */
	public void getCurrentScreenSize() {
		DisplayMetrics displayMetrics 	= new DisplayMetrics();		
		WindowManager wm 			  	= (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);		
		BasicInfo.screenWidth  = displayMetrics.widthPixels;
		BasicInfo.screenHeight = displayMetrics.heightPixels;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "TemplateActivity onStart");		
		// Loading in onStart pairs with unloading in onStop, so returning from the shop rebuilds
		// the strips and shows newly purchased packs.
		loadImage();	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unLoadImage();

		// The token and title are cleared only when no deliberate action set the flag before this
		// stop.
		if (BasicInfo.ClientToken != null){
			if(remainChatPlus == false) {
				BasicInfo.ClientToken = null;
				BasicInfo.ChatRoomTitle = null;
			}
		}
		// Reset after each stop, so a later stop that no button caused clears the token.
		remainChatPlus = false;
		Log.i(LOG_TAG, "BackgroundActivity onStop");		
	}
	
	public void unLoadImage() {
		int count = bitmapManager.size();
		Bitmap mBitmap;
		// This is the index of the last child. With three strips, i = 0 pops the last-loaded
		// bitmap and removes child childCnt, i = 1 removes childCnt-1, and so on.
		int childCnt = bgScrollView.getChildCount()-1;
		Log.i(LOG_TAG, "(unLoadImage)Bitmap Size:" + count
			    + ",TouchView Size :" + childCnt);
		
		for (int i=0;i<count;i++){	
			mBitmap = bitmapManager.pop();
			if (mBitmap != null) {
				mBitmap.recycle();
			}			
			
			CTImageView bgImageTouch = (CTImageView)bgScrollView.getChildAt(childCnt-i);
			bgImageTouch.setBackgroundDrawable(null);
			// Clears the static listener so it no longer refers to this activity once the strips
			// are gone.
			CTImageView.listener = null;
			bgScrollView.removeView(bgImageTouch);			
		}	
	}
	
	public void loadImage() {
		Bitmap mBitmap = null;
		Log.i(LOG_TAG, "loadImage()");
		// Cleared first so a repeated onStart does not add duplicate entries.
		bgItems.clear();
		int imageCount;
		int itemTag, itemRow, itemColumn;
		int top_height = 0;
		
		bgItems.add("base");

		SharedPreferences pref = getSharedPreferences("in_app_pref", 0);
		
		// A missing key defaults to "not_purchased", so the pack counts as not bought. The item
		// name comes from a string resource rather than a literal.
		if(pref.getString("pen_crayon_purchased_flag", "not_purchased").contentEquals("purchased")){
			String item = getResources().getString(R.string.pinapp1);
			bgItems.add(item);
		}
		
		if(pref.getString("pen_highlighter_purchased_flag", "not_purchased").contentEquals("purchased")){
			String item = getResources().getString(R.string.pinapp2);
			bgItems.add(item);
		}
		
		imageCount = bgItems.size();

		for (int i=0; i<imageCount; i++)
		{
			String item = bgItems.get(i);
			mBitmap = null;
			itemTag = 0;
			itemRow = 0;
			itemColumn = 0;

			// Item names must be "base", "crayon" or "marker", because mBitmap is dereferenced
			// after this chain.
			if(item.contentEquals("base"))
			{
				itemTag 	= BasicInfo.ITEM_TAG_BACKGROUND_BASE;
				// Row and column counts are passed to the CTImageView constructor together with
				// the bitmap's pixel size.
				itemRow		= 4;	
				itemColumn	= 1;
				
				//해상도에 따라 이미지 크기 다르게 설정하여 로딩함
				if(BasicInfo.screenWidth >= 800)
				{			
					mBitmap 	= BitmapFactory.decodeResource(getResources(), R.drawable.item_bgimage_base_800);
				}
				else
				{
					mBitmap 	= BitmapFactory.decodeResource(getResources(), R.drawable.item_bgimage_base);
				}
			}
			else if(item.contentEquals("crayon"))
			{
				itemTag 	= BasicInfo.ITEM_TAG_BACKGROUND_CRAYON;
				itemRow		= 4;	
				itemColumn	= 1;
				
				//해상도에 따라 이미지 크기 다르게 설정하여 로딩함
				if(BasicInfo.screenWidth >= 800)
				{			
					mBitmap 	= BitmapFactory.decodeResource(getResources(), R.drawable.item_bgimage_crayon_800);
				}
				else
				{
					mBitmap 	= BitmapFactory.decodeResource(getResources(), R.drawable.item_bgimage_crayon);
				}
			}
			else if(item.contentEquals("marker"))
			{
				itemTag 	= BasicInfo.ITEM_TAG_BACKGROUND_MARKER;
				itemRow		= 4;	
				itemColumn	= 1;
				
				//해상도에 따라 이미지 크기 다르게 설정하여 로딩함
				if(BasicInfo.screenWidth >= 800)
				{			
					mBitmap 	= BitmapFactory.decodeResource(getResources(), R.drawable.item_bgimage_marker_800);
				}
				else
				{
					mBitmap 	= BitmapFactory.decodeResource(getResources(), R.drawable.item_bgimage_marker);
				}
			}

			//터치 이미지
			CTImageView bgImage = new CTImageView(BackgroundActivity.this, itemTag, itemColumn, itemRow, mBitmap.getWidth(), mBitmap.getHeight(), 0);
			RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Strips are stacked by top margin. For heights 200 and 180, the margins are 0 and
			// 215, and the next strip would start at 410.
			imageParam.topMargin = top_height;
			bgImage.setLayoutParams(imageParam); 
		
			Drawable dr = new BitmapDrawable(getApplicationContext().getResources(),mBitmap);
			bgImage.setBackgroundDrawable(dr);
			bgScrollView.addView(bgImage);

			//배경 이미지 눌렀을 때, 호출됨
			CTImageView.listener = new OnCTImageViewListener(){
				@Override
				public void onSelectedImage(int tag, int imgNum) {
					
					remainChatPlus = true;
					Log.i(LOG_TAG, "Tag :" + tag + ", SelectedImageNum :" + imgNum);
					
					String bgName = null;				

					switch(tag)
					{
					case BasicInfo.ITEM_TAG_BACKGROUND_BASE:
						// The result name is the prefix plus the reported image number; for
						// example, tag BASE with imgNum 2 gives "item_bgimage_base2". An unmatched
						// tag returns a null name.
						bgName = "item_bgimage_base"+ imgNum;
						break;
						
					case BasicInfo.ITEM_TAG_BACKGROUND_CRAYON:
						bgName = "item_bgimage_crayon"+ imgNum;
						break;

					case BasicInfo.ITEM_TAG_BACKGROUND_MARKER:
						bgName = "item_bgimage_marker"+ imgNum;
						break;						
					}

					//선택한 배경 이미지 정보를 호출한 액티비티로 전달함.
					Intent intent = new Intent();
					intent.putExtra("BACKGROUND_NAME", bgName);
					// setResult must come before finish so the caller receives BACKGROUND_NAME.
					setResult(Activity.RESULT_OK, intent);
					finish();					
				}
			};			
			
			// The push order must match the order of addView, because unLoadImage pairs each pop
			// with a child index from the end.
			bitmapManager.push(mBitmap);
			top_height += mBitmap.getHeight()+15;
		}		
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "BackgroundActivity onDestroy");				
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so data is read only when the shop finished successfully.
		if (resultCode == RESULT_OK) {			
			switch(requestCode)
			{
			case BasicInfo.REQ_PURCHASE_REQUEST://shop
				{
					remainChatPlus = true;
					String sendImgPath = data.getStringExtra("PATH_SEND");
					
					if(sendImgPath != null)
					{
						// Only this value is forwarded to the caller and closes the screen; any
						// other path leaves this activity open.
						if (sendImgPath.contentEquals("RecommandToKakaotalk")){
							Intent intent = new Intent();
							intent.putExtra("PATH_SEND", "RecommandToKakaotalk");
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) 
			{
				// The back key counts as a deliberate exit. The event still goes on to super after
				// finish.
				remainChatPlus = true;
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
