/*
 * Shows a horizontally scrolling palette of color swatches and reports which one the user taps. It
 * picks a narrower layout for screens under 720 px wide. Every swatch shares one click handler
 * that reads the button's tag. The "COLOR_EX" tag asks the listener to open a custom color choice.
 * Any other tag moves the selectBtn marker over the tapped swatch and sends the tag, without its
 * "0x" prefix, as a hex string.
 */
package kr.co.ixvilio.drawingPaint;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

public class CPView extends HorizontalScrollView{

	Button selectBtn;
	/**
	 * Static, so one listener serves every CPView; while it is null, taps do nothing at all, not
	 * even moving the marker.
	 */
	public static OnCPViewListener listener;
	
	
	public CPView(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		
		// Both layouts must define every id looked up below, because each result is used directly.
		if(BasicInfo.screenWidth<720)
			inflater.inflate(R.layout.paint_sub_colorselector_480, this, true);
		else
			inflater.inflate(R.layout.paint_sub_colorselector, this, true);
		
		findViewById(R.id.colorExBtn).setOnClickListener(mClickListener);
		findViewById(R.id.whiteBtn).setOnClickListener(mClickListener);
		
		findViewById(R.id.blackBtn).setOnClickListener(mClickListener);
		findViewById(R.id.hotpinkBtn).setOnClickListener(mClickListener);
		
		findViewById(R.id.redBtn).setOnClickListener(mClickListener);
		findViewById(R.id.orangeBtn).setOnClickListener(mClickListener);
		
		findViewById(R.id.lightOrangeBtn).setOnClickListener(mClickListener);
		findViewById(R.id.yellowDeepBtn).setOnClickListener(mClickListener);
		
		findViewById(R.id.limeBtn).setOnClickListener(mClickListener);
		findViewById(R.id.lightGreenBtn).setOnClickListener(mClickListener);
		
		findViewById(R.id.deepGreenBtn).setOnClickListener(mClickListener);
		findViewById(R.id.mintBtn).setOnClickListener(mClickListener);
		
		findViewById(R.id.blueBtn).setOnClickListener(mClickListener);
		findViewById(R.id.aquaBlueBtn).setOnClickListener(mClickListener);
		
		findViewById(R.id.navyBtn).setOnClickListener(mClickListener);
		findViewById(R.id.puppleBtn).setOnClickListener(mClickListener);
		
		findViewById(R.id.wineBtn).setOnClickListener(mClickListener);
		findViewById(R.id.brownBtn).setOnClickListener(mClickListener);
		
		findViewById(R.id.peachBtn).setOnClickListener(mClickListener);
		findViewById(R.id.pinkBtn).setOnClickListener(mClickListener);
		
		findViewById(R.id.lightYellowBtn).setOnClickListener(mClickListener);
		findViewById(R.id.skyBlueBtn).setOnClickListener(mClickListener);
		
		findViewById(R.id.lightMintBtn).setOnClickListener(mClickListener);
		findViewById(R.id.greyBtn).setOnClickListener(mClickListener);
		
		// Marker view that is moved, via layout(), onto the bounds of the currently chosen swatch.
		selectBtn = (Button)findViewById(R.id.selectBtn);
	}

	public void selectCustomColor(){
		View v = findViewById(R.id.colorExBtn);
		// Copies the custom button's current bounds, so this only places the marker correctly
		// after the palette has been laid out.
		selectBtn.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}
	
    View.OnClickListener mClickListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		if(listener != null){
    			// Every registered button needs a tag in the layout, since it is converted to a
    			// string without a null check.
    			String tagValue = v.getTag().toString();
    			if(tagValue.contentEquals("COLOR_EX")){
    				listener.onColorExSelected();
    			}else{
    				selectBtn.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    				// The anchored pattern strips only a leading prefix, e.g. "0xFF0000" becomes
    				// "FF0000", while a tag without it passes unchanged.
    				tagValue = tagValue.replaceFirst("^0x", "");
    				Log.i("", "TAG :" + tagValue);
    				listener.onColorSelected(tagValue);
    			}
    		}
    	}
    };	
	
}
