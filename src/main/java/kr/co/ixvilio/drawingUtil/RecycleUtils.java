package kr.co.ixvilio.drawingUtil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases the drawables of a view tree before its activity is destroyed.
 */
public class RecycleUtils {

	/**
	 * Detaches every background and ImageView drawable under root, so the views stop holding
	 * their bitmaps. The bitmaps themselves are not recycled: resource bitmaps are shared through
	 * the Resources cache with screens that are still open, and some bitmaps here have already
	 * been recycled by the activity.
	 */
	public static void recursiveRecycle(View root) {
		if(root == null) return;

		// Clearing the background also unsets the old drawable's callback to this view.
		root.setBackgroundDrawable(null);

		if(root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			int count = group.getChildCount();
			for(int i = 0; i < count; i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// AdapterView throws UnsupportedOperationException from removeAllViews().
			if(!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}

		if(root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}
}
