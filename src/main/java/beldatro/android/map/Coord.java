package beldatro.android.map;

/**
 * A map coordinate: x and y in the map's own units (UTM-K metres), or longitude and latitude in
 * degrees when handed to Projection.transCoordination. It is changed in place by setCoord and add.
 */
public class Coord {

	private float x;
	private float y;

	public Coord(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setCoord(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void add(float x, float y) {
		this.x += x;
		this.y += y;
	}
}
