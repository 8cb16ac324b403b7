/*
 * Shows a horizontally scrolling strip of full-screen help images, one image per page, that the
 * user pages through by swiping. setFeatureItems turns each drawable name into a screen-sized
 * bitmap used as a page background, and keeps those bitmaps so removeHelpFeature can recycle them.
 * Its touch listener passes events first to a GestureDetector whose fling handler steps one page;
 * other gestures end with a snap to the nearest page. Page width comes from the shared
 * BasicInfo.screenWidth, which must be set before construction.
 */
package kr.co.ixvilio.drawingSetting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Stack;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

public class HelpFeatureLayout extends HorizontalScrollView {

	Stack<Bitmap> bitmapManager = new Stack<Bitmap>();
	
	// for scrolling 
	private GestureDetector mGestureDetector;
	private ArrayList<String> mItems = null;
	/**
	 * Current page index, shared by the snap and fling logic and kept between 0 and the last item.
	 */
	private int mActiveFeature = 0;
	Context mContext;
	private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    
    public HelpFeatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public HelpFeatureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Only this constructor adds pages; the attribute-set constructors leave the view empty until
     * setFeatureItems is called.
     */
    public HelpFeatureLayout(Context context) {
        super(context);
        mContext = context;
		this.setHorizontalFadingEdgeEnabled(false);
		ArrayList<String> helpList = new ArrayList<String>();
		helpList.add("talk_setting_help1");
		helpList.add("talk_setting_help2");
		helpList.add("talk_setting_help3");
		helpList.add("talk_setting_help4");
		helpList.add("talk_setting_help5");
		helpList.add("talk_setting_help6");
		this.setFeatureItems(helpList);
    }

	public void setFeatureItems(ArrayList<String> items) {
		
		LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		internalWrapper.setBackgroundColor(Color.WHITE);
		addView(internalWrapper);
		
		mItems = items;
		for(int i=0; i<mItems.size();i++){
			LinearLayout featureLayout = (LinearLayout)View.inflate(getContext(), R.layout.helpfeature,null);
			int rId = 0;
			// Screens 800 pixels or wider look up an "_800" variant, so "talk_setting_help1"
			// becomes "talk_setting_help1_800".
			if(BasicInfo.screenWidth>=800){
				String findKey = mItems.get(i) + "_800";
				rId = getResources().getIdentifier(findKey,"drawable", mContext.getPackageName());
			}
			else{
				rId = getResources().getIdentifier(mItems.get(i),"drawable", mContext.getPackageName());
			}
			
			Bitmap helpBitmap = BitmapFactory.decodeResource(getResources(), rId);

			BitmapDrawable dr = null;
			// Pages must be exactly screenWidth wide because paging multiplies the page index by
			// screenWidth. A bitmap that already matches is used as is; otherwise a scaled copy
			// replaces it and the decoded original is recycled.
			if(helpBitmap.getWidth() == BasicInfo.screenWidth && helpBitmap.getHeight() == BasicInfo.screenHeight){
				dr = new BitmapDrawable(mContext.getResources(),helpBitmap);
				bitmapManager.push(helpBitmap);
			}
			else{
				Bitmap resizedImage = Bitmap.createScaledBitmap(helpBitmap, BasicInfo.screenWidth, BasicInfo.screenHeight, true);
				helpBitmap.recycle();
				dr = new BitmapDrawable(mContext.getResources(),resizedImage);
				bitmapManager.push(resizedImage);
			}
			featureLayout.setBackgroundDrawable(dr);
			internalWrapper.addView(featureLayout);
			}
		
		this.setOnTouchListener(new OnTouchListener() {
			// A fling handled by the detector wins. Otherwise, lifting or cancelling the touch
			// snaps to the nearest page, and other moves return false so normal scrolling
			// continues.
			public boolean onTouch(View v, MotionEvent event) {
				// If the user swipes
				if (mGestureDetector.onTouchEvent(event)) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					int scrollX = getScrollX();
					int featureWidth = BasicInfo.screenWidth;
					// Adding half a page rounds to the nearest page: with width 480, scrollX 700
					// gives 940/480 = 1 and scrolls to 480, while scrollX 750 gives 990/480 = 2
					// and scrolls to 960.
					mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
					int scrollTo = mActiveFeature * featureWidth;
					smoothScrollTo(scrollTo, 0);
					return true;
				} else {
					return false;
				}
			}
		});
		mGestureDetector = new GestureDetector(mContext, new MyGestureDetector());
	}
	
	public void removeHelpFeature(){
		// The size is read once because each pop shrinks the stack. Afterwards the pages must not
		// be drawn, since their backgrounds are recycled.
		int count = bitmapManager.size();
		for(int i=0;i<count;i++){
			Bitmap mBitmap = bitmapManager.pop();
			if(mBitmap != null){
				mBitmap.recycle();
			}
		}
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// right to left swipe 

				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// A leftward swipe advances one page, clamped to the last index.
					int featureWidth = BasicInfo.screenWidth;
					mActiveFeature = (mActiveFeature < (mItems.size() - 1))? mActiveFeature + 1:mItems.size() -1;
					smoothScrollTo(mActiveFeature * featureWidth, 0);
					return true;
				}
				// left to right swipe
				else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int featureWidth = BasicInfo.screenWidth;
					mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
					smoothScrollTo(mActiveFeature * featureWidth, 0);
					return true;
				}
			} catch (Exception e) {
				// Any exception leaves the fling unhandled, so the touch listener falls back to
				// snapping on ACTION_UP.
				Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
			}
			return false;
		}
	}	
}
