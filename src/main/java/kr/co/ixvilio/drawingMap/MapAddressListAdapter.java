/*
 * Adapts a list of MapAddressListItem entries to rows showing a name above a space-joined address.
 * Entries live in the adapter's own mItems list rather than in ArrayAdapter's storage, so count,
 * item lookup and row binding all read mItems, and the add, delete and clear methods edit it
 * directly.
 */
package kr.co.ixvilio.drawingMap;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.ixvilio.drawingtalk_forkakao.R;

public class MapAddressListAdapter extends ArrayAdapter<MapAddressListItem> {
	private ArrayList<MapAddressListItem> mItems = new ArrayList<MapAddressListItem>();
	private Context mContext;
	public MapAddressListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mContext = context;
	}

	public void clear() {
		mItems.clear();
	}
	public void deleteItem(int position){
		mItems.remove(position);
	}
	public void deleteItemObject(MapAddressListItem item){
		mItems.remove(item);
	}
	public void addItem(final MapAddressListItem item) {
		mItems.add(item);
	}


	public void setListItems(ArrayList<MapAddressListItem> litem) {
		// Keeps the caller's list object itself, so later edits the caller makes to that list show
		// up in this adapter.
		mItems = litem;
	}

	public int getCount() {
		return mItems.size();
	}

	public MapAddressListItem getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Inflates a new row only when no recycled row is passed in; a reused row simply has its
		// texts overwritten below.
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.paint_map_sub_addresslist, null);
		}

		Log.i("ListView","GetView");
		MapAddressListItem p = mItems.get(position);

		if (p != null) {
			TextView tt = (TextView)v.findViewById(R.id.toptext);
			TextView bt = (TextView)v.findViewById(R.id.bottomtext);

			if(tt != null) {
				Log.i("ListView","setTopText"+p.getName());
				tt.setText(p.getName());
			}
			if(bt != null) {
				// Empty parts still add their space, so a missing dong gives two spaces in a row.
				String address = p.getSido()+" "+p.getSgg()+" "+p.getDong()+" "+p.getBeonji();
				Log.i("ListView","setBottomText"+address);
				bt.setText(address);
			}

		}
		return v;
	}

}
