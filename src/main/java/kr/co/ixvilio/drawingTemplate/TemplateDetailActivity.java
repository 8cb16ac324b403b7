/*
 * Shows one picture template and lets the user fill each of its one to four photo slots, then
 * saves the composed screen as a PNG for the caller. On first window focus the board size is read,
 * the slot buttons are positioned, listeners are wired and one bitmap per slot is allocated. An
 * add button opens a gallery picker with crop extras. A picked photo enters edit mode: the photo
 * is placed under gestures, and the slot's mask image is drawn half transparent above it. Saving
 * the slot captures the board, cuts it with the mask into that slot's bitmap and returns to the
 * template view.
 */
package kr.co.ixvilio.drawingTemplate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kr.co.ixvilio.drawingUtil.RecycleUtils;
import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

public class TemplateDetailActivity extends Activity {
	public static final String LOG_TAG = "TemplateDetailActivity";
	
	/**
	 * Size of editLayout in pixels. It is static, so it is shared by all instances, and it stays 0
	 * until the first onWindowFocusChanged. Bitmap sizing and mask scaling read it.
	 */
	private static int PAINTBOARD_WIDTH 	= 0;
	private static int PAINTBOARD_HEIGHT 	= 0;
		
	/**
	 * Template category from the "TEMPLATE_TAG" extra. setTemplateButtons matches it to a category
	 * name and a button layout.
	 */
	int itemTag			= 0;
	/**
	 * Template variant within the category. It is appended to the drawable names, as in
	 * "item_template_base3".
	 */
	int imgNum			= 0;
	
	/**
	 * Slot (0 to 3) whose add button was pressed last. It chooses the mask drawable and the target
	 * bitmap and sub image.
	 */
	int pressedTag		= 0;
	/**
	 * Number of slots used by the current template, 1 to 4, set by the per-category button
	 * methods. It stays 0 if itemTag matches no category.
	 */
	int buttonNum		= 0;
	/**
	 * Makes the one-time setup in onWindowFocusChanged run only once, because focus changes happen
	 * many times.
	 */
	boolean isFirstLoading = true;
	String categoryName = new String();
	
	/**
	 * Holds the gesture view and the photo being positioned. Its area is also the region cut out
	 * of the screen capture.
	 */
	FrameLayout editLayout;
	RelativeLayout mainLayout;
	RelativeLayout slidingBar;
	
	/**
	 * The photo being positioned in edit mode. Its matrix comes from GestureRecognizer callbacks.
	 */
	ImageView tmpImage;
	ImageView mainImage;
	
	/**
	 * Shows slot 0's masked result from mBitmap0. The other sub images do the same for slots 1 to
	 * 3.
	 */
	ImageView subImage0;
	ImageView subImage1;
	ImageView subImage2;
	ImageView subImage3;	
	
	Button addButton0;
	Button addButton1;
	Button addButton2;
	Button addButton3;

	Button cancelStateBtn;
	Button saveStateBtn;
	
	GestureRecognizer gestureRecognizer;

	Button saveBtn;
	
	/**
	 * One board-sized bitmap per slot. Only mBitmap0 always exists; mBitmap1 to mBitmap3 exist
	 * only when buttonNum is high enough.
	 */
	Bitmap mBitmap0;
	Bitmap mBitmap1;
	Bitmap mBitmap2;
	Bitmap mBitmap3;
	/**
	 * A single canvas that getMaskedPhotoImage points at the pressed slot's bitmap before drawing.
	 */
	Canvas mCanvas;
	
	/**
	 * The picked photo, decoded with a sample size. It is recycled before each new decode.
	 */
	Bitmap photoBitmap = null;
	/**
	 * The template or mask drawable shown in mainImage. resized holds its scaled copy when widths
	 * differ.
	 */
	Bitmap mainBitmap = null;
	Bitmap resized = null;
	
	TextView tmpBottomBarMessage;
	
	/**
	 * Set to true just before this screen stops on purpose (gallery, save, back). While it is
	 * false, onStop clears BasicInfo's chat token and room title.
	 */
	boolean remainChatPlus = false;
	
	/**
	 * Stores the display size in BasicInfo's static fields. onCreate reads the width right away to
	 * choose a layout.
	 */
	public void getCurrentScreenSize(){
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		BasicInfo.screenWidth = metrics.widthPixels;
		BasicInfo.screenHeight = metrics.heightPixels;
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCurrentScreenSize();
        // Displays narrower than 720 pixels get the "_480" layout.
        if(BasicInfo.screenWidth <720)     setContentView(R.layout.paint_template_detail_480);
        else    setContentView(R.layout.paint_template_detail);

        Intent intent = getIntent();
        
        // A missing extra falls back to 0 for both the category and the variant.
        itemTag	= intent.getIntExtra("TEMPLATE_TAG", 0);
        imgNum 	= intent.getIntExtra("TEMPLATE_ITEM_NUM", 0);
        
        Log.i(LOG_TAG, "Tag :" + itemTag + ", ImgNum :" + imgNum);
        
        editLayout 		= (FrameLayout)	findViewById(R.id.editTemplateLayout);
        
        tmpImage = new ImageView(this);
        // MATRIX scale type makes the view draw the photo with the gesture matrix, not with a
        // fitted scale.
        tmpImage.setScaleType(ImageView.ScaleType.MATRIX);

        gestureRecognizer = new GestureRecognizer(this);      
        
        // The listener is a static field on GestureRecognizer. Each matrix it reports moves or
        // scales tmpImage at once.
        GestureRecognizer.listener = new OnGestureRecognizerListener() {
        	@Override
        	public void onChangeMatrix(Matrix matrix) {
        		tmpImage.setImageMatrix(matrix);
        	}
        };
        
        saveBtn = (Button) findViewById(R.id.tmpSaveBtn);
        
        // In a FrameLayout, a child added later draws on top, so tmpImage covers the gesture view.
        editLayout.addView(gestureRecognizer);
        editLayout.addView(tmpImage);
        // Stays hidden until a photo comes back from the picker.
        editLayout.setVisibility(View.INVISIBLE);
		
        mainLayout 	= (RelativeLayout)	findViewById(R.id.mainTemplateLayout);
		mainImage 	= (ImageView)	findViewById(R.id.mainImage);
		
		subImage0		= (ImageView)	findViewById(R.id.subImage0);
        subImage1		= (ImageView)	findViewById(R.id.subImage1);
        subImage2		= (ImageView)	findViewById(R.id.subImage2);
        subImage3		= (ImageView)	findViewById(R.id.subImage3);
        
        addButton0		= (Button)	findViewById(R.id.subButton0);
        addButton1		= (Button)	findViewById(R.id.subButton1);
        addButton2		= (Button)	findViewById(R.id.subButton2);
        addButton3		= (Button)	findViewById(R.id.subButton3);
		
		slidingBar		= (RelativeLayout) findViewById(R.id.tmpSlideTopBarLayout);
		cancelStateBtn 	= (Button) findViewById(R.id.tmpCancelStateBtn);
		saveStateBtn 	= (Button) findViewById(R.id.tmpSaveStateBtn);
		
		tmpBottomBarMessage		= (TextView) findViewById(R.id.tmpBottomBarMessage);
		tmpBottomBarMessage.setText(getResources().getString(R.string.template_add_photo));
		
	}
	@Override
	protected void onStop(){
		super.onStop();
		
    	// The token is kept only if one of this screen's own actions caused the stop; any other
    	// stop, such as leaving the app, drops it.
    	if(BasicInfo.ClientToken != null){    		
    		if(remainChatPlus == false){
    			BasicInfo.ClientToken = null;
    			BasicInfo.ChatRoomTitle = null;
    		}    		
    	}
		// Reset after each stop, so a later stop that no button caused clears the token.
		remainChatPlus = false;
    	
    	Log.i(LOG_TAG, "TemplateDetailActivity onStop");
	}

	@Override
	protected void onDestroy() {
		// Each bitmap this screen owns is recycled and its field cleared, so no view or later call
		// keeps using a recycled bitmap through the field.
		if(mBitmap0 != null){
			 mBitmap0.recycle();
			 mBitmap0 = null;
		 }
		
		if(mBitmap1 != null){
			mBitmap1.recycle();
			mBitmap1 = null;
		}
		
		if(mBitmap2 != null){
			mBitmap2.recycle();
			mBitmap2 = null;
		}
		
		if(mBitmap3 != null){
			mBitmap3.recycle();
			mBitmap3 = null;
		}
		
		if(photoBitmap != null){
			photoBitmap.recycle();
			photoBitmap = null;
		}
		
		if(mainBitmap != null){
			mainBitmap.recycle();
			mainBitmap = null;
		}
		
		if(resized != null){
			resized.recycle();
			resized = null;
		}
		
		// RecycleUtils.recursiveRecycle is handed the whole view tree before super.onDestroy runs.
		RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());

		System.gc();
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed here. In edit mode it leaves edit mode and keeps the screen open.
		// Otherwise it finishes without setting a result, with remainChatPlus set so onStop keeps
		// the chat token.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				result = true;
				if(editLayout.getVisibility() == View.VISIBLE)
					restoreInitialState();
				else{
					remainChatPlus = true;
					finish();
				}
			}

		}

		if (result) {
			return result;
		}
		// Keys not handled above go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// View sizes are still 0 in onCreate. The first focus comes after layout, so widths and
		// heights are real here.
		if(isFirstLoading){
			PAINTBOARD_WIDTH	= editLayout.getWidth();
			PAINTBOARD_HEIGHT	= editLayout.getHeight();
			
			// setTemplateButtons must run first: it sets categoryName, which the template image
			// name needs, and buttonNum, which the bitmap allocation below needs.
			setTemplateButtons();
			setLayoutPerformance();
						
    		Canvas canvas = new Canvas();
        	// For example, a 720 by 1000 board gives each ARGB_8888 slot bitmap 720*1000*4 =
        	// 2,880,000 bytes.
        	Bitmap img0 = Bitmap.createBitmap(PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT, Bitmap.Config.ARGB_8888);
        	Bitmap img1 = null;
        	Bitmap img2 = null;
        	Bitmap img3 = null;
        	
        	// Only the slots the template uses get a bitmap, so a one-slot template allocates just
        	// img0.
        	if(buttonNum > 1)	img1 = Bitmap.createBitmap(PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT, Bitmap.Config.ARGB_8888);
        	if(buttonNum > 2)	img2 = Bitmap.createBitmap(PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT, Bitmap.Config.ARGB_8888);
        	if(buttonNum > 3)	img3 = Bitmap.createBitmap(PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT, Bitmap.Config.ARGB_8888);
        	
        	canvas.setBitmap(img0);
        	
        	// The canvas starts on slot 0. getMaskedPhotoImage retargets it for other slots.
        	mCanvas 	= canvas;
        	mBitmap0 	= img0;
        	
        	if(buttonNum > 1)	mBitmap1 	= img1;
        	if(buttonNum > 2)	mBitmap2 	= img2;
        	if(buttonNum > 3)	mBitmap3 	= img3;
        	
        	isFirstLoading = false;
		}
		
	}
	
	/**
	 * Shows the template image and attaches the click handlers. It needs buttonNum and
	 * categoryName already set.
	 */
	public void setLayoutPerformance(){
		String imgName = getTemplateImageName();
		setMainImageView(imgName);
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Final save: the screen finishes with a result, so the chat token is kept.
				remainChatPlus = true;
				
				// The add buttons lie over the board, so they are hidden before the capture to
				// keep them out of the saved image.
				addButton0.setVisibility(View.INVISIBLE);
				addButton1.setVisibility(View.INVISIBLE);
				addButton2.setVisibility(View.INVISIBLE);
				addButton3.setVisibility(View.INVISIBLE);
				
				Bitmap screenImg = getPhotoImage();
				
				String imagePath  = BasicInfo.FOLDER_PHOTO + "tmp_Photo.png";
				// The PNG goes to a fixed name in BasicInfo.FOLDER_PHOTO, and an earlier file
				// there is replaced. The caller gets RESULT_OK only if the write succeeded.
				boolean saved = SaveBitmapToFileCache(screenImg, imagePath, 100);
				
				screenImg.recycle();
				
				setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		// Each add button records its slot index and then opens the same picker.
		addButton0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	pressedTag = 0;
            	
            	pushedAddButton();            	
            }
        });
		
		addButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	pressedTag = 1;
            	pushedAddButton();
            	
            }
        });
		
		addButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	pressedTag = 2;
            	pushedAddButton();
            	
            }
        });
		
		addButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	pressedTag = 3;
            	pushedAddButton();
            	
            }
        });
		
		cancelStateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	restoreInitialState();
            }
        });
		
		// The capture must come before restoreInitialState, because that hides editLayout and
		// switches the main image back to the template.
		saveStateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	getMaskedPhotoImage();
            	
            	restoreInitialState();
            }
        });
		
		
	}
	
	/**
	 * Each pick reuses one fixed file name, so only the latest photo is on disk.
	 */
	public void pushedAddButton(){
		String photoPath = "template_Photo.jpg";
		selectedGalleryMenu(photoPath);
	}
	
	/**
	 * Opens the system content picker for an image with crop extras. The picker writes the result
	 * to FOLDER_PHOTO/photoPath, and onActivityResult picks it up under
	 * REQ_TEMPLATE_DETAIL_PHOTOALBUM.
	 */
	private void selectedGalleryMenu(String photoPath) {
		remainChatPlus = true;
		
		// An old file is deleted so that onActivityResult's existence check cannot pick up a photo
		// from a previous pick.
		File previousFile = new File(BasicInfo.FOLDER_PHOTO + photoPath);
		if(previousFile.exists()){
			previousFile.delete();
		}
		
		// The crop output size and aspect match mainLayout. For example, 720 by 1000 asks for a
		// 720 by 1000 crop.
		int width = mainLayout.getWidth();
		int height = mainLayout.getHeight();
		
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// With return-data false, the cropped image is not returned in the result Intent; it is
		// written to the EXTRA_OUTPUT file.
		intent.putExtra("return-data", false);

		Uri imageCaptureUri = Uri.fromFile(new File(BasicInfo.FOLDER_PHOTO, photoPath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);

		startActivityForResult(intent, BasicInfo.REQ_TEMPLATE_DETAIL_PHOTOALBUM);		
	}
	
	/**
	 * Returns a new bitmap of editLayout's area, cut from the drawing cache of the whole window's
	 * root view. The caller owns the bitmap and must recycle it.
	 */
	public Bitmap getPhotoImage(){
		editLayout.setBackgroundColor(Color.BLACK);
		
        Rect rect = new Rect();
        Window window = getWindow();   
        window.getDecorView().getWindowVisibleDisplayFrame(rect);     
        // The visible frame's top edge gives the status bar height in pixels.
        int statusBarHeight = rect.top;

        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.tmpDetailTopBarLayout);
		
		int width = editLayout.getWidth();
		int height = editLayout.getHeight();
		// The crop starts at x 0 and at y = status bar + top bar height. It matches editLayout
		// only while editLayout lies at the left edge directly below tmpDetailTopBarLayout. For
		// example, a 50 pixel status bar and a 100 pixel top bar give a cut starting at y 150.
		int topPoint = statusBarHeight + topLayout.getHeight();
		
		Log.i(LOG_TAG, "Tmp Width : " + width + ", Height : " + height);
		
		View mainScreen = editLayout.getRootView();
		mainScreen.setDrawingCacheEnabled(true);
		
		// createBitmap throws if topPoint + height goes past the bottom of the cache bitmap.
		Bitmap cropBitmap = Bitmap.createBitmap(mainScreen.getDrawingCache(), 0, topPoint, width, height);
		editLayout.setBackgroundColor(Color.WHITE);
		return cropBitmap;
	}
	
	/**
	 * Fills the pressed slot with the captured photo, removes the parts covered by the slot's
	 * mask, and shows the result in that slot's sub image. The mask drawable is named
	 * "item_template_" + category + variant + "_" + slot, for example "item_template_happyday5_1".
	 */
	public void getMaskedPhotoImage(){		
		String maskName = "item_template_" + categoryName + imgNum + "_" + pressedTag;
		Log.i(LOG_TAG, "maskName : " + maskName);
		int rId = getResources().getIdentifier(maskName, "drawable", getPackageName());
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		
		// The shared canvas is pointed at the slot bitmap. A pressedTag above 3 would leave it on
		// the previous target.
		if(pressedTag == 0)			mCanvas.setBitmap(mBitmap0);
		else if(pressedTag == 1)	mCanvas.setBitmap(mBitmap1);
		else if(pressedTag == 2)	mCanvas.setBitmap(mBitmap2);
		else if(pressedTag == 3)	mCanvas.setBitmap(mBitmap3);
		
		Bitmap mainPhotoImage = getPhotoImage();
		// The capture is drawn at 0,0 over whatever the slot bitmap already holds; nothing clears
		// it first.
		mCanvas.drawBitmap(mainPhotoImage, 0, 0, paint);
		mainPhotoImage.recycle();
		
		Bitmap mBitmap = null;
		mBitmap = BitmapFactory.decodeResource(getResources(), rId);
		
		// With DST_OUT, the destination stays only where the mask is transparent. Photo pixels
		// under opaque mask pixels are erased, so the slot keeps just the mask's open area.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		
		// Only the width is compared. A mask whose width equals the board's is drawn as is, even
		// if its height differs.
		if (mBitmap.getWidth() != PAINTBOARD_WIDTH) {
			Bitmap resized = Bitmap.createScaledBitmap(mBitmap, PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT, true);
			mCanvas.drawBitmap(resized, 0, 0, paint);
			resized.recycle();
        } else {
        	mCanvas.drawBitmap(mBitmap, 0, 0, paint);
        }
		
		// The Xfermode is reset before the paint goes away, so no later use of the paint erases.
		paint.setXfermode(null);
		mBitmap.recycle();
        
        // The sub image shows the slot bitmap itself, not a copy. Later draws into the bitmap
        // appear there after the view is invalidated.
        if(pressedTag == 0)			subImage0.setImageBitmap(mBitmap0);
    	else if(pressedTag == 1)	subImage1.setImageBitmap(mBitmap1);
    	else if(pressedTag == 2)	subImage2.setImageBitmap(mBitmap2);
    	else if(pressedTag == 3)	subImage3.setImageBitmap(mBitmap3);
	}
	
	/**
	 * Leaves edit mode: it shows the full template at full opacity, hides the editing bar and
	 * shows only the add buttons and sub images of slots in use. Back, Cancel, Save slot and a
	 * failed picker result all call it.
	 */
	public void restoreInitialState(){
		String imgName = getTemplateImageName();
		setMainImageView(imgName);
		
		editLayout.setVisibility(View.INVISIBLE);
		mainImage.setAlpha(255);
		
		slidingBar.setVisibility(View.INVISIBLE);
		tmpBottomBarMessage.setText(getResources().getString(R.string.template_add_photo));
		
		// Slot 0 is always shown. Slots 1 to 3 follow buttonNum, so a two-slot template never
		// shows slots 2 and 3.
		addButton0.setVisibility(View.VISIBLE);
		subImage0.setVisibility(View.VISIBLE);
		
		if(buttonNum > 1){
			addButton1.setVisibility(View.VISIBLE);
			subImage1.setVisibility(View.VISIBLE);
		}
		
		if(buttonNum > 2){
			addButton2.setVisibility(View.VISIBLE);
			subImage2.setVisibility(View.VISIBLE);
		}
		
		if(buttonNum > 3){
			addButton3.setVisibility(View.VISIBLE);
			subImage3.setVisibility(View.VISIBLE);
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		
		Log.d(LOG_TAG, "ResultCode : " +  resultCode + ", requestCode : " + requestCode);
		if (resultCode != RESULT_OK) {
			restoreInitialState();
			return;
		}

		if(requestCode == BasicInfo.REQ_TEMPLATE_DETAIL_PHOTOALBUM){
			// Edit mode hides every slot control that is in use, so only the photo, the
			// translucent mask and the sliding bar remain.
			editLayout.setVisibility(View.VISIBLE);
			
			addButton0.setVisibility(View.INVISIBLE);
			subImage0.setVisibility(View.INVISIBLE);
			
			if(buttonNum > 1){
				addButton1.setVisibility(View.INVISIBLE);
				subImage1.setVisibility(View.INVISIBLE);
			}
			
			if(buttonNum > 2){
				addButton2.setVisibility(View.INVISIBLE);
				subImage2.setVisibility(View.INVISIBLE);
			}
			
			if(buttonNum > 3){
				addButton3.setVisibility(View.INVISIBLE);
				subImage3.setVisibility(View.INVISIBLE);
			}

			slidingBar.setVisibility(View.VISIBLE);
			tmpBottomBarMessage.setText(getResources().getString(R.string.template_guide));		
			
			// If the picker wrote no file, edit mode still opens, but no new photo is loaded.
			File imageFile = new File(BasicInfo.FOLDER_PHOTO + "template_Photo.jpg");
			if(imageFile.exists()){
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight.
				// getBitmapSize then turns it off and sets a sample size, and the second decode
				// reads the pixels.
				options.inJustDecodeBounds = true;
				
				if(photoBitmap != null){
					photoBitmap.recycle();
					photoBitmap = null;
				}
				
				photoBitmap = BitmapFactory.decodeFile(BasicInfo.FOLDER_PHOTO + "template_Photo.jpg", options);
				options = getBitmapSize(options);
				photoBitmap = BitmapFactory.decodeFile(BasicInfo.FOLDER_PHOTO + "template_Photo.jpg", options);
				
				// The old matrix is cleared and the gesture view gets the new photo size, so
				// positioning starts fresh for each photo.
				tmpImage.setImageMatrix(null);
				tmpImage.setImageBitmap(photoBitmap);
				gestureRecognizer.setImageSize(photoBitmap.getWidth(), photoBitmap.getHeight());
		    }
			
			String imageName = "item_template_" + categoryName + imgNum + "_" + pressedTag;
			Log.i(LOG_TAG, "imgName : " + imageName);
			
	    	// The mask for the chosen slot takes the template's place at alpha 150 of 255, so the
	    	// photo underneath shows through while it is placed.
	    	setMainImageView(imageName);
	    	mainImage.setAlpha(150);
		}
	}
	
	/**
	 * Chooses a power-of-two inSampleSize from the bounds-only decode and PAINTBOARD size, then
	 * turns off inJustDecodeBounds. For example, a 2000 by 1500 photo on a 720 by 1000 board:
	 * |1500-1000| = 500 is less than |2000-720| = 1280, so width is used, and 2000/720 = 2
	 * (integer division), giving a sample size of 2.
	 */
	public BitmapFactory.Options getBitmapSize(BitmapFactory.Options options){
		int targetWidth = PAINTBOARD_WIDTH;
		int targetHeight = PAINTBOARD_HEIGHT;
		
		// Before the board size is known (0), the photo is decoded at full size.
		if (targetWidth != 0 && targetHeight != 0) {
			double sampleSize;

			Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth - targetWidth);

			// Images under 8192 pixels keep the default inSampleSize. Because of the integer
			// division, a photo smaller than the board along the chosen side gives a ratio of 0.
			if (options.outHeight * options.outWidth * 2 >= 16384) {
				sampleSize = scaleByHeight ? options.outHeight / targetHeight : options.outWidth / targetWidth;
				// This rounds the ratio down to a power of two. A ratio of 5 gives floor(log2 5) =
				// 2, so the sample size is 4.
				options.inSampleSize = (int)Math.pow(2d, Math.floor(Math.log(sampleSize) / Math.log(2d)));
			}

			options.inJustDecodeBounds = false;
			options.inTempStorage = new byte[16 * 1024];
		} else {
			options.inSampleSize = 1;
			options.inJustDecodeBounds = false;
		}
		
		return options;
	}
	
	/**
	 * Decodes the named drawable and shows it in mainImage, scaled to the board when its width
	 * differs. The previous mainBitmap is recycled first.
	 */
	public void setMainImageView(String imgName) {
		
		if(mainBitmap != null){
			mainBitmap.recycle();
			mainBitmap = null;
		}
		
		// getIdentifier returns 0 when there is no drawable with that name, and then no new image
		// is set.
		int rId = getResources().getIdentifier(imgName, "drawable", getPackageName());		
		if(rId != 0){	
			mainBitmap = BitmapFactory.decodeResource(getResources(), rId);
			
			if (mainBitmap.getWidth() != PAINTBOARD_WIDTH) {
				resized = Bitmap.createScaledBitmap(mainBitmap, PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT, true);
				mainImage.setImageBitmap(resized);
			} else{
				mainImage.setImageBitmap(mainBitmap);
			}
		}
	}
	
	/**
	 * Maps itemTag to the name part used in drawable names and applies that category's slot
	 * layout. An unknown tag leaves categoryName empty and buttonNum at 0.
	 */
	public void setTemplateButtons(){
		switch(itemTag){
			case BasicInfo.ITEM_TAG_TEMPLATE_BASE:
				categoryName = "base";
				
				setBaseTemplateButton();
				break;
				
			case BasicInfo.ITEM_TAG_TEMPLATE_HAPPYDAY:
				categoryName = "happyday";
				
				setHappydayTemplateButton();
				break;
				
			case BasicInfo.ITEM_TAG_TEMPLATE_SPRINGDAY:
				categoryName = "springday";
				
				setSpringdayTemplateButton();
				break;
		}
		
	}
	
	/**
	 * The base template drawable name, such as "item_template_springday7". Mask names add "_" and
	 * the slot number.
	 */
	public String getTemplateImageName(){
		String imageName = "item_template_" + categoryName + imgNum;
		return imageName;
	}

	// Returns whether the whole file was written.
	private boolean SaveBitmapToFileCache(Bitmap bitmap, String strFilePath, int imgQuality) {
		File fileCacheItem = new File(strFilePath);

		// An existing file at the path is deleted first, so the new image replaces it completely.
		if(fileCacheItem.exists()){
			fileCacheItem.delete();
		}
		
		OutputStream out = null;
		boolean saved = false;

		try {
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);

			// PNG is lossless, so the quality value does not change the output. saved is true only
			// if compress reports success and neither the write nor the close throws.
			saved = bitmap.compress(Bitmap.CompressFormat.PNG, imgQuality, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			saved = false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				saved = false;
			}
		}
		return saved;
	}

	/**
	 * Places the base category's slot buttons by scaling the centered margins, and sets buttonNum
	 * for each variant. Variants without a case show no buttons and keep buttonNum at 0.
	 */
	public void setBaseTemplateButton(){
		int width = mainLayout.getWidth();
		int height = mainLayout.getHeight();
		
		int buttonWidth = addButton0.getWidth();
		int buttonHeight = addButton0.getHeight();
		
		// The margins that center a button. For example, a 720 by 1000 layout with a 100 by 100
		// button gives centerTop 450 and centerLeft 310, and a factor of 0.85 gives topMargin
		// (int) 382.5 = 382.
		int centerTop = (height - buttonHeight)/2;
		int centerLeft = (width - buttonWidth)/2;
		
		Log.i("TemplateDetail", "Width : " + width + ", Height : " + height 
								+ ", ButtonWidth : " + buttonWidth + ", ButtonHeight : " + buttonHeight);
		
		RelativeLayout.LayoutParams buttonParams;
		
		switch(imgNum){
			case 0:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				
				buttonParams.topMargin = (int) (centerTop * (0.85));
				buttonParams.leftMargin = centerLeft;
				
				addButton0.setLayoutParams(buttonParams);
				
				break;
				
			case 1:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = centerTop;
				buttonParams.leftMargin = centerLeft;
				addButton0.setLayoutParams(buttonParams);
								
				break;
				
			case 2:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				
				buttonParams.topMargin = (int) (centerTop * (0.85));
				buttonParams.leftMargin = centerLeft;
								
				addButton0.setLayoutParams(buttonParams);
				
				break;
				
			case 3:
				// Two slots: the first goes up and left (0.75, 0.50) and the second down and right
				// (1.25, 1.45). With the numbers above, that is 337,155 and 562,449.
				buttonNum = 2;
				
				addButton0.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				
				buttonParams.topMargin = (int) (centerTop * (0.75));
				buttonParams.leftMargin = (int) (centerLeft * (0.50));
				
				addButton0.setLayoutParams(buttonParams);
				
				addButton1.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton1.getLayoutParams();
				
				buttonParams.topMargin = (int) (centerTop * (1.25));
				buttonParams.leftMargin = (int) (centerLeft * (1.45));
				
				addButton1.setLayoutParams(buttonParams);
				
				break;
				
			case 4:
				buttonNum = 2;
				
				addButton0.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				
				buttonParams.topMargin = (int) (centerTop * (0.70));
				buttonParams.leftMargin = (int) (centerLeft * (1.20));
				
				addButton0.setLayoutParams(buttonParams);
				
				addButton1.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton1.getLayoutParams();
				
				buttonParams.topMargin = (int) (centerTop * (1.60));
				buttonParams.leftMargin = (int) (centerLeft * (1.20));
				
				addButton1.setLayoutParams(buttonParams);
				
				break;
				
			case 5:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				
				buttonParams.topMargin = (int) (centerTop * (0.60));
				buttonParams.leftMargin = centerLeft;
								
				addButton0.setLayoutParams(buttonParams);
				
				break;
		}
	}

	/**
	 * Same scheme as the base category, for the happyday variants 0 to 9. The factors are tied to
	 * where each template's photo areas lie.
	 */
	public void setHappydayTemplateButton(){
		int width = mainLayout.getWidth();
		int height = mainLayout.getHeight();
		
		int buttonWidth = addButton0.getWidth();
		int buttonHeight = addButton0.getHeight();
		
		int centerTop = (height - buttonHeight)/2;
		int centerLeft = (width - buttonWidth)/2;
		
		Log.i("TemplateDetail", "Width : " + width + ", Height : " + height 
								+ ", ButtonWidth : " + buttonWidth + ", ButtonHeight : " + buttonHeight);
		
		RelativeLayout.LayoutParams buttonParams;
		
		switch(imgNum){
			case 0:
				buttonNum = 2;
				
				addButton0.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				
				buttonParams.topMargin = (int) (centerTop * (0.7));
				buttonParams.leftMargin = (int) (centerLeft * (0.5));
				
				addButton0.setLayoutParams(buttonParams);
				
				addButton1.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton1.getLayoutParams();
				
				buttonParams.topMargin = (int)(centerTop * 1.3);
				buttonParams.leftMargin = (int)(centerLeft * 1.5);
								
				addButton1.setLayoutParams(buttonParams);
				
				break;
				
			case 1:
				buttonNum = 2;
				
				addButton0.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				
				buttonParams.topMargin = (int) (centerTop * (0.45));
				buttonParams.leftMargin = centerLeft;
								
				addButton0.setLayoutParams(buttonParams);
				
				addButton1.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton1.getLayoutParams();
				
				buttonParams.topMargin = (int)(centerTop * 1.6);
				buttonParams.leftMargin = centerLeft;
								
				addButton1.setLayoutParams(buttonParams);
								
				break;
				
			case 2:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				
				buttonParams.topMargin = centerTop;
				buttonParams.leftMargin = centerLeft;
								
				addButton0.setLayoutParams(buttonParams);
				
				break;
				
			case 3:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				
				buttonParams.topMargin = centerTop;
				buttonParams.leftMargin = centerLeft;
				
				addButton0.setLayoutParams(buttonParams);
								
				break;
				
			case 4:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				
				buttonParams.topMargin = (int)(centerTop * 1.4);
				buttonParams.leftMargin = centerLeft;
				
				addButton0.setLayoutParams(buttonParams);
				
				break;
				
			case 5:
				buttonNum = 2;
				
				addButton0.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				
				buttonParams.topMargin = (int) (centerTop * (0.6));
				buttonParams.leftMargin = (int)(centerLeft * 1.3);
								
				addButton0.setLayoutParams(buttonParams);
				
				addButton1.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton1.getLayoutParams();
				
				buttonParams.topMargin = (int) (centerTop * (1.5));
				buttonParams.leftMargin = (int)(centerLeft * (1.3));
								
				addButton1.setLayoutParams(buttonParams);
								
				break;
				
			case 6:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				
				buttonParams.topMargin = (int) (centerTop * (0.75));
				buttonParams.leftMargin = centerLeft;
								
				addButton0.setLayoutParams(buttonParams);
				
				break;
				
				
			case 7:
				buttonNum = 2;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 0.5);
				buttonParams.leftMargin = centerLeft;
				addButton0.setLayoutParams(buttonParams);
				
				addButton1.setVisibility(View.VISIBLE);				
				buttonParams = (LayoutParams) addButton1.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 1.5);
				buttonParams.leftMargin = centerLeft;
				addButton1.setLayoutParams(buttonParams);
							
				break;
				
			case 8:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 0.65);
				buttonParams.leftMargin = centerLeft;
				addButton0.setLayoutParams(buttonParams);
							
				break;
				
			case 9:
				buttonNum = 2;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 0.5);
				buttonParams.leftMargin = (int)(centerLeft * 0.58);
				addButton0.setLayoutParams(buttonParams);
				
				addButton1.setVisibility(View.VISIBLE);				
				buttonParams = (LayoutParams) addButton1.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 1.5);
				buttonParams.leftMargin = (int)(centerLeft * 1.42);
				addButton1.setLayoutParams(buttonParams);
							
				break;
		}
	}	
	
	/**
	 * Same scheme for the springday variants 0 to 11. Variant 7 is the only layout shown that uses
	 * all four slots.
	 */
	public void setSpringdayTemplateButton(){
		int width = mainLayout.getWidth();
		int height = mainLayout.getHeight();
		
		int buttonWidth = addButton0.getWidth();
		int buttonHeight = addButton0.getHeight();
		
		int centerTop = (height - buttonHeight)/2;
		int centerLeft = (width - buttonWidth)/2;
		
		Log.i("TemplateDetail", "Width : " + width + ", Height : " + height 
								+ ", ButtonWidth : " + buttonWidth + ", ButtonHeight : " + buttonHeight);
		
		RelativeLayout.LayoutParams buttonParams;
		
		switch(imgNum){
			case 0:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);				
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = centerTop;
				buttonParams.leftMargin = centerLeft;
				addButton0.setLayoutParams(buttonParams);
								
				break;
				
			case 1:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = (int) (centerTop * (0.85));
				buttonParams.leftMargin = centerLeft;
								
				addButton0.setLayoutParams(buttonParams);
												
				break;
				
			case 2:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = centerTop;
				buttonParams.leftMargin = centerLeft;				
				addButton0.setLayoutParams(buttonParams);
								
				break;
				
			case 3:
				buttonNum = 2;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 0.55);
				buttonParams.leftMargin = (int)(centerLeft * 1.2);
				addButton0.setLayoutParams(buttonParams);
								
				addButton1.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton1.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 1.55);
				buttonParams.leftMargin = (int)(centerLeft * 1.2);
				addButton1.setLayoutParams(buttonParams);
												
				break;
				
			case 4:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 0.7);
				buttonParams.leftMargin = centerLeft;
				addButton0.setLayoutParams(buttonParams);
								
				break;
				
			case 5:
				buttonNum = 2;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 0.5);
				buttonParams.leftMargin = centerLeft;
				addButton0.setLayoutParams(buttonParams);
				
				addButton1.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton1.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 1.5);
				buttonParams.leftMargin = centerLeft;				
				addButton1.setLayoutParams(buttonParams);
								
				break;
				
			case 6:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 0.9);
				buttonParams.leftMargin = centerLeft;
				addButton0.setLayoutParams(buttonParams);
								
				break;
				
			case 7:
				// Four slots in a 2 by 2 grid: left 0.5 or 1.5 of centerLeft, top 0.5 or 1.3 of
				// centerTop. buttonNum 4 makes onWindowFocusChanged allocate all four slot
				// bitmaps.
				buttonNum = 4;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 0.5);
				buttonParams.leftMargin = (int)(centerLeft * 0.5);
				addButton0.setLayoutParams(buttonParams);
				
				addButton1.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton1.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 0.5);
				buttonParams.leftMargin = (int)(centerLeft * 1.5);
				addButton1.setLayoutParams(buttonParams);
				
				addButton2.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton2.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 1.3);
				buttonParams.leftMargin = (int)(centerLeft * 0.5);				
				addButton2.setLayoutParams(buttonParams);
				
				addButton3.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton3.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 1.3);
				buttonParams.leftMargin = (int)(centerLeft * 1.5);				
				addButton3.setLayoutParams(buttonParams);
				
				break;
				
			case 8:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 0.6);
				buttonParams.leftMargin = centerLeft;
				addButton0.setLayoutParams(buttonParams);				
								
				break;
				
			case 9:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 1.1);
				buttonParams.leftMargin = centerLeft;
				addButton0.setLayoutParams(buttonParams);				
								
				break;
				
			case 10:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 0.8);
				buttonParams.leftMargin = centerLeft;
				addButton0.setLayoutParams(buttonParams);				
								
				break;
				
			case 11:
				buttonNum = 1;
				
				addButton0.setVisibility(View.VISIBLE);
				buttonParams = (LayoutParams) addButton0.getLayoutParams();
				buttonParams.topMargin = (int)(centerTop * 0.8);
				buttonParams.leftMargin = centerLeft;
				addButton0.setLayoutParams(buttonParams);				
								
				break;
		}
	}
	
}
