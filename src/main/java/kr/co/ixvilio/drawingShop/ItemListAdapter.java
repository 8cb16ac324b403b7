/*
 * Supplies one ImageView per item, decoding a drawable found by the item's name, with "_purchased"
 * appended when that item's flag is "purchased". Two parallel lists hold names and purchase flags,
 * so index i of both describes one item. Every decoded bitmap is pushed onto a stack; getView
 * recycles a reused row's old bitmap, and clear recycles all that remain.
 */
package kr.co.ixvilio.drawingShop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ItemListAdapter extends BaseAdapter {
	
    private Context mContext;
	/**
	 * Parallel to mItemPurchaseFlags: addItem and deleteItem change both at the same index, so
	 * their sizes stay equal.
	 */
	private List<String> mItemNames = new ArrayList<String>();
	private List<String> mItemPurchaseFlags = new ArrayList<String>();
	/**
	 * Holds the bitmaps the rows show so clear() can recycle them; a reused row's old bitmap is
	 * taken out and recycled in getView.
	 */
	Stack<Bitmap> bitmapManager = new Stack<Bitmap>();
	
    public ItemListAdapter(Context context) {
    	mContext = context;
    }

    /**
     * Empties both lists, then pops and recycles as many bitmaps as the stack held when the loop
     * began.
     */
    public void clear(){
    	int itemSize = mItemNames.size();
    	
    	Log.i("Adapter", "Clear : " +itemSize);
    	mItemNames.clear();
    	mItemPurchaseFlags.clear();
    	
    	int count = bitmapManager.size();
    	for(int i=0; i<count; i++){
    		Bitmap mBitmap = bitmapManager.pop();
    		if(mBitmap != null){
    			mBitmap.recycle();
    		}
    	}
    }
    
    /**
     * Removes the same index from both lists; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public void deleteItem(int position){
    	mItemNames.remove(position);
    	mItemPurchaseFlags.remove(position);
    }
    
    /**
     * 아이템을 추가합니다.
     */
    public void addItem(String itemName, String purchaseInfo) {    
    	mItemNames.add(itemName);
    	mItemPurchaseFlags.add(purchaseInfo);

    }
    
    /**
     * Keeps the caller's list objects, so later edits by either side are seen by both; the two
     * lists must be the same length.
     */
    public void setListItems(List<String> itemNameList, List<String> purchaseList) {
    	mItemNames = itemNameList;
    	mItemPurchaseFlags = purchaseList;
    }
 
    public int getCount() {
        return mItemNames.size();
    }

    public Object getItem(int position) {
        return mItemNames.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		String itemName = mItemNames.get(position);
		String purchase = mItemPurchaseFlags.get(position);
		ImageView itemView;
		Bitmap mBitmap;
			
        if (convertView == null) {
            itemView = new ImageView(mContext);
        } else {
            itemView = (ImageView) convertView;
            Drawable shown = itemView.getDrawable();
            Bitmap oldBitmap = (shown instanceof BitmapDrawable) ? ((BitmapDrawable) shown).getBitmap() : null;
            // Recycles only a bitmap this adapter pushed; remove returns false for any other.
            if (oldBitmap != null && bitmapManager.remove(oldBitmap)) {
            	oldBitmap.recycle();
            }
        }
        
        // For example name "pen" with flag "purchased" looks up drawable "pen_purchased"; any
        // other flag uses "pen".
        if(purchase.contentEquals("purchased")){
        	itemName = itemName+"_purchased";
        }
        
        // getIdentifier returns 0 when no drawable has that name.
        int rId = mContext.getResources().getIdentifier(itemName, "drawable", mContext.getPackageName());
		mBitmap = BitmapFactory.decodeResource(mContext.getResources(), rId);
		itemView.setImageBitmap(mBitmap);
		
		bitmapManager.push(mBitmap);
	
        return itemView;
    }
}
