/*
 * Holds one memo row: an id plus a two-slot array with the date at index 0 and the thumbnail file
 * name at index 1. The bitmap is decoded on the first getThumbnailImg call and cached.
 * recycleThumbnail frees it when the adapter removes or clears items.
 */
package kr.co.ixvilio.drawingtalk_forkakao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class MemoListItem
{
	private String[] mData;
	Bitmap thumbnailImg;
	
	int mId;
	boolean mMemoSelectable = false;
	boolean mCheckable = false;
	
	public MemoListItem(int id,  String date, String thumbPath)
	{
		if (thumbnailImg != null){
			thumbnailImg.recycle();
		}
		
		mId = id;
		mData = new String[2];
		mData[0] = date;
		mData[1] = thumbPath;
		
		mCheckable = false;
		mMemoSelectable = false;
	}
	
	public Bitmap getThumbnailImg(){
		if (thumbnailImg == null){
			File f = new File(BasicInfo.FOLDER_THUMBNAIL + mData[1]);
			if (f.exists() == true){
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 keeps every second pixel in each direction. For example, a
				// 400 by 200 file decodes to 200 by 100, a quarter of the memory. If the file is
				// missing, the field stays null and the file is checked again on the next call.
				options.inSampleSize = 2;
				thumbnailImg = BitmapFactory.decodeFile(BasicInfo.FOLDER_THUMBNAIL + mData[1], options);
			}
		}
		
		return thumbnailImg;
	} 
	
	public boolean isMemoSelectable() {
		return mMemoSelectable;
	}

	public void setMemoSelectable(boolean selectable) {
		this.mMemoSelectable = selectable;
	}
	
	public boolean isCheckable() {
		return mCheckable;
	}

	public void setCheckable(boolean checkable) {
		this.mCheckable = checkable;
	}
	
	public int getId() {
        return mId;
    }
	
	public String[] getData() 
	{ return mData; }
	
	public void setData(String[] data) 
	{ this.mData = data; }

	public String getData(int index) 
	{ 
		// A null array or an index at or past the length returns null. Negative indices are not
		// checked.
		if (mData != null && index < mData.length) {
			return mData[index]; 
		} else {
			return null;
		}
	}
	
	public void recycleThumbnail() {
		if (thumbnailImg != null) {
			thumbnailImg.recycle();
		}
	}
}
