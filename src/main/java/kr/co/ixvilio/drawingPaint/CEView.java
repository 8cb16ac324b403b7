/*
 * Builds the extended color popup, which offers either a swatch grid of 110 preset colors, ten
 * columns by eleven rows, or the CEPicker wheel, and shows the original color beside the one
 * currently chosen. The two modes swap through load and unload pairs: each load builds its view
 * only if absent and saves the mode as COLOR_MODE in the color_history preferences, which the
 * constructor reads back to open in the last used mode. Picks flow through the static CTImageView
 * and CEPicker listeners into setColorBar, and the select button reports the current color through
 * this class's static listener.
 */
package kr.co.ixvilio.drawingPaint;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

public class CEView extends RelativeLayout {
	/**
	 * Values of cMode and of the saved COLOR_MODE: 0 for the swatch grid, 1 for the wheel.
	 */
	final int SMODE = 0;
	final int WMODE = 1;
	int cMode; // 현재 모드
	/**
	 * sColor is what the select button reports; hColor is the original color shown for comparison.
	 */
	int sColor; // 선택된 색상
	int hColor; // 최근 색상
	/**
	 * Preset colors in grid order, index = row * 10 + column; each block of ten is one row, and
	 * the last row runs in grays from black to white.
	 */
	int[] colorArray;
	
	RelativeLayout cEView;
	Button cancelBtn;
	Button selectBtn;
	Button swatchBtn;
	Button wheelBtn;
	
	ImageView sCImage;
	ImageView cEOColor;
	ImageView cECColor;
	Button backBtn;
	
	Context mContext;
	
	CTImageView swImage;
	CEPicker pImage;
	
	/**
	 * sBitmap is the swatch image, kept across mode switches and recycled only in
	 * closeColorExView; bBitmap is the popup background.
	 */
	Bitmap sBitmap;
	Bitmap bBitmap;
	
	/**
	 * Static, so it is shared by every CEView and must be set by the owner before the cancel and
	 * select buttons do anything.
	 */
	public static OnCEViewListener listener;
	
	public CEView(Context context, int color) {
		super(context);
		cMode = SMODE;
		sColor = Color.BLACK;
		hColor = Color.BLACK;
		
		int k = 0;
		colorArray = new int[110];
		colorArray[k++] = RGB( 91,  20,  20);
		colorArray[k++] = RGB(127,  22,  24);
		colorArray[k++] = RGB(163,  24,  28);
		colorArray[k++] = RGB(199,  26,  32);
		colorArray[k++] = RGB(236,  28,  36);
		colorArray[k++] = RGB(238,  67,  79);
		colorArray[k++] = RGB(241, 107, 123);
		colorArray[k++] = RGB(244, 147, 167);
		colorArray[k++] = RGB(247, 187, 211);
		colorArray[k++] = RGB(249, 227, 255);
		colorArray[k++] = RGB( 94,  54,  20);
		colorArray[k++] = RGB(132,  72,  23);
		colorArray[k++] = RGB(169,  91,  26);
		colorArray[k++] = RGB(207, 109,  29);
		colorArray[k++] = RGB(245, 128,  32);
		colorArray[k++] = RGB(245, 150,  70);
		colorArray[k++] = RGB(246, 172, 109);
		colorArray[k++] = RGB(246, 194, 147);
		colorArray[k++] = RGB(247, 216, 186);
		colorArray[k++] = RGB(248, 238, 225);
		colorArray[k++] = RGB(119, 108,  47);
		colorArray[k++] = RGB(153, 136,  41);
		colorArray[k++] = RGB(187, 164,  35);
		colorArray[k++] = RGB(221, 192,  29);
		colorArray[k++] = RGB(255, 221,  23);
		colorArray[k++] = RGB(253, 224,  60);
		colorArray[k++] = RGB(251, 227,  97);
		colorArray[k++] = RGB(249, 231, 134);
		colorArray[k++] = RGB(247, 234, 171);
		colorArray[k++] = RGB(246, 237, 208);
		colorArray[k++] = RGB( 38,  71,  31);
		colorArray[k++] = RGB( 55, 100,  40);
		colorArray[k++] = RGB( 71, 130,  50);
		colorArray[k++] = RGB( 88, 159,  59);
		colorArray[k++] = RGB(105, 188,  69);
		colorArray[k++] = RGB(129, 199,  99);
		colorArray[k++] = RGB(153, 209, 130);
		colorArray[k++] = RGB(177, 220, 160);
		colorArray[k++] = RGB(201, 230, 191);
		colorArray[k++] = RGB(226, 240, 222);
		colorArray[k++] = RGB( 28,  73,  76);
		colorArray[k++] = RGB( 48, 106, 112);
		colorArray[k++] = RGB( 68, 138, 148);
		colorArray[k++] = RGB( 88, 171, 184);
		colorArray[k++] = RGB(108, 204, 220);
		colorArray[k++] = RGB(131, 212, 225);
		colorArray[k++] = RGB(155, 220, 231);
		colorArray[k++] = RGB(179, 228, 236);
		colorArray[k++] = RGB(203, 236, 242);
		colorArray[k++] = RGB(227, 244, 248);
		colorArray[k++] = RGB( 24,  47,  71);
		colorArray[k++] = RGB( 34,  65, 100);
		colorArray[k++] = RGB( 44,  83, 129);
		colorArray[k++] = RGB( 54, 101, 158);
		colorArray[k++] = RGB( 64, 119, 187);
		colorArray[k++] = RGB( 96, 142, 199);
		colorArray[k++] = RGB(128, 166, 211);
		colorArray[k++] = RGB(161, 190, 223);
		colorArray[k++] = RGB(193, 214, 235);
		colorArray[k++] = RGB(225, 238, 247);
		colorArray[k++] = RGB( 28,  29,  84);
		colorArray[k++] = RGB( 35,  42, 104);
		colorArray[k++] = RGB( 42,  56, 124);
		colorArray[k++] = RGB( 49,  69, 144);
		colorArray[k++] = RGB( 56,  83, 164);
		colorArray[k++] = RGB( 90, 111, 179);
		colorArray[k++] = RGB(124, 139, 194);
		colorArray[k++] = RGB(158, 168, 210);
		colorArray[k++] = RGB(192, 196, 225);
		colorArray[k++] = RGB(226, 224, 240);
		colorArray[k++] = RGB( 43,  27,  62);
		colorArray[k++] = RGB( 59,  41,  87);
		colorArray[k++] = RGB( 75,  54, 112);
		colorArray[k++] = RGB( 91,  68, 137);
		colorArray[k++] = RGB(107,  82, 162);
		colorArray[k++] = RGB(133, 110, 177);
		colorArray[k++] = RGB(159, 138, 192);
		colorArray[k++] = RGB(185, 166, 207);
		colorArray[k++] = RGB(211, 194, 222);
		colorArray[k++] = RGB(238, 223, 237);
		colorArray[k++] = RGB( 85,  26,  77);
		colorArray[k++] = RGB(110,  39,  97);
		colorArray[k++] = RGB(136,  53, 117);
		colorArray[k++] = RGB(161,  66, 137);
		colorArray[k++] = RGB(186,  80, 158);
		colorArray[k++] = RGB(199, 109, 173);
		colorArray[k++] = RGB(211, 138, 189);
		colorArray[k++] = RGB(223, 167, 205);
		colorArray[k++] = RGB(235, 196, 221);
		colorArray[k++] = RGB(247, 225, 236);
		colorArray[k++] = RGB( 93,  16,  55);
		colorArray[k++] = RGB(129,  16,  72);
		colorArray[k++] = RGB(165,  17,  90);
		colorArray[k++] = RGB(201,  17, 108);
		colorArray[k++] = RGB(237,  18, 126);
		colorArray[k++] = RGB(239,  59, 148);
		colorArray[k++] = RGB(241, 101, 170);
		colorArray[k++] = RGB(244, 142, 191);
		colorArray[k++] = RGB(246, 184, 213);
		colorArray[k++] = RGB(248, 226, 235);
		colorArray[k++] = RGB(  0,   0,   0);
		colorArray[k++] = RGB( 52,  52,  52);
		colorArray[k++] = RGB( 78,  78,  78);
		colorArray[k++] = RGB(104, 104, 104);
		colorArray[k++] = RGB(130, 130, 130);
		colorArray[k++] = RGB(155, 155, 155);
		colorArray[k++] = RGB(180, 180, 180);
		colorArray[k++] = RGB(205, 205, 205);
		colorArray[k++] = RGB(230, 230, 230);
		colorArray[k++] = RGB(255, 255, 255);
		
		mContext = context;
		// Replaces the black default with the caller's color, which the bar later shows as the
		// original.
		hColor = color;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(BasicInfo.screenWidth < 720) {
			inflater.inflate(R.layout.paint_sub_colorextend_480, this, true);
		} else {
			inflater.inflate(R.layout.paint_sub_colorextend, this, true);
		}
		
		cEView = (RelativeLayout)findViewById(R.id.colorExColorview);
		cancelBtn = (Button)findViewById(R.id.colorExCancelBtn);
		selectBtn = (Button)findViewById(R.id.colorExChooseBtn);
		swatchBtn = (Button)findViewById(R.id.colorExSwatchBtn);
		wheelBtn = (Button)findViewById(R.id.colorExWheelBtn);
		sCImage = (ImageView)findViewById(R.id.colorExSelectImg);
		
		cEOColor = (ImageView)findViewById(R.id.colorExOrigColor);
		cECColor = (ImageView)findViewById(R.id.colorExCurColor);
		
		backBtn = (Button)findViewById(R.id.colorExBackBtn);
		bBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_color_extend_popup_bg);
		Drawable dr = new BitmapDrawable(context.getResources(), bBitmap);
		backBtn.setBackgroundDrawable(dr);
		
		
		cancelBtn.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				if(listener != null) {
					listener.onClickCancel();
				}
			}
			
		});
		selectBtn.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				if(listener != null) {
					listener.onClickSelect(sColor);
				}
			}
			
		});
		swatchBtn.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// Tapping the mode already shown does nothing; otherwise the button art is swapped
				// and the wheel is torn down before the grid is built.
				if(cMode != SMODE) {
					cMode = SMODE;
					swatchBtn.setBackgroundResource(R.drawable.talk_paint_color_extend_popup_swatch_d);
					wheelBtn.setBackgroundResource(R.drawable.talk_paint_color_extend_popup_wheel_p);
					unloadColorPicker();
					loadColorSwatch();
				}
			}
			
		});
		wheelBtn.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				if(cMode != WMODE) {
					cMode = WMODE;
					swatchBtn.setBackgroundResource(R.drawable.talk_paint_color_extend_popup_swatch_p);
					wheelBtn.setBackgroundResource(R.drawable.talk_paint_color_extend_popup_wheel_d);
					unloadColorSwatch();
					loadColorPicker();					
				}
			}
			
		});
		
		SharedPreferences colorPref;
		colorPref = context.getSharedPreferences("color_history", Context.MODE_PRIVATE);
		
		// Restores the last used mode; both load methods write it back, so the choice carries over
		// to the next popup.
		cMode = colorPref.getInt("COLOR_MODE", SMODE);
		// Passing 0 as the current color leaves it unchanged, so only the original color is
		// painted here.
		setColorBar(hColor, 0);
		if(cMode == SMODE) {
			loadColorSwatch();
		} else {
			loadColorPicker();
			// The wheel branch sets the same button art as a wheel tap; the swatch branch leaves
			// the art as inflated.
			swatchBtn.setBackgroundResource(R.drawable.talk_paint_color_extend_popup_swatch_p);
			wheelBtn.setBackgroundResource(R.drawable.talk_paint_color_extend_popup_wheel_d);
		}
	}
	
	/**
	 * A 0 argument means leave that color as is, so fully transparent black can never be shown,
	 * while opaque black 0xFF000000 is nonzero and works; for example setColorBar(0, 0xFF5B1414)
	 * changes only the current color.
	 */
	public void setColorBar(int hColor, int cColor) {
		if(hColor != 0) {
			this.hColor = hColor;
			cEOColor.setBackgroundColor(hColor);
		}
		if(cColor != 0) {
			sColor = cColor;
			cECColor.setBackgroundColor(sColor);
		}
	}
	
	public void loadColorSwatch() {
		// 0xFF5B1414 is RGB(91, 20, 20), colorArray[0], matching the selector placed on the
		// top-left cell below.
		setColorBar(0, 0xFF5B1414);
		// itemRow (10) divides the bitmap's width and is the column count in the index math;
		// itemColumn (11) divides its height.
		int itemRow = 10;
		int itemColumn = 11;
		
		if(sBitmap == null) {
			sBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.talk_paint_color_extend_popup_swatch);
		}
		if(swImage == null) {
			int widthUnit;
			int heightUnit;
		
			swImage = new CTImageView(mContext, 0, itemColumn, itemRow, sBitmap.getWidth(), sBitmap.getHeight(), 0);
			Drawable dr = new BitmapDrawable(mContext.getResources(), sBitmap);
			swImage.setBackgroundDrawable(dr);
		
			cEView.addView(swImage);
		
			// Cell size in pixels; a 500 x 550 bitmap gives 50 x 50 cells.
			widthUnit = sBitmap.getWidth() / itemRow;
			heightUnit = sBitmap.getHeight() / itemColumn;
		
			sCImage.setVisibility(VISIBLE);
			// Puts the selector frame on cell 0, inset a few pixels from the grid edge.
			sCImage.layout(3, 3, widthUnit+3, heightUnit+6);
			sCImage.bringToFront();
		
			// Replaces any earlier swatch listener; it captures this view, so unload and close
			// clear it.
			CTImageView.listener = new OnCTImageViewListener(){

				public void onSelectedImage(int tag, int imgNum) {
					if(imgNum >= 0 && imgNum < colorArray.length) {
						int color = colorArray[imgNum];
						setColorBar(0, color);
					
						int widthUnit, heightUnit;
						widthUnit = sBitmap.getWidth() / itemRow;
						heightUnit = sBitmap.getHeight() / itemColumn;
						Log.i("","onSelectedImage :" + imgNum + ",Width :" + widthUnit + ",Height :" + heightUnit);
						// Moves the selector to the picked cell, with column = imgNum % 10 and row
						// = imgNum / 10; with 50-pixel cells, imgNum 23 gives column 3, row 2 and
						// bounds 152, 102, 203, 156.
						sCImage.layout(imgNum%itemRow * widthUnit+2, imgNum/itemRow*heightUnit + 2, imgNum%itemRow * widthUnit + widthUnit+3, imgNum/itemRow*heightUnit + heightUnit + 6);
					}
				}
			};
		}
		SharedPreferences colorPref;
		colorPref = mContext.getSharedPreferences("color_history", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = colorPref.edit();
		// Saved on every load, including the first, so reopening the popup uses this mode.
		editor.putInt("COLOR_MODE", cMode);
		editor.commit();
	}
	public void unloadColorSwatch() {
		if(swImage != null) {
			cEView.removeView(swImage);
			CTImageView.listener = null;
			// Only the view is dropped; sBitmap stays, so a later return to the grid reuses it.
			swImage.setBackgroundDrawable(null);
			swImage = null;
		}
	}
	
	public void loadColorPicker() {
		if(pImage == null) {
			// Hides the grid's selector frame while the wheel is shown; loadColorSwatch shows it
			// again when it rebuilds the grid.
			sCImage.setVisibility(INVISIBLE);
			// Resets the current color to the original, which is also where the new wheel starts.
			setColorBar(0, hColor);
			pImage = new CEPicker(mContext, hColor);
			// Assigned after the CEPicker constructor returns, which is why the wheel callback
			// checks for null.
			CEPicker.listener = new OnCEPListener() {
				public void onSelectedColor(int color) {
					setColorBar(0, color);
				}
			};
			cEView.addView(pImage);
		}
		SharedPreferences colorPref;
		colorPref = mContext.getSharedPreferences("color_history", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = colorPref.edit();
		editor.putInt("COLOR_MODE", cMode);
		editor.commit();
	}
	public void unloadColorPicker() {
		if(pImage != null) {
			cEView.removeView(pImage);
			// Clearing the static listener drops its reference to this view.
			CEPicker.listener = null;
			pImage = null;
		}
	}
	
	/**
	 * Detaches the drawables before recycle so no view draws a recycled bitmap, and lets go of
	 * the swatch and wheel listeners, which hold this view.
	 */
	public void closeColorExView() {
		CTImageView.listener = null;
		CEPicker.listener = null;
		if(sBitmap != null) {
			if(swImage != null) 
				swImage.setBackgroundDrawable(null);
			// sBitmap is set only if the grid was loaded at least once, hence the null check.
			sBitmap.recycle();
			sBitmap = null;
		}
		if(bBitmap != null) {
			backBtn.setBackgroundDrawable(null);
			bBitmap.recycle();
			bBitmap = null;
		}
	}
	
	public int RGB(int red, int green, int blue) {
		// Packs opaque ARGB: RGB(91, 20, 20) = 0xFF000000 + 91 * 65536 + 20 * 256 + 20 =
		// 0xFF5B1414. The int wraps negative with the same bits an OR would give for channels 0 to
		// 255, while larger values spill into the next channel.
		return (0xFF << 24) + (red * 256 * 256) + (green * 256) + (blue);
	}
}
