/*
 * Stores a rectangle as four public float edges. It answers overlap and containment tests against
 * another Bounds by truncating both to integer android.graphics.Rect values, and it computes the
 * centre lazily.
 */
package beldatro.android.map;

import android.graphics.Rect;

public class Bounds {

	public float left;
	public float right;
	public float top;
	public float bottom;
	private Pixel center;
	
	/**
	 * Arguments come in left, bottom, right, top order, which differs from the left, top, right,
	 * bottom order that Rect uses.
	 */
	public Bounds(float left, float bottom, float right, float top) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public Pixel getCenter() {
		// The centre is computed on the first call and then reused, even if the public edge fields
		// change later.
		if (center == null) {
			center = new Pixel((right + left) / 2.0f, (bottom + top) / 2.0f);
		}

		return center;
	}
	
	public float getWidth() {
		// Taking max minus min keeps the width non-negative whichever edge holds the larger value.
		return Math.max(right, left) - Math.min(right, left);
	}

	public float getHeight() {
		return Math.max(top, bottom) - Math.min(top, bottom);
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public float getTop() {
		return top;
	}

	public float getBottom() {
		return bottom;
	}

	public boolean isIntersect(Bounds bounds) {
		if (bounds == null) {
			return false;
		}

		Rect tempMetrix = new Rect();
		// Edges are truncated toward zero, so 0.9 becomes 0. bottom is passed as the Rect's top,
		// so the Rect tests expect bottom to be numerically below top.
		tempMetrix.set((int) left, (int) bottom, (int) right, (int) top);

		Rect tempMetrix2 = new Rect();
		tempMetrix2.set((int) bounds.getLeft(), (int) bounds.getBottom(), (int) bounds.getRight(), (int) bounds.getTop());

		return Rect.intersects(tempMetrix, tempMetrix2);
	}

	public boolean isContain(Bounds bounds) {
		if (bounds == null) {
			return false;
		}

		Rect tempMetrix = new Rect();
		tempMetrix.set((int) left, (int) bottom, (int) right, (int) top);

		Rect tempMetrix2 = new Rect();
		tempMetrix2.set((int) bounds.getLeft(), (int) bounds.getBottom(), (int) bounds.getRight(), (int) bounds.getTop());

		return tempMetrix.contains(tempMetrix2);
	}

}
