/*
 * Draws a line through a series of map coordinates as a map overlay and tests whether a touch
 * lands on it. At construction the coordinates are cut into chunks of at most 150 points. Each
 * chunk after the first begins with the previous chunk's last point, and each chunk keeps its own
 * coordinate bounds. On draw, the chunks are projected into Android Paths only when zoom level,
 * angle or resolution change; otherwise the cached paths are shifted by how far the first
 * coordinate has moved on screen, and only chunks whose bounds meet the map bounds are drawn.
 * Touch handlers use the same chunk bounds to pick candidate chunks, then measure the pixel
 * distance to each segment.
 */
package beldatro.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

import beldatro.android.map.Bounds;
import beldatro.android.map.Coord;
import beldatro.android.map.KMap;
import beldatro.android.map.Pixel;
import beldatro.android.utils.Projection;

/**
 * 폴리라인은 두개이상의 점들로 연결된 하나의 선을 의미한다.<br>
 * 폴리라인은 실선과 점선을 선택할 수 있으며 굵기와 색상을 변경할 수 있다.<br>
 *
 */
public class Polyline extends Overlay {
    /**
     * Values for setLineType; any value other than DASH_LINE gives a solid line.
     */
    public static final int SOLID_LINE = 0;
    public static final int DASH_LINE = 1;

    private int lineType = SOLID_LINE;

    private int strokeWidth;
    private int strokeColor;
    /**
     * Alpha from 0 to 255 applied to the paint; it is applied again after each color change so the
     * alpha inside a color value does not replace it.
     */
    private int strokeOpacity = 255;
    /**
     * Bounds of the whole line, either given to the constructor or computed from the coordinates;
     * only getBound reads it, while drawing and hit testing use the per-chunk bounds.
     */
    private Bounds polylineBounds;
    // coord array
    private Coord[] coordArray;
    // paint
    private Paint paint;

    /**
     * Map state the cached paths were built for; these starting values make the first draw build
     * the paths unless the map reports exactly zoom -1, angle 0 and resolution -1.
     */
    private int currentZoomlevel = -1;
    private int currentResolution = -1;
    private float currentAngle = 0.0f;

    // split route path info
    private ArrayList<Coord[]> coordArrayList;
    /**
     * Parallel to coordArrayList: entry i bounds chunk i in coordinate units and is used to skip
     * chunks that are off screen or away from a touch.
     */
    private ArrayList<Bounds> boundsList;
    /**
     * One Path per chunk, in pixels for the cached map state, with the same length as boundsList.
     */
    private Path[] splitedPathArray;
    /**
     * Indexes of the chunks visible in the current draw, rebuilt on every draw.
     */
    private ArrayList<Integer> drawPathList;
    /**
     * Maximum number of points in a chunk, counting the point shared with the previous chunk.
     */
    private final int clipPointCount = 150;
    /**
     * Pixel offset applied to the canvas: how far startCoord has moved on screen since the paths
     * were last built.
     */
    private float moveX;
    private float moveY;
    /**
     * Screen position of startCoord at the last draw, used as the reference for the next shift.
     */
    private Pixel startPoint = new Pixel(0, 0);
    private Coord startCoord = null;
    // pixel
    private ArrayList<Pixel> toPixelList;

    // dashed line
    private DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 0);

    /**
     * 생성자 함수로 경계 영역과 폴리라인의 모양과 스타일 설정을 한다.
     *
     * @param lineCoordList polyline coordinate list
     * @param routeBounds   polyline bounds
     * @param strokeWidth   stroke line width
     * @param strokeColor   stroke line color
     */
    public Polyline(ArrayList<Coord> lineCoordList, Bounds routeBounds, int strokeWidth, int strokeColor) {
        if (lineCoordList == null) {
            throw new NullPointerException();
        }
        // toArray fills the presized array and returns it, so coordArray is a new array holding
        // the list's elements.
        this.coordArray = new Coord[lineCoordList.size()];
        this.coordArray = lineCoordList.toArray(this.coordArray);
        initialize(this.coordArray, routeBounds, strokeWidth, strokeColor);
    }

    /**
     * 생성자 함수로 폴리라인의 모양과 스타일 설정을 한다.
     *
     * @param coordArray  polyline coordinate array
     * @param strokeWidth stroke line width
     * @param strokeColor stroke line color
     */
    public Polyline(Coord[] coordArray, int strokeWidth, int strokeColor) {
        if (coordArray == null) {
            throw new NullPointerException();
        }
        // The caller's array is stored as it is, without a copy, and the bounds are computed from
        // it.
        initialize(coordArray, null, strokeWidth, strokeColor);
    }

    /**
     * Stores the style, computes bounds when none were given, splits the coordinates into chunks
     * and sets up the paint; both constructors rely on it for all derived state.
     */
    private void initialize(Coord coordArray[], Bounds polylineBounds, int strokeWidth, int strokeColor) {
        this.coordArray = coordArray;
        this.polylineBounds = polylineBounds;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;

        // Bounds take the minimum and maximum X and Y over all coordinates, with top the largest Y
        // and bottom the smallest. Example: (1,5), (4,2), (3,7) give left 1, right 4, bottom 2,
        // top 7.
        if (this.polylineBounds == null) {
            float left = Float.MAX_VALUE;
            float right = Float.MIN_VALUE;
            float top = Float.MIN_VALUE;
            float bottom = Float.MAX_VALUE;

            if (this.coordArray != null) {
                left = this.coordArray[0].getX();
                right = this.coordArray[0].getX();
                top = this.coordArray[0].getY();
                bottom = this.coordArray[0].getY();

                for (int i = 1; i < this.coordArray.length; i++) {
                    if (left > this.coordArray[i].getX()) {
                        left = this.coordArray[i].getX();
                    }
                    if (right < this.coordArray[i].getX()) {
                        right = this.coordArray[i].getX();
                    }
                    if (top < this.coordArray[i].getY()) {
                        top = this.coordArray[i].getY();
                    }
                    if (bottom > this.coordArray[i].getY()) {
                        bottom = this.coordArray[i].getY();
                    }
                }
            }
            this.polylineBounds = new Bounds(left, bottom, right, top);
        }
        coordArrayList = new ArrayList<Coord[]>();
        boundsList = new ArrayList<Bounds>();

        // The first coordinate is read directly, so the input needs at least one element.
        startCoord = this.coordArray[0];
        // Each new chunk begins with this point: first the first coordinate, then the closing
        // point of the previous chunk.
        Coord lastSavedCoord = this.coordArray[0];
        Coord[] saveCoordArray = new Coord[clipPointCount];
        int saveIndex = 0;
        Bounds saveBounds = null;
        // With 300 coordinates, chunk 0 holds indexes 0 to 149, chunk 1 holds 149 to 298, and the
        // leftover chunk holds 298 and 299, so neighbouring chunks share one point and the drawn
        // pieces join.
        for (int i = 0; i < this.coordArray.length; i++) {
            if (saveIndex == 0) {
                saveCoordArray = new Coord[clipPointCount];
                // A chunk's bounds start as the single shared point and grow as points are added.
                saveBounds = new Bounds(lastSavedCoord.getX(), lastSavedCoord.getY(), lastSavedCoord.getX(), lastSavedCoord.getY());
                saveCoordArray[saveIndex] = lastSavedCoord;
                saveIndex++;
                if (i > 0) {
                    // a new chunk starts with the previous chunk's last point, then the current point
                    saveCoordArray[saveIndex] = this.coordArray[i];
                    saveBounds.left = Math.min(saveBounds.left, this.coordArray[i].getX());
                    saveBounds.right = Math.max(saveBounds.right, this.coordArray[i].getX());
                    saveBounds.top = Math.max(saveBounds.top, this.coordArray[i].getY());
                    saveBounds.bottom = Math.min(saveBounds.bottom, this.coordArray[i].getY());
                    saveIndex++;
                }
            } else if (saveIndex == clipPointCount - 1) {
                saveCoordArray[saveIndex] = this.coordArray[i];
                lastSavedCoord = this.coordArray[i];

                if (saveBounds.left > this.coordArray[i].getX()) {
                    saveBounds.left = this.coordArray[i].getX();
                }
                if (saveBounds.right < this.coordArray[i].getX()) {
                    saveBounds.right = this.coordArray[i].getX();
                }
                if (saveBounds.top < this.coordArray[i].getY()) {
                    saveBounds.top = this.coordArray[i].getY();
                }
                if (saveBounds.bottom > this.coordArray[i].getY()) {
                    saveBounds.bottom = this.coordArray[i].getY();
                }
                coordArrayList.add(saveCoordArray);
                boundsList.add(saveBounds);

                saveBounds = null;
                saveCoordArray = null;
                saveIndex = 0;
            } else {
                if (saveBounds.left > this.coordArray[i].getX()) {
                    saveBounds.left = this.coordArray[i].getX();
                }
                if (saveBounds.right < this.coordArray[i].getX()) {
                    saveBounds.right = this.coordArray[i].getX();
                }
                if (saveBounds.top < this.coordArray[i].getY()) {
                    saveBounds.top = this.coordArray[i].getY();
                }
                if (saveBounds.bottom > this.coordArray[i].getY()) {
                    saveBounds.bottom = this.coordArray[i].getY();
                }
                saveCoordArray[saveIndex] = this.coordArray[i];
                saveIndex++;
            }
        }

        // A partly filled chunk is copied into an array of exact length, because the drawing and
        // hit test loops read every element. When the input ends a chunk exactly, as with 150 or
        // 299 points, nothing is pending here.
        if (saveCoordArray != null) {
            Coord[] trimArray = new Coord[saveIndex];
            System.arraycopy(saveCoordArray, 0, trimArray, 0, saveIndex);
            coordArrayList.add(trimArray);
        }
        if (saveBounds != null) {
            boundsList.add(saveBounds);
        }

        saveCoordArray = null;

        coordArrayList.trimToSize();
        boundsList.trimToSize();
        // The path slots are created here but are filled only on the first draw.
        splitedPathArray = new Path[boundsList.size()];
        drawPathList = new ArrayList<Integer>(boundsList.size());

        // overlay setting
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(this.strokeColor);
        paint.setStrokeWidth(this.strokeWidth);
        paint.setAlpha(this.strokeOpacity);

        currentOverlayType = OVERLAY_TYPE_POLYLINE;
    }

    @Override
    public void draw(Canvas canvas, KMap kMap) {
        if (isVisible) {
            Bounds mapBounds = kMap.getMapBounds();
            Bounds pathBounds;

            // A change in zoom, rotation or resolution changes the projection, so the pixel paths
            // are rebuilt and the shift is reset; a pan alone keeps the paths and only moves them.
            if (currentZoomlevel != kMap.getZoomLevel() || currentAngle != kMap.getAngle() || currentResolution != kMap.getMapResolution()) {
                splitedPathArray = null;
                splitedPathArray = new Path[boundsList.size()];
                moveX = moveY = 0.0f;
                makeSplitedPath(kMap);

                currentZoomlevel = kMap.getZoomLevel();
                currentAngle = kMap.getAngle();
                currentResolution = kMap.getMapResolution();

                startPoint = kMap.getProjection().toPixel(startCoord);
            } else {
                // The shift builds up from the first coordinate's pixel movement. Example: paths
                // built with it at (100,200) and now at (130,180) give moveX 30 and moveY -20, in
                // whole pixels because of the int truncation.
                Pixel nowPoint = kMap.getProjection().toPixel(startCoord);
                moveX += nowPoint.getX().intValue() - startPoint.getX().intValue();
                moveY += nowPoint.getY().intValue() - startPoint.getY().intValue();
                startPoint = nowPoint;
            }

            drawPathList.clear();
            for (int i = 0, count = boundsList.size(); i < count; i++) {
                pathBounds = boundsList.get(i);
                // Visibility is tested per chunk in coordinate units, so a long line draws only
                // the chunks near the view.
                if (mapBounds.isContain(pathBounds) || mapBounds.isIntersect(pathBounds)) {
                    drawPathList.add(i);
                }
            }

            // save and restore keep the translation from reaching anything drawn on the canvas
            // afterwards.
            canvas.save();
            canvas.translate(moveX, moveY);
            for (int i = 0, count = drawPathList.size(); i < count; i++) {
                int index = drawPathList.get(i);
                Path path = splitedPathArray[index];
                canvas.drawPath(path, paint);
            }
            canvas.restore();
        }
    }

    /**
     * Projects every chunk to pixels for the current map state: moveTo at the chunk's first point,
     * then lineTo for the rest, with pixel values truncated to int. A chunk with a single point
     * gives a Path with no segments.
     */
    private void makeSplitedPath(KMap kMap) {
        toPixelList = new ArrayList<Pixel>();
        Projection projection = kMap.getProjection();
        int count = boundsList.size();
        for (int i = 0; i < count; i++) {
            Coord[] array = coordArrayList.get(i);
            Path path = new Path();
            Pixel pixel = projection.toPixel(array[0]);
            toPixelList.add(pixel);
            path.moveTo(pixel.getX().intValue(), pixel.getY().intValue());
            for (int j = 1; j < array.length; j++) {
                pixel = projection.toPixel(array[j]);
                toPixelList.add(pixel);
                path.lineTo(pixel.getX().intValue(), pixel.getY().intValue());
            }
            splitedPathArray[i] = path;
        }
        toPixelList.trimToSize();
    }

    /**
     * 폴리 라인의 좌표를 얻어온다.
     *
     * @return 폴리라인의 coord array
     */
    public Coord[] getCoordArray() {
        // Returns the stored array itself rather than a copy; the chunks were copied at
        // construction, so later changes to this array do not reach drawing or hit testing.
        return this.coordArray;
    }

    /**
     * 폴리라인의 타입을 지정한다. {@link #SOLID_LINE} 을 지정하면 실선을 {@link #DASH_LINE} 을 지정하면 점선을 그린다.
     *
     * @param lineType line type
     */
    public void setLineType(int lineType) {
        // The dash effect draws 10 pixels on and 10 off. All chunks share this paint, so the
        // change shows on the next draw without rebuilding any path.
        this.lineType = lineType;
        if (lineType == DASH_LINE) {
            paint.setPathEffect(this.dashEffect);
        } else {
            paint.setPathEffect(null);
        }
    }

    /**
     * 폴리라인의 선의 굵기를 지정한다.
     *
     * @param strokeWidth the stroke width
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(this.strokeWidth);
    }

    /**
     * 폴리 라인의 선의 색을 지정한다.
     *
     * @param strokeColor the stroke color
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        // Paint.setColor also sets alpha from the color value, so the stored opacity is applied
        // again after it.
        paint.setColor(this.strokeColor);
        paint.setAlpha(this.strokeOpacity);
    }

    /**
     * 폴리 라인의 투명도를 지정한다.
     *
     * @param strokeOpacity stroke opacity
     */
    public void setStrokeOpacity(int strokeOpacity) {
        // Paint alpha runs from 0, transparent, to 255, opaque; the value is passed on unchanged.
        this.strokeOpacity = strokeOpacity;
        paint.setAlpha(this.strokeOpacity);
    }

    /**
     * polyline bounds 를 반환한다.
     *
     * @return polyline bounds 를 반환
     */
    public Bounds getBound() {
        return this.polylineBounds;
    }

    @Override
    public Overlay onTouchEvent(KMap kMap, float x, float y) {
        // A hit sets focus, notifies the listener if there is one and returns this overlay; a miss
        // clears focus and returns null. The double and long touch handlers follow the same
        // pattern.
        isFocus = isSelect(kMap, x, y);
        if (isFocus) {
            if (listener != null) {
                listener.onTouch(this, x, y);
            }
            return this;
        }
        return null;
    }

    @Override
    public Overlay onDoubleTouchEvent(KMap kMap, float x, float y) {
        isFocus = isSelect(kMap, x, y);
        if (isFocus) {
            if (listener != null) {
                listener.onDoubleTouch(this, x, y);
            }
            return this;
        }
        return null;
    }

    @Override
    public Overlay onLongTouchEvent(KMap kMap, float x, float y) {
        isFocus = isSelect(kMap, x, y);
        if (isFocus) {
            if (listener != null) {
                listener.onLongTouch(this, x, y);
            }
            return this;
        }
        return null;
    }

    /**
     * This is a hit test. Chunks whose bounds come within the pixel tolerance of the touch point
     * are kept, and each of their segments is checked by pixel distance.
     */
    private boolean isSelect(KMap kMap, float x, float y) {
        boolean isSelect = false;
        if (isVisible) {
            Projection projection = kMap.getProjection();
            // The touch is widened by the pixel tolerance below, so a chunk is kept when the
            // touch lies within that tolerance of its bounds.
            int tolerance = (strokeWidth / 2) + 15;
            // Example: stroke width 10 gives a tolerance of 5 + 15 = 20 pixels, a 40 by 40 pixel
            // square around the touch; with integer division, width 5 gives 17. The square's
            // corners are converted to coordinates so they can be compared with chunk bounds.
            Coord nowLeftTop = projection.toCoord(new Pixel(x - tolerance, y - tolerance));
            Coord nowRightBottom = projection.toCoord(new Pixel(x + tolerance, y + tolerance));
            ArrayList<Integer> targetIndex = new ArrayList<Integer>();

            // nowCoordBound
            Bounds nowCoordBound = new Bounds(nowLeftTop.getX(), nowRightBottom.getY(), nowRightBottom.getX(), nowLeftTop.getY());
            // A chunk becomes a candidate when the touch square lies inside its bounds or overlaps
            // them.
            for (int i = 0, count = boundsList.size(); i < count; i++) {
                Bounds pathBounds = boundsList.get(i);
                if (pathBounds.isContain(nowCoordBound) || pathBounds.isIntersect(nowCoordBound)) {
                    targetIndex.add(i);
                }
            }

            // pixelList holds one chunk at a time, so no segment joins the end of one chunk to
            // the start of another.
            ArrayList<Pixel> pixelList = new ArrayList<Pixel>();
            for (int i = 0, count = targetIndex.size(); i < count; i++) {
                pixelList.clear();
                // Each candidate chunk is projected again with the current projection, so the hit
                // test does not depend on the cached paths or on moveX and moveY.
                Coord[] coords = coordArrayList.get(targetIndex.get(i));
                for (int j = 0; j < coords.length; j++) {
                    Pixel pixel = kMap.getProjection().toPixel(coords[j]);
                    pixelList.add(pixel);
                }

                for (int j = 1, size = pixelList.size(); j < size; j++) {
                    Pixel before = pixelList.get(j - 1);
                    Pixel after = pixelList.get(j);

                    float slope = (after.getY().floatValue() - before.getY().floatValue())
                            / (after.getX().floatValue() - before.getX().floatValue());
                    float distance = getDistance(before, after, x, y);
                    // The first segment within tolerance ends both loops, so the result is true as
                    // soon as any segment is near enough.
                    if (Math.abs(distance) < tolerance) {
                        isSelect = true;
                        break;
                    }
                }
                if (isSelect) {
                    break;
                }
            }
        }
        return isSelect;
    }

    /**
     * Returns the pixel distance from the click to the nearest point of the segment. c1 is the dot
     * product of the click vector with the segment vector: at or below zero the start point is
     * nearest, at or above the squared length c2 the end point is nearest, and otherwise the
     * nearest point lies at fraction c1/c2 along the segment. Example: segment (0,0) to (10,0) and
     * click (4,3) give c1 40, c2 100, fraction 0.4, nearest point (4,0), distance 3.
     */
    private float getDistance(Pixel before, Pixel after, float clickX, float clickY) {
        float distance = 0;
        PointF v = new PointF(after.getX().floatValue() - before.getX().floatValue(),
                after.getY().floatValue() - before.getY().floatValue());
        PointF w = new PointF(clickX - before.getX().floatValue(), clickY - before.getY().floatValue());
        float c1 = (w.x * v.x) + (w.y * v.y);
        // A zero-length segment gives c1 of 0 and lands here, so it is measured as a single point.
        if (c1 <= 0) {
            distance = (float) Math.sqrt(Math.pow(clickX - before.getX().floatValue(), 2)
                    + Math.pow(clickY - before.getY().floatValue(), 2));
        } else {
            float c2 = (v.x * v.x) + (v.y * v.y);
            if (c2 <= c1) {
                distance = (float) Math.sqrt(Math.pow(clickX - after.getX().floatValue(), 2)
                        + Math.pow(clickY - after.getY().floatValue(), 2));
            } else {
                float b = c1 / c2;
                PointF Pb = new PointF(before.getX().floatValue() + (b * v.x), before.getY().floatValue() + (b * v.y));
                distance = (float) Math.sqrt(Math.pow(clickX - Pb.x, 2) + Math.pow(clickY - Pb.y, 2));
            }
        }
        return distance;
    }
}
