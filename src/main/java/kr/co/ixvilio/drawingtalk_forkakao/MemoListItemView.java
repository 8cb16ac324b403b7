/*
 * Row view for the memo list. The constructor picks a layout by BasicInfo.screenWidth, and
 * MemoListAdapter sets the date, thumbnail and checkbox on each bind. The checkbox has two
 * independent settings: visibility from setCheckBtnEnable, and the checked or unchecked image from
 * setMemoSelectable.
 */
package kr.co.ixvilio.drawingtalk_forkakao;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MemoListItemView extends RelativeLayout
{
	private TextView itemDate;
	private ImageView itemThumbnail;
	ImageView checkboxImg;
	boolean checkMode;
	
	public MemoListItemView(Context context) 
	{
		super(context);
		LayoutInflater inflater =(LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		
		// A width of 800 or more gets the 800 layout, below 720 gets the 480 layout, and 720 to
		// 799 gets the default. For example, a width of 1080 takes this first branch.
		if (BasicInfo.screenWidth >= 800) {
			inflater.inflate(R.layout.main_sub_memo_800, this, true);
		} else if (BasicInfo.screenWidth < 720) {
			inflater.inflate(R.layout.main_sub_memo_480, this, true);
		} else {
			inflater.inflate(R.layout.main_sub_memo, this, true);
		}

		itemDate = (TextView)findViewById(R.id.itemDate);
		itemThumbnail = (ImageView)findViewById(R.id.itemThumbnail);
		checkboxImg = (ImageView)findViewById(R.id.checkboxImg);
	}
	
	public void setCheckBtnEnable(boolean checkable) {
		if (checkable == true) {
			checkboxImg.setVisibility(android.view.View.VISIBLE);
		} else {
			// INVISIBLE keeps the checkbox's space in the row.
			checkboxImg.setVisibility(android.view.View.INVISIBLE);
		}
	}
	
	public void setMemoSelectable(boolean mSelect) {
		if (mSelect == true) {
			checkboxImg.setImageResource(R.drawable.talk_checkbox_check);
		} else {
			checkboxImg.setImageResource(R.drawable.talk_checkbox);
		}
	}

	public void setContents(String date)
	{
		String tempStr = date;
		
		// Only the first 10 characters are kept, so a 19-character string shows its first 10. The
		// date must not be null.
		if (tempStr.length() > 10) {
			tempStr = tempStr.substring(0, 10);
		}
		
		itemDate.setText(tempStr);
	}
	
	public void setBitmapImageContents(Bitmap bm)
	{
		itemThumbnail.setImageBitmap(bm);
	}
	
}
