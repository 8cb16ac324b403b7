/*
 * List adapter over MemoListItem objects. getView reuses or creates a MemoListItemView and fills
 * it with the item's date, lazily loaded thumbnail and checkbox state. The removal methods recycle
 * each item's thumbnail bitmap before dropping the item, but setListItems swaps in a new list
 * without recycling. The adapter never calls notifyDataSetChanged, so callers must call it after
 * changing items.
 */
package kr.co.ixvilio.drawingtalk_forkakao;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MemoListAdapter extends BaseAdapter
{
	private List<MemoListItem> mItems = new ArrayList<MemoListItem>();
	private Context mContext = null;
	
	public MemoListAdapter(Context context) {
		mContext = context;
	}
	
	public void clear() {
		int mSize = mItems.size();
		Log.i("Adapter", "Clear : " + mSize);
		
		for (int i = 0; i < mSize; i++) {
			MemoListItem itemTemp = mItems.get(i);
			itemTemp.recycleThumbnail();
		}
		
		mItems.clear();
	}
	
	public void deleteItem(int idx) {
		MemoListItem itemTemp = mItems.get(idx);
		itemTemp.recycleThumbnail();
		
		mItems.remove(idx);
	}
	
	/**
	 * List.remove(Object) drops only the first match, found by equals, which MemoListItem leaves
	 * as identity.
	 */
	public void deleteItemObject(MemoListItem memoListItem) {
		memoListItem.recycleThumbnail();
		mItems.remove(memoListItem);
	}	
	
	public void addItem(MemoListItem it) { mItems.add(it); }
	
	public void setListItems(List<MemoListItem> lit) { mItems = lit; }

	public int getCount() { return mItems.size(); }
	
	public Object getItem(int position) 
	{ return mItems.get(position); }

	/**
	 * The id is the position, so ids shift after a deletion.
	 */
	public long getItemId(int position) 
	{ return position; }

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		MemoListItemView itemView;
		MemoListItem itemTemp = mItems.get(position);
		
		itemView = (MemoListItemView)convertView;
		if(itemView == null)
		{
			itemView = new MemoListItemView(mContext);
		}		
		
		itemView.setContents(itemTemp.getData(0));
		itemView.setBitmapImageContents(itemTemp.getThumbnailImg());
		itemView.setCheckBtnEnable(itemTemp.isCheckable());
		itemView.setMemoSelectable(itemTemp.isMemoSelectable());
		
		return itemView;
	}

	
}
