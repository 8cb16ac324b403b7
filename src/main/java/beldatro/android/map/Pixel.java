package beldatro.android.map;

/**
 * A screen point or a tile index. The parts are Numbers so that fractional screen positions and
 * whole tile indices share one type; readers take intValue, floatValue or doubleValue.
 */
public class Pixel {

	public Number x;
	public Number y;

	public Pixel(Number x, Number y) {
		this.x = x;
		this.y = y;
	}

	public Number getX() {
		return x;
	}

	public Number getY() {
		return y;
	}

	public void add(float x, float y) {
		this.x = this.x.floatValue() + x;
		this.y = this.y.floatValue() + y;
	}
}
