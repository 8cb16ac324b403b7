/*
 * Builds the wheel page of the color popup: a CEPSubView added into the inflated layout, plus
 * eight buttons that recall recently used colors. Both the wheel and the history buttons report a
 * chosen color through the static listener, which every instance shares and which CEView assigns
 * only after construction. Saved colors come from the color_history preferences under keys
 * colorHistory0 to colorHistory7, where 0 marks an empty slot.
 */
package kr.co.ixvilio.drawingPaint;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

public class CEPicker extends RelativeLayout {
	RelativeLayout pickerLayout;
	CEPSubView pickerImage;
	Button colorHistory0;
	Button colorHistory1;
	Button colorHistory2;
	Button colorHistory3;
	Button colorHistory4;
	Button colorHistory5;
	Button colorHistory6;
	Button colorHistory7;
	SharedPreferences pref;
	
	/**
	 * Static, so the most recent assignment applies to every picker; null until the owner sets it.
	 */
	public static OnCEPListener listener;
	
	public CEPicker(Context context, int historyColor) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Screens under 720 pixels wide, as recorded in BasicInfo at startup, use the 480 layout.
		if(BasicInfo.screenWidth < 720) {
			inflater.inflate(R.layout.paint_sub_colorextend_picker_480, this, true);
		} else {
			inflater.inflate(R.layout.paint_sub_colorextend_picker, this, true);
		}
		pickerLayout = (RelativeLayout)findViewById(R.id.colorPickerLayout);
		pickerImage = new CEPSubView(context, null, 0);
		// The wheel starts at the caller's color, which CEView passes as its original color.
		pickerImage.setColor(historyColor);
		pickerImage.setOnColorChangedListener(new CEPSubView.OnColorChangedListener() {

			public void onColorChanged(int color) {
				// Guards against a wheel change arriving while no listener is set, such as after
				// the owner clears it on unload.
				if(listener != null)
					listener.onSelectedColor(color);
			}
			
		});
		pickerLayout.addView(pickerImage);
		
		colorHistory0 = (Button) findViewById(R.id.colorHistory0Btn);
		colorHistory1 = (Button) findViewById(R.id.colorHistory1Btn);
		colorHistory2 = (Button) findViewById(R.id.colorHistory2Btn);
		colorHistory3 = (Button) findViewById(R.id.colorHistory3Btn);
		colorHistory4 = (Button) findViewById(R.id.colorHistory4Btn);
		colorHistory5 = (Button) findViewById(R.id.colorHistory5Btn);
		colorHistory6 = (Button) findViewById(R.id.colorHistory6Btn);
		colorHistory7 = (Button) findViewById(R.id.colorHistory7Btn);
		
		pref = context.getSharedPreferences("color_history", Context.MODE_PRIVATE);
		
		colorHistory0.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// A stored 0 means the slot was never filled, so the tap does nothing; otherwise
				// the wheel moves to that color and the listener hears it.
				int color = pref.getInt("colorHistory0", 0);
				if(color != 0) {
					pickerImage.setColor(color);
					listener.onSelectedColor(color);
				}
			}
			
		});
		colorHistory1.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				int color = pref.getInt("colorHistory1", 0);
				if(color != 0) {
					pickerImage.setColor(color);
					listener.onSelectedColor(color);
				}
			}
			
		});
		colorHistory2.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				int color = pref.getInt("colorHistory2", 0);
				if(color != 0) {
					pickerImage.setColor(color);
					listener.onSelectedColor(color);
				}
			}
			
		});
		colorHistory3.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				int color = pref.getInt("colorHistory3", 0);
				if(color != 0) {
					pickerImage.setColor(color);
					listener.onSelectedColor(color);
				}
			}
			
		});
		colorHistory4.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				int color = pref.getInt("colorHistory4", 0);
				if(color != 0) {
					pickerImage.setColor(color);
					listener.onSelectedColor(color);
				}
			}
			
		});
		colorHistory5.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				int color = pref.getInt("colorHistory5", 0);
				if(color != 0) {
					pickerImage.setColor(color);
					listener.onSelectedColor(color);
				}
			}
			
		});
		colorHistory6.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				int color = pref.getInt("colorHistory6", 0);
				if(color != 0) {
					pickerImage.setColor(color);
					listener.onSelectedColor(color);
				}
			}
			
		});
		colorHistory7.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				int color = pref.getInt("colorHistory7", 0);
				if(color != 0) {
					pickerImage.setColor(color);
					listener.onSelectedColor(color);
				}
			}
			
		});
		
		// Paints each filled history slot with its color and makes it clickable, while empty slots
		// keep the layout's background; for example a saved colorHistory3 of 0xFF0000FF turns the
		// fourth button blue.
		for(int i=0; i < 8; i++) {
			String key = "colorHistory"+i;
			int color = pref.getInt(key, 0);
			if(color != 0) {
				Button colorHistoryBtn = null;
				// Maps the loop index to its button field; i stays within 0 to 7, so a button is
				// always chosen.
				switch(i) {
				case 0:
					colorHistoryBtn = colorHistory0;
					break;
				case 1:
					colorHistoryBtn = colorHistory1;
					break;
				case 2:
					colorHistoryBtn = colorHistory2;
					break;
				case 3:
					colorHistoryBtn = colorHistory3;
					break;
				case 4:
					colorHistoryBtn = colorHistory4;
					break;
				case 5:
					colorHistoryBtn = colorHistory5;
					break;
				case 6:
					colorHistoryBtn = colorHistory6;
					break;
				case 7:
					colorHistoryBtn = colorHistory7;
					break;
				}
				colorHistoryBtn.setClickable(true);
				colorHistoryBtn.setBackgroundColor(color);
			}
		}
	}


}
