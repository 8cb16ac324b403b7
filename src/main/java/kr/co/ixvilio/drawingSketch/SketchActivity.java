/*
 * Shows a picker of sketch sheets and returns the chosen sketch to its caller. onCreate measures
 * the screen, picks a layout by width and binds the category buttons. onStart reads the purchase
 * flags from SharedPreferences to show or blank the paid categories, then loads the selected
 * category's sheet as a CTImageView in the scroll layout. unLoadImage undoes that on every stop or
 * category switch. Tapping a cell returns SKETCH_NAME and finishes. The shared flag remainChatPlus
 * tells onStop whether to keep or clear BasicInfo.ClientToken and ChatRoomTitle.
 */
package kr.co.ixvilio.drawingSketch;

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

public class SketchActivity extends Activity 
{
	public static final String LOG_TAG = "SketchActivity";
	
	/**
	 * One bitmap per CTImageView that loadImage added, pushed in the order the views were
	 * appended; unLoadImage pops them and pairs each with a child counted from the end of
	 * sketchScrollView.
	 */
	Stack<Bitmap> bitmapManager = new Stack<Bitmap>();
	
	/**
	 * Rebuilt on each loadImage call with only the requested name, so its loop runs once per call.
	 */
	private List<String> sketchItems = new ArrayList<String>();
	
	RelativeLayout sketchCategoryView;
	RelativeLayout sketchScrollView;
	
	Button boryBtn;
	Button circusBtn;
	Button shopBtn;
	Button jayBtn;
	Button talkBtn;
	
	ImageView tmpBorySelect;
	ImageView tmpCircusSelect;
	ImageView tmpTalkSelect;
	ImageView tmpJaySelect;
	
	/**
	 * Set by onStart from the purchase flags. Click handlers only restyle a category button whose
	 * flag is true, so an unpurchased button keeps its null background.
	 */
	boolean circusEnable = true;
	boolean jayEnable = true;
	boolean boryEnable = true;
	
	/**
	 * Set true by each path that leaves for another screen or returns a result (shop, purchase
	 * result, sketch tap, back key); onStop reads it and then resets it to false.
	 */
	boolean remainChatPlus = false;
	
	/**
	 * One of "talk", "circus", "jay" or "bory". It survives a stop, so the next onStart reloads
	 * the same category.
	 */
	String selectedSketch = "talk";
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

    	// Must run before the layout choice because it fills BasicInfo.screenWidth. For example,
    	// 480 pixels wide gives paint_sketch_480, and 720 or more gives paint_sketch.
    	getCurrentScreenSize();
    	
    	if(BasicInfo.screenWidth < 720)
    		setContentView(R.layout.paint_sketch_480);
    	else
    		setContentView(R.layout.paint_sketch);
    			
		sketchCategoryView = (RelativeLayout)findViewById(R.id.sketchSubCategoryLayout);
		
		// Binds every button and marker view here, because onStart dereferences circusBtn,
		// tmpCircusSelect and the others right after onCreate.
		setButtonPerformance();
    }
    
    /**
     * Writes the display size into static BasicInfo fields, which other code can read as well.
     */
    public void getCurrentScreenSize()
  	{
  		DisplayMetrics displayMetrics = new DisplayMetrics();
  		WindowManager wm =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
  		wm.getDefaultDisplay().getMetrics(displayMetrics);
  		
  		BasicInfo.screenWidth = displayMetrics.widthPixels;
  		BasicInfo.screenHeight = displayMetrics.heightPixels;
  	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) 
		{
			switch(requestCode)
			{
				case BasicInfo.REQ_PURCHASE_REQUEST:
				{
					// Makes the next onStop keep the chat token. When the shop reports the
					// recommend path, the same PATH_SEND value is forwarded to this activity's
					// caller and the activity closes.
					remainChatPlus = true;
					String sendImgPath = data.getStringExtra("PATH_SEND");
					if(sendImgPath != null)
					{
						if(sendImgPath.contentEquals("RecommandToKakaotalk") == true)
		    			{
							Intent intent = new Intent();
			    			intent.putExtra("PATH_SEND", "RecommandToKakaotalk");
			    			setResult(RESULT_OK, intent);
			    			
			    			finish();
		    			}
					}
						
					break;
				}
			}
		}
	}
    
    @Override
	protected void onStart() 
	{
		super.onStart();

		Log.i(LOG_TAG, "SketchActivity onStart");		

		// Mode 0 is MODE_PRIVATE. The flags are re-read on every start, so a purchase made in the
		// shop takes effect on return. Any value other than exactly "purchased", including the
		// missing-key default, blanks that button and its marker and disables it. "talk" has no
		// flag and is always usable.
		SharedPreferences pref = getSharedPreferences("in_app_pref", 0);
		// Restore preferences
		String purchase_flag_circus = pref.getString("sketch_circus_purchased_flag", "not_purchased");
		if(purchase_flag_circus.contentEquals("purchased") == false)
		{
			circusBtn.setBackgroundDrawable(null);
			tmpCircusSelect.setBackgroundDrawable(null);
			circusEnable = false;
		}
		else
		{
			circusBtn.setBackgroundResource(R.drawable.talk_sketch_sum_circus_deselect);
			tmpCircusSelect.setBackgroundResource(R.drawable.talk_template_sum_select);
			circusEnable = true;
		}
		
		String purchase_flag_jay = pref.getString("sketch_jay_purchased_flag", "not_purchased");
		if(purchase_flag_jay.contentEquals("purchased") == false)
		{
			jayBtn.setBackgroundDrawable(null);
			tmpJaySelect.setBackgroundDrawable(null);
			jayEnable = false;
		}
		else
		{
			jayBtn.setBackgroundResource(R.drawable.talk_sketch_sum_jay_deselect);
			tmpJaySelect.setBackgroundResource(R.drawable.talk_template_sum_select);
			jayEnable = true;
		}
		
		String purchase_flag_bory = pref.getString("sketch_bory_purchased_flag", "not_purchased");
		if(purchase_flag_bory.contentEquals("purchased") == false)
		{
			boryBtn.setBackgroundDrawable(null);
			tmpBorySelect.setBackgroundDrawable(null);
			boryEnable = false;
		}
		else
		{
			boryBtn.setBackgroundResource(R.drawable.talk_sketch_sum_bory_deselect);
			tmpBorySelect.setBackgroundResource(R.drawable.talk_template_sum_select);
			boryEnable = true;
		}
		
		// Paired with unLoadImage in onStop, so the bitmap stack and the added views are rebuilt
		// together on each start.
		loadImage(selectedSketch);
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// Frees the sheet bitmaps while the activity is not visible; onStart loads them again.
		unLoadImage();

		// The token is cleared only on a stop that none of the flagged paths caused, for example
		// leaving with the home key.
		if(BasicInfo.ClientToken != null && remainChatPlus == false)
		{
			BasicInfo.ClientToken = null;
			BasicInfo.ChatRoomTitle = null;
		}
		// Reset after each stop, so a later stop that no button caused clears the token.
		remainChatPlus = false;
		
		Log.i(LOG_TAG, "SketchActivity onStop");
	}
	
	@Override
	protected void onDestroy()
	{
		Log.i(LOG_TAG, "SketchActivity onDestroy");
		// Passes the whole window view tree, from its root view, to RecycleUtils before the
		// activity is torn down. super.onDestroy runs last.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	public void setButtonPerformance()
    {
    	sketchScrollView = (RelativeLayout)findViewById(R.id.sketchScrollView);
    	
    	shopBtn = (Button)findViewById(R.id.sketchShopBtn);
    	shopBtn.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				// Keeps the token through the stop caused by opening the shop. The result returns
				// to onActivityResult under REQ_PURCHASE_REQUEST, with "Pen" set to "Sketch" for
				// the shop.
				remainChatPlus = true;
				
				Intent nextActivity = new Intent(getApplicationContext(), ShopActivity.class);
               	 nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
               	nextActivity.putExtra("Pen", "Sketch");
                startActivityForResult(nextActivity, BasicInfo.REQ_PURCHASE_REQUEST);
			}	
		});
    	
    	talkBtn = (Button)findViewById(R.id.tmpTalkBtn);
    	circusBtn = (Button)findViewById(R.id.tmpCircusBtn);
    	jayBtn = (Button)findViewById(R.id.tmpJayBtn);
    	boryBtn = (Button)findViewById(R.id.tmpBoryBtn);
    	
    	tmpTalkSelect = (ImageView)findViewById(R.id.tmpTalkSelect);
    	tmpCircusSelect = (ImageView)findViewById(R.id.tmpCircusSelect);
    	tmpJaySelect = (ImageView)findViewById(R.id.tmpJaySelect);
    	tmpBorySelect = (ImageView)findViewById(R.id.tmpBorySelect);
    	
    	talkBtn.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				// A tap on the category already selected does nothing. "talk" needs no purchase
				// check. Only enabled buttons get their deselect image, so disabled ones stay
				// blank.
				if(!selectedSketch.contentEquals("talk"))
				{
					talkBtn.setBackgroundResource(R.drawable.talk_sketch_sum_talk);
					
					if(circusEnable)
						circusBtn.setBackgroundResource(R.drawable.talk_sketch_sum_circus_deselect);
					
					if(jayEnable)
						jayBtn.setBackgroundResource(R.drawable.talk_sketch_sum_jay_deselect);
					
					if(boryEnable)
						boryBtn.setBackgroundResource(R.drawable.talk_sketch_sum_bory_deselect);
					
					tmpTalkSelect.setVisibility(View.VISIBLE);
					tmpCircusSelect.setVisibility(View.INVISIBLE);
					tmpJaySelect.setVisibility(View.INVISIBLE);
					tmpBorySelect.setVisibility(View.INVISIBLE);
					
					selectedSketch = "talk";
					// Unloads before loading, so the stack and the scroll layout hold only the
					// current sheet.
					unLoadImage();
					loadImage(selectedSketch);
				}
			}
		});
    	
    	circusBtn.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				// Reads the stored flag again instead of circusEnable. A tap on an unpurchased
				// category changes nothing.
				if(!selectedSketch.contentEquals("circus"))
				{
					SharedPreferences pref = getSharedPreferences("in_app_pref", 0);
					
					String purchase_flag = pref.getString("sketch_circus_purchased_flag", "not_purchased");
					if(purchase_flag.contentEquals("purchased") == true)
					{
						talkBtn.setBackgroundResource(R.drawable.talk_sketch_sum_talk_deselect);
						
						if(circusEnable)
							circusBtn.setBackgroundResource(R.drawable.talk_sketch_sum_circus);
						
						if(jayEnable)
							jayBtn.setBackgroundResource(R.drawable.talk_sketch_sum_jay_deselect);
						
						if(boryEnable)
							boryBtn.setBackgroundResource(R.drawable.talk_sketch_sum_bory_deselect);
						
						tmpTalkSelect.setVisibility(View.INVISIBLE);
						tmpCircusSelect.setVisibility(View.VISIBLE);
						tmpJaySelect.setVisibility(View.INVISIBLE);
						tmpBorySelect.setVisibility(View.INVISIBLE);
						
						selectedSketch = "circus";
						unLoadImage();
						loadImage(selectedSketch);
					}
				}
				
			}
		});
    	
    	jayBtn.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				// Same pattern as circus, keyed on sketch_jay_purchased_flag.
				if(!selectedSketch.contentEquals("jay"))
				{
					SharedPreferences pref = getSharedPreferences("in_app_pref", 0);
					
					String purchase_flag = pref.getString("sketch_jay_purchased_flag", "not_purchased");
					if(purchase_flag.contentEquals("purchased") == true)
					{
						talkBtn.setBackgroundResource(R.drawable.talk_sketch_sum_talk_deselect);
						
						if(circusEnable)
							circusBtn.setBackgroundResource(R.drawable.talk_sketch_sum_circus_deselect);
						
						if(jayEnable)
							jayBtn.setBackgroundResource(R.drawable.talk_sketch_sum_jay);
						
						if(boryEnable)
							boryBtn.setBackgroundResource(R.drawable.talk_sketch_sum_bory_deselect);
						
						tmpTalkSelect.setVisibility(View.INVISIBLE);
						tmpCircusSelect.setVisibility(View.INVISIBLE);
						tmpJaySelect.setVisibility(View.VISIBLE);
						tmpBorySelect.setVisibility(View.INVISIBLE);
						
						selectedSketch = "jay";
						unLoadImage();
						loadImage(selectedSketch);
					}
				}
			}
		});
    	
    	boryBtn.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				// Same pattern as circus, keyed on sketch_bory_purchased_flag.
				if(!selectedSketch.contentEquals("bory"))
				{
					SharedPreferences pref = getSharedPreferences("in_app_pref", 0);
					
					String purchase_flag = pref.getString("sketch_bory_purchased_flag", "not_purchased");
					if(purchase_flag.contentEquals("purchased") == true)
					{
						talkBtn.setBackgroundResource(R.drawable.talk_sketch_sum_talk_deselect);
						
						if(circusEnable)
							circusBtn.setBackgroundResource(R.drawable.talk_sketch_sum_circus_deselect);
						
						if(jayEnable)
							jayBtn.setBackgroundResource(R.drawable.talk_sketch_sum_jay_deselect);
						
						if(boryEnable)
							boryBtn.setBackgroundResource(R.drawable.talk_sketch_sum_bory);
						
						tmpTalkSelect.setVisibility(View.INVISIBLE);
						tmpCircusSelect.setVisibility(View.INVISIBLE);
						tmpJaySelect.setVisibility(View.INVISIBLE);
						tmpBorySelect.setVisibility(View.VISIBLE);
						
						selectedSketch = "bory";
						unLoadImage();
						loadImage(selectedSketch);
					}
				}
			}
		});
    }
    
    /**
     * Pops each bitmap and removes the child at index childCnt-i, so the last bitmap pushed
     * matches the last view added. This relies on the loaded sheets being the final children. With
     * k earlier children and one sheet, childCnt is k and child k is removed. An empty stack skips
     * the loop.
     */
    public void unLoadImage()
    {
    	int count = bitmapManager.size();
    	
		Bitmap mBitmap;
		
		int childCnt = sketchScrollView.getChildCount()-1;
		Log.i(LOG_TAG, "(unLoadImage)Bitmap Size:"+count+",TouchView Size :"+childCnt);
		
		for(int i = 0; i < count; i++)
		{
			mBitmap = bitmapManager.pop();
			
			if(mBitmap != null)
				mBitmap.recycle();
			
			// The cast assumes that the trailing children were all created by loadImage.
			CTImageView sketchImageTouch = (CTImageView)sketchScrollView.getChildAt(childCnt-i);
			sketchImageTouch.setBackgroundDrawable(null);
			
			// The listener is static on CTImageView, so it is cleared together with the views it
			// served.
			CTImageView.listener = null;
			sketchScrollView.removeView(sketchImageTouch);
		}
    }
    
    /**
     * Decodes the named category's sheet, adds it as a CTImageView under any earlier sheets and
     * registers the tap listener. Tag, row and column per name follow the table below.
     */
    public void loadImage(String itemName)
    {
    	Log.i(LOG_TAG, "loadImage()");
    	
		sketchItems.clear();
		sketchItems.add(itemName);
		
		Bitmap mBitmap = null;
		
		int itemTag = 0;
		int itemRow = 0, itemColumn = 0;
		
		//TOP부터 위치값 
		int top_height = 0;
		
		/*
		 * Tag Order - Row - Column
		 * 
		 * Talk	   : 0 - 2 - 3
		 * Circus  : 1 - 2 - 5
		 * Jay     : 2 - 2 - 5
		 * Bory    : 3 - 2 - 5   
		 * */
		
		int imageCount = sketchItems.size();
		for(int i = 0; i < imageCount; i++)
		{
			mBitmap = null;
			
			itemTag = 0;
			itemRow = 0;
			itemColumn = 0;
			
			String item = sketchItems.get(i);
			
			if(item.contentEquals("talk"))
    		{
				itemTag = BasicInfo.ITEM_TAG_SKETCH_BASE;
        		itemRow = 2;
        		itemColumn = 3;
        		
    			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.item_sketch_talk);
    		}
    		else if(item.contentEquals("circus"))
    		{
    			itemTag = BasicInfo.ITEM_TAG_SKETCH_CIRCUS;
        		itemRow = 2;
        		itemColumn = 5;
        		
    			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.item_sketch_circus);
    		}
    		else if(item.contentEquals("jay"))
    		{
    			itemTag = BasicInfo.ITEM_TAG_SKETCH_JAY;
        		itemRow = 2;
        		itemColumn = 5;
        		
    			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.item_sketch_jay);
    		}
    		else if(item.contentEquals("bory"))
    		{
    			itemTag = BasicInfo.ITEM_TAG_SKETCH_BORY;
        		itemRow = 2;
        		itemColumn = 5;
        		
    			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.item_sketch_bory);
    		}
			
			// Passes column before row, then the bitmap's pixel size, so the view can work with
			// the sheet's grid of cells.
			final CTImageView sketchImage = new CTImageView(this, itemTag,
							itemColumn, itemRow,
							mBitmap.getWidth(), mBitmap.getHeight(),
							18);
	        
			RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        																			 RelativeLayout.LayoutParams.WRAP_CONTENT);
	        
			// Stacks sheets vertically. For example, a 600-pixel-high sheet puts the next one at a
			// top margin of 615 (height plus 15).
			imageParam.topMargin = top_height;
			
			sketchImage.setLayoutParams(imageParam);
	        
			final Drawable dr = new BitmapDrawable(getApplicationContext().getResources(), mBitmap);
	        
	        sketchImage.setBackgroundDrawable(dr);

	        sketchScrollView.addView(sketchImage);
	        
	        // Set OnCTImageViewListener
			CTImageView.listener = new OnCTImageViewListener()
			{
				@Override
	            public void onSelectedImage(int tag, int imgNum) 
				{
					// Keeps the token through the finish below. The name is a prefix chosen by tag
					// plus the cell number: tag ITEM_TAG_SKETCH_CIRCUS with imgNum 3 gives
					// "item_sketch_circus3". An unmatched tag leaves sketchName null.
					remainChatPlus = true;
					
					Log.i(LOG_TAG, "Tag :" + tag +", SelectedImageNum :" + imgNum);
					
					String sketchName = null;
					
					switch(tag)
					{
						case BasicInfo.ITEM_TAG_SKETCH_BASE:
							sketchName = "item_sketch_talk"+imgNum;
							break;
						
						case BasicInfo.ITEM_TAG_SKETCH_CIRCUS:
							sketchName = "item_sketch_circus"+imgNum;
							break;
							
						case BasicInfo.ITEM_TAG_SKETCH_JAY:
							sketchName = "item_sketch_jay"+imgNum;
							break;
							
						case BasicInfo.ITEM_TAG_SKETCH_BORY:
							sketchName = "item_sketch_bory"+imgNum;
							break;
					}
					
					Intent intent = new Intent();
	    			intent.putExtra("SKETCH_NAME", sketchName);
	    			setResult(RESULT_OK, intent);
	    			
	    			finish();
	            }
	        };	
	        
			// Pushed after addView, so stack order matches child order for unLoadImage.
			bitmapManager.push(mBitmap);
	        
			top_height += mBitmap.getHeight()+15;
		}
    }
    
    /*
	 * Explain : BackKey Event
	 *  
	 * Option - Finish()
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back marks the coming stop as one that keeps the chat token, then closes without setting
        // a result. The event is still passed to the superclass.
        if(event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch(keyCode)
            {
            	case KeyEvent.KEYCODE_BACK:
            		remainChatPlus = true;
            		finish();
            		break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
