/*
 * Callback contract for map events: bounds changes, zoom changes, initialization outcome, and
 * single, long, double and multi touches, each returning a boolean.
 */
package beldatro.android.map;

public interface MapEventListener {
	/**
	 * called when event of map occurs
	 */
	public boolean onBoundsChange(Bounds bounds);

	public boolean onChangeZoomLevel(boolean isZoomIn, int zoomLevel);

	public boolean onMapInitializing(boolean isSuccess);
	
	public boolean onTouch(Pixel pixel);
	
	public boolean onLongTouch(Pixel pixel);
	
	public boolean onDoubleTouch(Pixel pixel);

	public boolean onMultiTouch(Pixel[] pixel);
}
