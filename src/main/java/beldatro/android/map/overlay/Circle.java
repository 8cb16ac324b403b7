/*
 * Draws a filled and stroked circle whose radius is given in map coordinate units. It skips
 * drawing when its square bounds miss the map bounds. The on-screen radius is recomputed only when
 * the zoom level or map resolution changes, and touches are matched by distance from the last
 * drawn centre.
 */
package beldatro.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import beldatro.android.map.Bounds;
import beldatro.android.map.Coord;
import beldatro.android.map.KMap;
import beldatro.android.map.Pixel;

/**
 * Circle Object Class
 */
public class Circle extends Overlay {
	protected float radius;
	/**
	 * Starting at -1 forces the on-screen radius to be computed on the first draw.
	 */
	private int currentZoomlevel;
	private int currentResolution;

	protected Coord coord;

	protected Paint strokePaint;
	protected Paint fillPaint;

	protected int strokeColor;
	protected int strokeWidth;
	protected int strokeOpacity;
	protected int fillColor;
	protected int fillOpacity;
	/**
	 * This is a square of side 2 × radius around the centre, in the same units as the Coord. It is
	 * used only for the visibility test.
	 */
	protected Bounds circleBounds;

	private Pixel toPixelPoint;
	private float scaledRadius;

	/**
	 * Constructs a Circle Overlay with the given Coord, Radius and Colors
	 */
	public Circle(Coord centerPoint, int color, float radius) {
		this.radius = 5;
		currentZoomlevel = -1;
		currentResolution = -1;
		strokeColor = Color.BLACK;
		strokeWidth = 3;
		strokeOpacity = 255;
		fillOpacity = 255;
		circleBounds = null;
		// This holds the centre in pixels from the last draw, and isSelect measures touches
		// against it.
		toPixelPoint = new Pixel(-1, -1);
		scaledRadius = 0f;

		if (centerPoint == null) {
			throw new NullPointerException("Circle Coord is null");
		} else {
			this.coord = new Coord(centerPoint.getX(), centerPoint.getY());
		}

		this.radius = radius;
		this.fillColor = color;

		// fill setting
		this.circleBounds = new Bounds((centerPoint.getX() - radius), (centerPoint.getY() - radius), (centerPoint.getX() + radius), (centerPoint.getY() + radius));

		this.fillPaint = new Paint(Paint.DITHER_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(color);
		fillPaint.setAlpha(fillOpacity);

		// stroke setting
		this.strokePaint = new Paint(Paint.DITHER_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(strokeColor);
		strokePaint.setAlpha(strokeOpacity);

		// overlay type 1: circle
		this.currentOverlayType = OVERLAY_TYPE_CIRCLE;
	}

	public void draw(Canvas canvas, KMap map) {
		if (isVisible) {
			// check in map bound
			if (circleBounds != null) {
				Bounds mapBounds = map.getMapBounds();
				// A circle outside the map bounds skips drawing, and its NaN position then matches
				// no touch.
				if (!mapBounds.isIntersect(circleBounds)) {
					toPixelPoint.x = Float.NaN;
					return;
				}
			}

			Pixel toPixel = map.getProjection().toPixel(coord);
			int currentX = toPixel.getX().intValue();
			int currentY = toPixel.getY().intValue();

			// radius check
			// zoom level update is last update
			if (currentZoomlevel != map.getZoomLevel() || currentResolution != map.getMapResolution()) {
				currentZoomlevel = map.getZoomLevel();
				currentResolution = map.getMapResolution();

				// The left edge of the bounds on the centre's row is projected, and its pixel
				// distance from the projected centre becomes the radius. If that point projects 40
				// px away, the circle is drawn 40 px wide in radius.
				Coord circleLeftPoint = new Coord(this.circleBounds.getLeft(), coord.getY());
				toPixel = map.getProjection().toPixel(circleLeftPoint);

				scaledRadius = (float) Math.sqrt(Math.pow(toPixel.getX().doubleValue() - currentX, 2) + Math.pow(toPixel.getY().doubleValue() - currentY, 2));
			}

			// Fill is drawn before stroke, so the outline stays on top.
			canvas.drawCircle(currentX, currentY, scaledRadius, fillPaint);
			canvas.drawCircle(currentX, currentY, scaledRadius, strokePaint);

			toPixelPoint.x = currentX;
			toPixelPoint.y = currentY;
		}
	}

	public Coord getCoord() {
		return coord;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		strokePaint.setColor(strokeColor);
		// Setting the colour also replaces the paint's alpha, so the stored opacity is applied
		// again.
		strokePaint.setAlpha(strokeOpacity);
	}

	public void setStrokeWidth(int strokeSize) {
		this.strokeWidth = strokeSize;
		strokePaint.setStrokeWidth(strokeSize);
	}

	public void setStrokeOpacity(int opacity) {
		this.strokeOpacity = opacity;
		strokePaint.setAlpha(opacity);
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		fillPaint.setColor(fillColor);
		// The stored fill opacity is applied again because setColor replaces the alpha.
		fillPaint.setAlpha(fillOpacity);
	}

	public void setFillOpacity(int opacity) {
		this.fillOpacity = opacity;
		fillPaint.setAlpha(opacity);
	}

	public Bounds getBound() {
		return circleBounds;
	}

	public Overlay onTouchEvent(KMap map, float touchPointX, float touchPointY) {
		// isFocus is overwritten on every touch, and the circle is returned only on a hit.
		this.isFocus = isSelect(map, touchPointX, touchPointY);

		if (isFocus) {
			if (listener != null) {
				listener.onTouch(this, touchPointX, touchPointY);
			}

			return this;
		}

		return null;
	}

	public Overlay onDoubleTouchEvent(KMap map, float centerX, float centerY) {
		this.isFocus = isSelect(map, centerX, centerY);

		if (isFocus) {
			if (listener != null) {
				listener.onDoubleTouch(this, centerX, centerY);
			}

			return this;
		}

		return null;
	}

	public Overlay onLongTouchEvent(KMap map, float touchPointX, float touchPointY) {
		this.isFocus = isSelect(map, touchPointX, touchPointY);

		if (isFocus) {
			if (listener != null) {
				listener.onLongTouch(this, touchPointX, touchPointY);
			}

			return this;
		}

		return null;
	}

	private boolean isSelect(KMap map, float touchPointX, float touchPointY) {
		if (toPixelPoint != null && isVisible) {
			// The distance is Euclidean from the last drawn centre. A NaN centre, set when the
			// circle was off-map, makes the comparison false.
			double length = Math.sqrt(Math.pow(touchPointX - toPixelPoint.getX().floatValue(), 2) + Math.pow(touchPointY - toPixelPoint.getY().floatValue(), 2));

			// 터치 인식 범위는 +5
			return scaledRadius + 5 >= length;
		}

		return false;
	}
}
