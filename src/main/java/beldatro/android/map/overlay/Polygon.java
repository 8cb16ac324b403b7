/*
 * Draws a closed polygon over the map and tells whether a touch point falls inside it. The
 * constructor stores the map coordinates, computes their bounding box and sets up the fill and
 * stroke paints. draw skips the shape when its box is off the map, rebuilds the pixel path only
 * when zoom, angle or resolution changes, and otherwise shifts the cached path by how far the
 * first vertex has moved on screen. Each touch handler runs a ray-crossing test in map
 * coordinates, then calls the matching listener method and returns this polygon, or null on a
 * miss.
 */
package beldatro.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

import beldatro.android.map.Bounds;
import beldatro.android.map.Coord;
import beldatro.android.map.KMap;
import beldatro.android.map.Pixel;

/**
 * @class Polygon
 * @brief 폴리건 레이어 클래스
 */
public class Polygon extends Overlay {

	/**
	 * Closed path in screen pixels as of the last rebuild; between rebuilds it is drawn shifted by
	 * moveX and moveY instead of being rebuilt.
	 */
	private Path path;
	private Coord [] coordArray;
	private Pixel[] toPixelArray;
	private Pixel startPixel;
	/**
	 * Running translation since the last rebuild; makePath's caller resets both to zero.
	 */
	private float moveX, moveY;
	private Bounds polygonBounds = null;
	/**
	 * Map state the path was last built for; the -1 starting values make the first draw build the
	 * path and set startPixel.
	 */
	private int currentZoomlevel = -1;
	private float currentAngle = 0;
	private int currentResolution = -1;
	private int strokeWidth;
	private int strokeColor;
	private int fillColor;
	/**
	 * Alpha in the 0 to 255 range used by Paint.setAlpha.
	 */
	private int strokeOpacity = 255;
	private int fillOpacity = 255;
	private Paint fillPaint;
	private Paint strokePaint;

	/**
	 * 폴리건 레이어 생성자
	 * @param coordArray 컨텐츠의 좌표 타입
	 * @param strokColor 폴리건 선 색상
	 * @param fillColor  폴리건 채우기 색상
	 * @param strokeSize 폴리건 선 굵기
	 */
	public Polygon(Coord [] coordArray, int strokColor, int fillColor, int strokeSize){
		// With a null array the method returns here, so no bounds, paints or overlay type are set.
		if ( coordArray == null ) return;

		this.coordArray = coordArray;
		// makeBounds reads indexes 0 and 1, so the array needs at least two points here.
		this.makeBounds();
		this.toPixelArray = new Pixel[coordArray.length];

		this.fillPaint = new Paint(Paint.DITHER_FLAG);
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setColor(fillColor);
		this.fillPaint.setStrokeWidth(strokeSize);
		this.fillPaint.setAlpha(this.fillOpacity);

		this.strokePaint = new Paint(Paint.DITHER_FLAG);
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setColor(strokColor);
		this.strokePaint.setStrokeWidth(strokeSize);
		this.strokePaint.setAlpha(this.strokeOpacity);
		
		currentOverlayType = OVERLAY_TYPE_POLYGON;
	}

	/**
	 * Seeds min and max from the first two points, then widens them with the rest. Example:
	 * (3,5),(1,2),(4,0) seeds x 1..3 and y 2..5; the third point raises maxx to 4 and lowers miny
	 * to 0, giving Bounds(1,0,4,5).
	 */
	private void makeBounds() {
		float minx = coordArray[0].getX();
		float miny = coordArray[0].getY();
		float maxx = 0;
		float maxy = 0;
		if (minx < coordArray[1].getX()) {
			maxx = coordArray[1].getX();
		} else {
			maxx = minx;
			minx = coordArray[1].getX();
		}

		if (miny < coordArray[1].getY()) {
			maxy = coordArray[1].getY();
		} else {
			maxy = miny;
			miny = coordArray[1].getY();
		}
		
		// else-if is enough here because after seeding min is at most max, so a value below min
		// cannot also be above max.
		for (int i=2; i<coordArray.length; i++) {
			
			if (coordArray[i].getX() < minx) {
				minx = coordArray[i].getX();
			} else if (coordArray[i].getX() > maxx) {
				maxx = coordArray[i].getX();
			}
			
			if (coordArray[i].getY() < miny) {
				miny = coordArray[i].getY();
			} else if (coordArray[i].getY() > maxy) {
				maxy = coordArray[i].getY();
			}
		}
		
		polygonBounds = new Bounds(minx, miny, maxx, maxy);	
	}

	/**
	 * 폴리건 그려주기
	 * @param canvas
	 * @param map KMap
	 */
	public void draw(Canvas canvas, KMap map){
		if ( !isVisible ) return;

		// 맵에 보이는 영역만 그려준다.
		if (polygonBounds != null) {
			// Draws only when the polygon's box crosses or lies inside the visible map area.
			Bounds mapBounds = map.getMapBounds();
			if ( !(mapBounds.isIntersect(this.getBound()) || mapBounds.isContain(this.getBound())) ) {
				return;
			}					
		}

		// Projecting every vertex happens only on these changes; panning alone is handled by the
		// translation below.
		if (currentZoomlevel != map.getZoomLevel() || currentAngle != map.getAngle() || currentResolution != map.getMapResolution()) {
			makePath(map);
			moveX = 0;
			moveY = 0;
			currentZoomlevel = map.getZoomLevel();
			currentAngle = map.getAngle();
			currentResolution = map.getMapResolution();
		}

		// Example: if startPixel was (100,200) and the first vertex now projects to (110,195),
		// moveX grows by 10 and moveY by -5; startPixel then becomes (110,195), so the next draw
		// adds only the next change.
		Pixel toPixel = map.getProjection().toPixel(coordArray[0]);
		moveX += toPixel.getX().intValue() - startPixel.getX().intValue();
		moveY += toPixel.getY().intValue() - startPixel.getY().intValue();
		startPixel = toPixel;

		canvas.save();
		canvas.translate(moveX,  moveY);		
		// Fill goes first so the outline is drawn on top of it.
		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);
		canvas.restore();
	}

	/**
	 * path 만들기
	 * @param map KMap
	 */
	private void makePath(KMap map) {
		path = new Path();
		int toPixelX;
		int toPixelY;

		// The first vertex's pixel becomes startPixel, the reference draw uses to measure panning.
		Pixel toPixel = map.getProjection().toPixel(coordArray[0]);
		toPixelX = toPixel.getX().intValue();
		toPixelY = toPixel.getY().intValue();
		path.moveTo(toPixelX, toPixelY);
		toPixelArray[0] = toPixel;
		startPixel = toPixel;

		for(int i=1;i<coordArray.length;i++){
			toPixel = map.getProjection().toPixel(coordArray[i]);
			toPixelX = toPixel.getX().intValue();
			toPixelY = toPixel.getY().intValue();
			path.lineTo(toPixelX, toPixelY);
			toPixelArray[i] = toPixel;
		}
		// Closing the path joins the last vertex back to the first.
		path.close();
	}

	/**
	 * 컨텐츠 좌표 어레이
	 * @return 좌표 어레이
	 */
	public Coord []getCoordArray(){
		return coordArray;
	}

	/**
	 * 폴리건 채움 색상 설정
	 * @param colorFill 채움 색상값
	 */
	public void setFillColor(int colorFill){
		this.fillColor = colorFill;
		// Paint.setColor also replaces the alpha with the color's own, so the stored opacity is
		// set again afterwards.
		this.fillPaint.setColor(fillColor);
		this.fillPaint.setAlpha(this.fillOpacity);
	}

	/**
	 * 폴리건 채움 불투명도를 정한다.
	 * @param fillOpacity 불투명도값
	 */
	public void setFillOpacity(int fillOpacity){
		this.fillOpacity = fillOpacity;
		this.fillPaint.setAlpha(this.fillOpacity);
	}

	/**
	 * 폴리건 선 색상 정하기
	 * @param color 색상값
	 */
	public void setStrokeColor(int color){
		this.strokeColor = color;
		this.strokePaint.setColor(strokeColor);
		this.strokePaint.setAlpha(this.strokeOpacity);
	}

	/**
	 * 폴리건 선 굵기 정하기
	 * @param strokeSize 선 굵기값
	 */
	public void setStrokeWidth(int strokeSize){
		this.strokeWidth = strokeSize;
		this.strokePaint.setStrokeWidth(this.strokeWidth);
	}

	/**
	 * 폴리건 선 불투명도 정하기
	 * @param stokeOpacity 불투명도값
	 */
	public void setStokeOpacity(int stokeOpacity){
		this.strokeOpacity = stokeOpacity;
		this.strokePaint.setAlpha(this.strokeOpacity);
	}

	/**
	 * 폴리건 bbox 영역 반환
	 * @return Bounds 폴리건 bbox
	 */
	public Bounds getBound() {
		// Fewer than three points give no area, so no box is reported.
		if ( coordArray == null ) return null;
		if ( coordArray.length < 3 ) return null;
		return polygonBounds;
	}

	/**
	 * override된 OnTouch 메소드
	 * @see beldatro.android.map.overlay.Overlay#onTouchEvent(beldatro.android.map.KMap, float, float)
	 */
	@Override
	public Overlay onTouchEvent(KMap map, float screenX, float screenY) {
		Overlay focusOverlay = this;
		// isFocus keeps the result of the latest touch of any kind.
		isFocus = isSelect(map, screenX, screenY);

		if (isFocus) {
			if (listener != null) listener.onTouch(focusOverlay, screenX, screenY);		
		} else {
			focusOverlay = null;
		}
		return focusOverlay;
	}

	/**
	 * override된 DoubleTouch 메소드
	 * @see beldatro.android.map.overlay.Overlay#onDoubleTouchEvent(beldatro.android.map.KMap, float, float)
	 */
	@Override
	public Overlay onDoubleTouchEvent(KMap map, float screenX, float screenY) {
		Overlay focusOverlay = this;
		isFocus = isSelect(map, screenX, screenY);

		if (isFocus) {
			if (listener != null) listener.onDoubleTouch(focusOverlay, screenX, screenY);		
		} else {
			focusOverlay = null;
		}
		return focusOverlay;
	}

	/**
	 * override된 LongTouch 메소드
	 * @see beldatro.android.map.overlay.Overlay#onLongTouchEvent(beldatro.android.map.KMap, float, float)
	 */
	@Override
	public Overlay onLongTouchEvent(KMap map, float screenX, float screenY) {
		Overlay focusOverlay = this;
		isFocus = isSelect(map, screenX, screenY);

		if (isFocus) {
			if (listener != null) listener.onLongTouch(focusOverlay, screenX, screenY);		
		} else {
			focusOverlay = null;
		}
		return focusOverlay;
	}

	/**
	 * 선택여부 체크
	 * @param map KMap
	 * @param screenX 스크린 X좌표
	 * @param screenY 스크린 Y좌표
	 * @return 선택되었는지 여부
	 */
	private boolean isSelect(KMap map, float screenX, float screenY) {
		if ( !isVisible ) return false;

		// The hit test runs in map coordinates, so the touch pixel is converted back first.
		Coord coord = map.getProjection().toCoord(new Pixel(screenX, screenY));

		float min = Float.MAX_VALUE;
		float max = Float.MIN_VALUE;
		float tempwhidth;
		for (int i=0; i<coordArray.length; i++) {
			if (coordArray[i].getX() < min) {
				tempwhidth = coordArray[i].getX();
				min = tempwhidth;
			}
			if (coordArray[i].getX() > max) {
				tempwhidth = coordArray[i].getX();
				max = tempwhidth;
			}
		}

		// The test ray runs to the right from the touch point to twice the polygon width past its
		// right edge, so it always leaves the shape.
		float mbrwidth = Math.abs(max - coord.getX()) + (max-min)*2;

		int Minus = 0;
		int hit = 0;
		// X positions of vertices that lie exactly on the ray's line while the polygon passes
		// through them, used to spot a vertex that two edges both counted.
		ArrayList<Float> SameXPos = new ArrayList<Float>();
		int i = 0;
		// After this loop i equals the last index, which the closing-edge check below uses.
		// Example: square (0,0),(4,0),(4,4),(0,4), touch (2,2): mbrwidth is 2+8=10; the two
		// horizontal edges are parallel and score 0, edge (4,0)-(4,4) meets the ray at (4,2) for
		// one hit.
		for(i=0;i<toPixelArray.length-1;i++){
			int ret = -1;
			ret = I_IsIntersectPoint(coordArray[i], coordArray[i+1], coord, mbrwidth);
			if (ret == 1) {
				hit++;

				// The ray passes through the edge's end vertex; it is recorded only when the
				// neighbours on each side lie on opposite sides of the ray, so it counts as a
				// crossing and not as a touching tip.
				if (coordArray[i+1].getY() == coord.getY()) {
					if (i == coordArray.length-2) {
						if (coordArray[i].getY() < coord.getY() && coordArray[0].getY() > coord.getY()) {
							SameXPos.add(new Float(coordArray[i+1].getX()));
						} else if (coordArray[i].getY() > coord.getY() && coordArray[0].getY() < coord.getY()) {
							SameXPos.add(new Float(coordArray[i+1].getX()));
						}
					} else {
						if (coordArray[i].getY() < coord.getY() && coordArray[i+2].getY() > coord.getY()) {
							SameXPos.add(new Float(coordArray[i+1].getX()));
						} else if (coordArray[i].getY() > coord.getY() && coordArray[i+2].getY() < coord.getY()) {
							SameXPos.add(new Float(coordArray[i+1].getX()));
						}
					}

				} else if (coordArray[i].getY() == coord.getY()) {
					if (SameXPos.contains(new Float(coordArray[i].getX()))) {
						//같은 X와 Y를 다지나가는 경우
						Minus--;
					} else {
						if (i == 0) {
							SameXPos.add(new Float(coordArray[0].getX()));
						}
					}
				}
			}
		}

		// Closing edge from the last vertex back to the first, with the same vertex handling using
		// index 1 as the next neighbour.
		if (I_IsIntersectPoint(coordArray[i], coordArray[0], coord, mbrwidth) == 1) {
			hit++;
			if (coordArray[0].getY() == coord.getY()) {
				if (coordArray[i].getY() < coord.getY() && coordArray[1].getY() > coord.getY() && SameXPos.contains(new Float(coordArray[0].getX()))) {
					Minus--;
				} else if (coordArray[i].getY() > coord.getY() && coordArray[1].getY() < coord.getY() && SameXPos.contains(new Float(coordArray[0].getX()))) {
					Minus--;
				}
			} else if (coordArray[i].getY() == coord.getY()) {
				if (SameXPos.contains(new Float(coordArray[i].getX()))) {
					Minus--;
				}
			}
		}
		// Minus only goes down, so subtracting it adds one hit per shared crossing vertex, turning
		// the two hits from its two edges into odd parity. An odd total means inside; in the
		// square example hit is 1, so the touch is inside.
		return ((hit-Minus)%2) == 0 ? false : true;		
	}

	/**
	 * Returns 1 when edge AP1-AP2 meets the horizontal segment from BP1 running mbrwidth to the
	 * right, else 0. t is the position along that segment and s along the edge, both from 0 to 1;
	 * a zero denominator means they are parallel, so horizontal edges never count.
	 */
	private int I_IsIntersectPoint(Coord AP1, Coord AP2, Coord BP1, float mbrwidth) {
		Coord BP2 = new Coord(BP1.getX() + mbrwidth, BP1.getY());
		double under = (BP2.getY()-BP1.getY())*(AP2.getX()-AP1.getX())-(BP2.getX()-BP1.getX())*(AP2.getY()-AP1.getY());
		if(under==0) return 0;

		double _t = (BP2.getX()-BP1.getX())*(AP1.getY()-BP1.getY()) - (BP2.getY()-BP1.getY())*(AP1.getX()-BP1.getX());
		double _s = (AP2.getX()-AP1.getX())*(AP1.getY()-BP1.getY()) - (AP2.getY()-AP1.getY())*(AP1.getX()-BP1.getX());

		double t = _t/under;
		double s = _s/under;

		// Both ends are included, which is why a vertex on the ray is hit by both edges that meet
		// there.
		if(t < 0.0 || t > 1.0 || s < 0.0 || s > 1.0) return 0;
		// A crossing at the very start of both, where the touch point equals AP1, is not counted.
		if(_t==0 && _s==0) return 0;

		return 1;
	}
}
