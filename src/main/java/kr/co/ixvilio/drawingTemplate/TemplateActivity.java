/*
 * A screen that shows the thumbnails of one drawing template and hands a picked thumbnail to
 * TemplateDetailActivity. onCreate measures the screen into BasicInfo statics, picks a layout by
 * width and looks up every view through setButtonPerformance. onStart reads the purchase flags
 * from the "in_app_pref" preferences to style the buttons and then loads the selected template.
 * Each load adds one CTImageView to templateScrollView and pushes its bitmap onto bitmapManager,
 * and unLoadImage undoes both, so every load must follow an unload. The remainChatPlus flag is set
 * before each departure the screen causes itself, and it decides whether onStop clears the chat
 * token and room title held in BasicInfo.
 */
package kr.co.ixvilio.drawingTemplate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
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

public class TemplateActivity extends Activity{
	public static final String LOG_TAG = "TemplateActivity";
    /**
     * Finish시키기 위해 호출한 액티비티 인지 Stop을 통해 확인하기 위함
     */
    boolean remainChatPlus = false;
    
    /**
     * 서브 카테고리 뷰
     */
    RelativeLayout templateCategoryView;
    /**
     * Holds one CTImageView per loaded bitmap, and unLoadImage treats its last children as exactly
     * those views, in the order they were added.
     */
    RelativeLayout templateScrollView;
    

    /**
     * 상점 버튼
     */
	Button shopBtn;
	
	/**
	 *  Template 버튼
	 */
	Button baseBtn;
	Button happydayBtn;
	Button springdayBtn;
	/**
	 * Set in onStart from the purchase flags; while false, the click handlers leave that button's
	 * background empty instead of restoring its deselect image.
	 */
	boolean springEnable = true;
	boolean happydayEnable = true;
	/**
	 * Holds "base", "happyday" or "springday"; each click handler does nothing when its own name
	 * is already selected, and onStart reloads whichever name is current.
	 */
	String selectedTemplate = "base";
	
	/**
	 * Template선택 시의 버튼 표시(보더) 뷰
	 */
	ImageView tmpBaseSelect;
	ImageView tmpHappydaySelect;
	ImageView tmpSpringdaySelect;
    
    /**
     * UnloadImage시 bitmap recycle용 Stack
     */
    Stack<Bitmap> bitmapManager = new Stack<Bitmap>();

    /**
	 * 구매시 AlertDialog로 띄우기 위한 메뉴
	 */
	String[] basicMenus; 
 	
	/**
	 * The screen size must be stored before the layout is chosen, because the 720-pixel test below
	 * and loadImage's 800-pixel test both read BasicInfo.screenWidth.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getCurrentScreenSize();
        /**
         * 해상도에 따라 지정해준 메인레이아웃 오브젝트 생성 및 인플레이트
         */
        final int width = 720;
        // Example: a screen 480 pixels wide gets paint_template_480, while one 720 pixels or wider
        // gets paint_template.
        if(BasicInfo.screenWidth < width) {
            setContentView(R.layout.paint_template_480);
        }
	    	else {   		
			setContentView(R.layout.paint_template);
		}

        // callDialog treats index 0 of this array as the shop entry.
        basicMenus = new String[] { getResources().getString(R.string.move_to_shop) };// 다이얼로그 사용을 위한 메뉴 설정

  
        /**
         * 서브 카테고리(컨트롤 레이아웃) 뷰 오브젝트
         */
        templateCategoryView = (RelativeLayout) this.findViewById(R.id.templateSubCategoryLayout);
        // onStart dereferences the buttons, markers and scroll container this call looks up, so it
        // must run here, before the first onStart.
        setButtonPerformance(); 
    }
	


	/**
	 * 현재 스크린사이즈 가져오기
	 */
	public void getCurrentScreenSize(){        	
            // The width and height are in pixels and are written to static fields of BasicInfo,
            // not to fields of this activity.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            BasicInfo.screenWidth = displayMetrics.widthPixels;
            BasicInfo.screenHeight = displayMetrics.heightPixels;
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "TemplateActivity onStart");
		// Mode 0 is private mode; a missing flag falls back to "not_purchased", so only the exact
		// string "purchased" counts as bought.
		SharedPreferences pref = this.getSharedPreferences("in_app_pref",0);  
		/**
		 * Happyday 템플릿 구매하지 않았을 시, 버튼 배경 제거
		 */
		if(!pref.getString("template_happyday_purchased_flag", "not_purchased").contentEquals("purchased")){
			happydayBtn.setBackgroundDrawable(null);
			tmpHappydaySelect.setBackgroundDrawable(null);
			happydayEnable = false;
		} else {
			happydayBtn.setBackgroundResource(R.drawable.talk_template_sum_happyday_deselect);
			tmpHappydaySelect.setBackgroundResource(R.drawable.talk_template_sum_select);
			happydayEnable = true;
		}
		/**
		 * Springday 템플릿 구매하지 않았을 시, 버튼 배경 제거
		 */
		if(!pref.getString("template_springday_purchased_flag", "not_purchased").contentEquals("purchased")){
			springdayBtn.setBackgroundDrawable(null);
			tmpSpringdaySelect.setBackgroundDrawable(null);
			springEnable = false;
		} else {
			springdayBtn.setBackgroundResource(R.drawable.talk_template_sum_springday_deselect);
			tmpSpringdaySelect.setBackgroundResource(R.drawable.talk_template_sum_select);
			springEnable = true;
		}
		// onStop has already unloaded the previous bitmaps, so the stack and the container's
		// template views are empty when this load runs again after a return.
		loadImage(selectedTemplate);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Frees the template bitmaps and their views while the screen is hidden; onStart rebuilds
		// them.
		unLoadImage();
		// The chat token and room title survive only if a back press, the shop, a thumbnail pick
		// or a handled result set remainChatPlus before this stop.
		if (BasicInfo.ClientToken != null && !remainChatPlus) {
			BasicInfo.ClientToken = null;
			BasicInfo.ChatRoomTitle = null;
		}
		// Reset after each stop, so a later stop that no button caused clears the token.
		remainChatPlus = false;
		Log.i(LOG_TAG, "TemplateActivity onStop");
	}

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG,"TemplateActivity onDestroy");
        RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The event still goes on to super after finish(), so the default key handling runs as
	        // well.
	        if(event.getAction() == KeyEvent.ACTION_DOWN) {
	            switch(keyCode) {
	            case KeyEvent.KEYCODE_BACK :
	            	// 뒤로가기로 종료 시 onStop에서 BasicInfo를 null하지 않도록 함
	            	remainChatPlus = true;
	                finish();
	                break;
	            default:
	                break;
	            }
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	
	/**
	 * 버튼 클릭시 동작 정의
	 */
	public void setButtonPerformance() {
		
		templateScrollView = (RelativeLayout) this.findViewById(R.id.templateScrollView);
		
    	/**
    	 * 상점으로 이동
    	 */
    	shopBtn = (Button) findViewById(R.id.tmpShopBtn);
    	shopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remainChatPlus = true;
    			// CLEAR_TOP together with SINGLE_TOP reuses an existing ShopActivity in the task
    			// instead of stacking a new one, and its result comes back to onActivityResult
    			// under REQ_PURCHASE_REQUEST.
    			Intent intent = new Intent(getApplicationContext(), ShopActivity.class)
    		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
				intent.putExtra("Pen", "Template");
				startActivityForResult(intent, BasicInfo.REQ_PURCHASE_REQUEST);
			}
		});
    	
    	
    	
    	/**
    	 * 템플릿 버튼 클릭시
    	 */
    	baseBtn = (Button) findViewById(R.id.tmpBaseBtn);
    	happydayBtn = (Button) findViewById(R.id.tmpHappydayBtn);
    	springdayBtn = (Button) findViewById(R.id.tmpSpringdayBtn);
    	
    	tmpBaseSelect = (ImageView) findViewById(R.id.tmpBaseSelect);
    	tmpHappydaySelect = (ImageView) findViewById(R.id.tmpHappydaySelect);
    	tmpSpringdaySelect = (ImageView) findViewById(R.id.tmpSpringdaySelect);
    	
    	baseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// Base gets its selected image, purchased templates go back to their deselect
		    	// images and only the base marker stays visible; the old bitmaps are unloaded
		    	// first because unLoadImage pops every bitmap on the stack and would otherwise
		    	// free the new one too.
		    	if(!selectedTemplate.contentEquals("base")) {
		    		baseBtn.setBackgroundResource(R.drawable.talk_template_sum_base);
		    		if(happydayEnable) happydayBtn.setBackgroundResource(R.drawable.talk_template_sum_happyday_deselect);
		    		if(springEnable) springdayBtn.setBackgroundResource(R.drawable.talk_template_sum_springday_deselect);
		    		tmpBaseSelect.setVisibility(View.VISIBLE);
		    		tmpHappydaySelect.setVisibility(View.INVISIBLE);
		    		tmpSpringdaySelect.setVisibility(View.INVISIBLE);
		    		selectedTemplate = "base";
		    		unLoadImage();
		    		loadImage(selectedTemplate);
		    	}
			}
		});
    	happydayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// The purchase flag is read from preferences again here; an unpurchased template
		    	// only opens the shop dialog and leaves selectedTemplate and the loaded image
		    	// unchanged.
		    	if(!selectedTemplate.contentEquals("happyday")) {
		    		SharedPreferences pref = getSharedPreferences("in_app_pref",0);  
		    		/**
		    		 * 구매하였다면 선택 표시
		    		 */
		    		if(pref.getString("template_happyday_purchased_flag", "not_purchased").contentEquals("purchased")){
		    			baseBtn.setBackgroundResource(R.drawable.talk_template_sum_base_deselect);
		    			if(happydayEnable) happydayBtn.setBackgroundResource(R.drawable.talk_template_sum_happyday);
		    			if(springEnable) springdayBtn.setBackgroundResource(R.drawable.talk_template_sum_springday_deselect);
			    		tmpBaseSelect.setVisibility(View.INVISIBLE);
			    		tmpHappydaySelect.setVisibility(View.VISIBLE);
			    		tmpSpringdaySelect.setVisibility(View.INVISIBLE);
			    		selectedTemplate = "happyday";
		    			unLoadImage();
				    	loadImage(selectedTemplate);
		    		} else {
		    			/**
		    			 * 구매하지않았다면 구매 안내 다이얼로그 출력
		    			 */
			    		callDialog();
		    		}
		    	}
			}
		});
    	springdayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// Mirrors the happyday handler, using the springday flag, images and marker.
		    	if(!selectedTemplate.contentEquals("springday")) {
		    		SharedPreferences pref = getSharedPreferences("in_app_pref",0);  
		    		/**
		    		 * 구매하였다면 선택 표시
		    		 */
		    		if(pref.getString("template_springday_purchased_flag", "not_purchased").contentEquals("purchased")){
		    			baseBtn.setBackgroundResource(R.drawable.talk_template_sum_base_deselect);
		    			if(happydayEnable) happydayBtn.setBackgroundResource(R.drawable.talk_template_sum_happyday_deselect);
		    			if(springEnable) springdayBtn.setBackgroundResource(R.drawable.talk_template_sum_springday);
		    			tmpBaseSelect.setVisibility(View.INVISIBLE);
			    		tmpHappydaySelect.setVisibility(View.INVISIBLE);
			    		tmpSpringdaySelect.setVisibility(View.VISIBLE);
			    		selectedTemplate = "springday";
		    			unLoadImage();
				    	loadImage(selectedTemplate);
		    		} else {
		    			/**
		    			 * 구매하지않았다면 구매 안내 다이얼로그 출력
		    			 */
			    		callDialog();
		    		}
		    	}
			}
		});
    	
	}
	
	/**
	 * 구매 안내 다이얼로그 출력
	 */
	public void callDialog() {
        // The dialog lists basicMenus as items and adds a cancel button with no listener, which
        // simply dismisses it.
        String msg = getResources().getString(R.string.need_purchase);// 다이얼로그 메세지 선언
        String cancel = getResources().getString(R.string.cancel_msg); //취소 메세지
        AlertDialog.Builder altD = new AlertDialog.Builder(this);
        altD.setTitle(msg);
        altD.setIcon(R.drawable.icon);
        altD.setItems(basicMenus, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Unlike shopBtn, this path opens the shop with startActivity, so no purchase
				// result comes back to onActivityResult.
				if(which == 0){ // 첫번째 메뉴 선택 시 
					remainChatPlus = true;
	    			Intent intent = new Intent(getApplicationContext(), ShopActivity.class)
	    		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
					intent.putExtra("Pen", "Template");
					startActivity(intent);
				}
			} 
        }); 
        altD.setNegativeButton(cancel, null); // 취소 버튼
        altD.show(); // 다이얼로그 표시
	}
	
	
	
	/**
	 * 로드된 이미지들 메모리해제 하기
	 */
	public void unLoadImage() {
		// Each popped bitmap is paired with a child counted back from the end of the container.
		// Example: with one bitmap and three children, count is 1 and childCnt is 2, so child 2,
		// the last CTImageView added, is cleared and removed.
		int count = bitmapManager.size();
		// This is the index of the last child; because removal always takes the current last
		// child, the next lookup at childCnt-i-1 is again the last one.
		int childCnt = templateScrollView.getChildCount()-1;
		Log.i(LOG_TAG, "(unLoadImage)Bitmap Size:"+count+",TouchView Size :"+childCnt);
		for (int i = 0; i<count; i++) {
			Bitmap mBitmap = bitmapManager.pop();
			if(mBitmap!=null)
				mBitmap.recycle(); 
			CTImageView templateImageTouch =(CTImageView)templateScrollView.getChildAt(childCnt-i);
			templateImageTouch.setBackgroundDrawable(null);
			// Clears the static listener shared by every CTImageView; loadImage sets a new one.
			CTImageView.listener = null;
			templateScrollView.removeView(templateImageTouch);
		}
	}
	
	/**
	 * 선택된 템플릿 이미지 로드
	 */
	private List<String> templateItems = new ArrayList<String>();
	/**
	 * The item list is cleared and refilled with itemName alone, so the loop runs once and each
	 * call adds exactly one CTImageView.
	 */
	public void loadImage(String itemName) {
		// Resets the scroll position so the new template starts at the top.
		templateScrollView.scrollTo(0, 0);
		Log.i(LOG_TAG,"loadImage()");
		templateItems.clear();
		templateItems.add(itemName);
		
		int imageCount = templateItems.size();
		int top_height = 0;// 처음시작 베이스 높이
		for (int i = 0; i<imageCount; i++) {
			
			Bitmap mBitmap = null;
			int itemTag = 0;
			int itemRow = 0;
			int itemColumn = 0;
			String item = templateItems.get(i);
			// Each template fixes a tag plus row and column counts that are passed to CTImageView
			// with the bitmap size; screens 800 pixels wide or more use the _800 drawable.
			if(item.contentEquals("base")) {
				itemTag = BasicInfo.ITEM_TAG_TEMPLATE_BASE;
				itemRow = 2;
				itemColumn = 3;
				if(BasicInfo.screenWidth>=800)
					mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_template_base_800);
				else
					mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_template_base);
			} else if(item.contentEquals("happyday")) {
				itemTag = BasicInfo.ITEM_TAG_TEMPLATE_HAPPYDAY;
				itemRow = 2;
				itemColumn = 5;
				if(BasicInfo.screenWidth>=800)
					mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_template_happyday_800);
				else
					mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_template_happyday);
			} else if(item.contentEquals("springday")) {
				itemTag = BasicInfo.ITEM_TAG_TEMPLATE_SPRINGDAY;
				itemRow = 2;
				itemColumn = 6;
				if(BasicInfo.screenWidth>=800)
					mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_template_springday_800);
				else
					mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_template_springday);
			}

			final int roundRadius = 18;
			// itemName must be one of the three known names, because otherwise mBitmap stays null
			// and getWidth throws.
			CTImageView templateImageTouch = new CTImageView(this, itemTag, itemColumn, itemRow, mBitmap.getWidth(), mBitmap.getHeight(), roundRadius);
    		RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.WRAP_CONTENT, 
    				RelativeLayout.LayoutParams.WRAP_CONTENT);
    		// Places this view below any earlier items; with the single item the margin is 0.
    		imageParam.topMargin = top_height;
    		templateImageTouch.setLayoutParams(imageParam);
    		Drawable dr = new BitmapDrawable(getApplicationContext().getResources(),mBitmap);
    		templateImageTouch.setBackgroundDrawable(dr);
    		templateScrollView.addView(templateImageTouch);
    		
    		// The listener is a static field of CTImageView, so this assignment replaces any
    		// earlier one; the picked tag and image number go to TemplateDetailActivity as extras.
    		CTImageView.listener = new OnCTImageViewListener() {
				@Override
				public void onSelectedImage(int tag, int imgNum) {
					Log.i(LOG_TAG, "Tag :"+tag+", SelectedImageNum :"+imgNum);
					// Set before the launch so that the onStop that follows keeps the chat token
					// while the detail screen is open.
					remainChatPlus = true;
					Intent newIntent = new Intent(getApplicationContext(), TemplateDetailActivity.class)
    					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
    				newIntent.putExtra("TEMPLATE_TAG", tag);
    				newIntent.putExtra("TEMPLATE_ITEM_NUM", imgNum);
    				startActivityForResult(newIntent, BasicInfo.REQ_TEMPLATE_DETAIL_ACTIVITY);
				}
			};
			// Pushed after the view is added, which keeps the stack order matched to the child
			// order that unLoadImage relies on.
			bitmapManager.push(mBitmap);
			// Example: a bitmap 300 pixels tall makes the next item start at a top margin of 315.
			top_height+=mBitmap.getHeight()+15;
			
		}
		
	}
	

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  Log.d(LOG_TAG, "ResultCode : " + resultCode + ", requestCode : " + requestCode);
		  // Only RESULT_OK results are acted on; any other result leaves this screen open.
		  if(resultCode == Activity.RESULT_OK) {
			  // A finished detail screen closes this screen as well and passes RESULT_OK up to its
			  // caller.
			  if(requestCode == BasicInfo.REQ_TEMPLATE_DETAIL_ACTIVITY) {
				  remainChatPlus = true;
				  setResult(Activity.RESULT_OK);
				  finish();
			  } else if(requestCode == BasicInfo.REQ_PURCHASE_REQUEST) {
				 remainChatPlus = true;
				 // Only a PATH_SEND extra equal to "RecommandToKakaotalk" is passed back to this
				 // activity's caller before finishing; any other value keeps the screen open.
				 String sendImgPath = data.getStringExtra("PATH_SEND");
				 if(sendImgPath!=null) if(sendImgPath.contentEquals("RecommandToKakaotalk")) {
					Intent intent = new Intent();
					intent.putExtra("PATH_SEND", "RecommandToKakaotalk");
		    		setResult(Activity.RESULT_OK, intent);
		    		finish();
				 }
			  }
		  }
    }
}
