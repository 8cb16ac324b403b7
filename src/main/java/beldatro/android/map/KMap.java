/*
 * Implements a tiled map view. It keeps a map-unit centre and a per-level UnitsPerPixel scale, and
 * from them derives the range of tile indices that covers a square about 1.414 times the longest
 * view side. Cached tile bitmaps are drawn from a MapManager while a DownloadManager fetches
 * missing ones. Setup data arrives asynchronously from an InitializeThread; until
 * setInitializeValues has run, touches are ignored, and requests such as zoom extent, resolution,
 * extension layer or cache clearing are only recorded and applied later. Touch, fling, move and
 * zoom animations all change the shared centre, tile-space points and boundary, then call
 * makeMapTiles, which starts downloads only when no motion flag is set, and handler message 0 asks
 * for the final redraw. Inner overlays draw measured distances and areas and the device location,
 * converting between map coordinates and screen pixels through one projection that honours the
 * rotation angle.
 */
package beldatro.android.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.Toast;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import beldatro.android.map.overlay.Overlay;
import beldatro.android.network.DownloadManager;
import beldatro.android.network.MapManager;
import beldatro.android.network.coordconvert.CoordConversion;
import beldatro.android.network.coordconvert.CoordConversionFactory;
import beldatro.android.network.coordconvert.DPoint;
import beldatro.android.network.xml.TileMapResourceInfo;
import beldatro.android.utils.CommonUtils;
import beldatro.android.utils.Projection;

/**
 * @fileoverview This class is core Object of KMap library
 *               that handles user's some action.
 *
 */
public class KMap extends View {
	
	/**
	 * 생성구분 - [로드맵]
	 */
	public static final int ROAD_MAP = 0;
	
	/**
	 * 생성구분 - [위성]
	 */
	public static final int SATELLITE_MAP = 1;
	
	/**
	 * 생성구분 - [하이브리드]
	 */
	public static final int HYBRID_MAP = 2;
	
	/**
	 * 생성구분 - [실시간교통정보] 
	 */
	public static final int TRAFFIC_MAP = 3;
	
	/**
	 * 생성구분 - [전국동시지방선거] 
	 */
	public static final int ELECTION_MAP = 4;

	/**
	 * 해상도구분 - [일반해상도 작은글씨]
	 */
	public static final int NORMAL_SMALL_FONT = 1000;
	
	/**
	 * 해상도구분 - [일반해상도 대글씨]
	 */
	public static final int NORMAL_BIC_FONT = 1001;
	
	/**
	 * 해상도 구분 - [고해상도]
	 */
	public static final int HD_RESOLUTION = 1002;
	
	/** 보조지도 종류 */
	private int currentExtensionType = TRAFFIC_MAP;
	/** 표출여부 구분 */
	private boolean isTraffic = false;	
	/** 선거지도 여부 */
	private boolean isElection = false;
	/** 보조지도의 box가 일반지도 box를 Overap하는 경우 */
	private boolean isExtensionMapUpper = false;
	/** 보조지도 여부 */
	private boolean isExtensionMap = false;
	
	/** UnitPerPixel 지도 해상도에 따른 값 */
	private float unitPerPixelMultiplier = 1;
	/** 지도의 한변 길이에 해상도별 곱해주는 값 */
	private int mapSizeMultiplire = 1;
	/** 보여지는 타일의 한변 길이 */
	private int resizedMapSize = 256;
	
	/** 현재 지도의 해상도 */
	private int currentResolution = NORMAL_SMALL_FONT;	
	/** 지도 한변의 길이 */
	private int mapsize = 256;
	
	/** 현재 지도의 레벨 */
	private int currentZoomlevel = 10;
	
	/**
	 * 현재 지도의 특정 좌표에서의 시점 pixel 당 지도단위<br>
	 * 
	 * Ex.<br> 
	 * 1. 내조좌표계(TM) 지도의 경우 m 수치값 변환을 위해 사용<br>
	 * 2. 지도상에서 offset 구할시 사용 offset = originPoint * resizedMapSize * UnitsPerPixel<br>
	 * originPoint : 미터 값을 통한 offset, resizedMapSize : 타일 사이즈(256) , UnitsPerPixel : 현재 멥 단위
	 * 
	 */
	private float UnitsPerPixel = 8;

	/** 화면 확대/축소 할 scale 값 */
	private float scalePoint = 1.0f;
	
	/** 멀티 터치 시 이전 두 좌표 사이의 거리 */
	private double preDistance = 0;
	/** 현재 객체가 지도의 Zoom을 실행하고 있는지 여부 */
	private boolean isZoomAnimation = false;
	
	/** 현재지도의 중심좌표 */
	private Coord currentMapCenter = new Coord(957097.7f, 1943966);
	/** 기본지도의 중심좌표 */
	private Coord defaultMapCenter = new Coord(957097.7f, 1943966);
	
	/** 초기화 데이터를 받아오는 스레드 */
	private InitializeThread initializeThread;

	/** 지도 캐시 저장장치 (true : 외부, false:내부) 	 */
	private boolean isSDCardCache = true;
	/** 전체 지도 데이터 */
	private Pixel[][] baseMapTiles = null;
	/** 전체 지도범위 최소 Index */
	private Pixel baseOriTile = null;
	/** 전체 지도범위 최대 Index */
	private Pixel baseBndTile = null;

	/** 확장 지도 데이터 */
	private Pixel[][] extensionTiles = null;
	/** 확장 지도범위 최소 Index */
	private Pixel extensionOriTile = null;
	/** 확장 지도범위 최대 Index */
	private Pixel extensionBndTile = null;

	/**
	 * 일반지도 시작지점([0,0] Index) 픽셀좌표계 조도좌표계(TM)의 최대좌표 Pixel
	 * @requires 
	 * 1. 조감도 적용시 픽셀좌표계 변화<br>
	 * 2. center변경시 최소 최대 Pixel 값 재계산 필요<br>
	 */
	private Pixel originPoint = null;

	/** 일반지도 센터지점 픽셀좌표계 조도좌표계(TM)의 최대좌표 Pixel */
	private Pixel centerPoint = null;

	/** 일반지도 종료지점 픽셀좌표계 조도좌표계(TM)의 최대좌표 Pixel */
	private Pixel boundPoint = null;
	
	/** 중심이동 애니메이션 */
	private MoveAnimation moveAnimation;
	/** 플링 애니메이션 */
	private FlingAnimation flingAnimation;
	
	/** 현재 이동 중 */
	private boolean isMoving = false;
	/** 현재 플링 중 */
	private boolean isFling = false;
	/** Draw 에서 Draw작업 중 */
	private boolean isDrawing = false;
	/** 멀티터 치 조작 중 */
	private boolean isMultiTouch = false;
	/** 드래그 상태 중 */
	private boolean isDrag = false;
	/** 터치 모션 중 */
	private boolean isDown = false;
	/** 롱터치(USER LOCATION) 중 */
	private boolean isLongTouch = false;
	
	/** 현재 모든 초기화 완료 여부 초기화 완료전에는 모든 손터치를 차단시킨다. */
	private boolean isInitialized = false;
	
	/** 현재 지도 경계 변경 여부 */
	private boolean isBoundChanged = false;
	
	/** 캐시를 삭제해야하는 멥타입의 합을 저장 */
	private int cacheClearType = 0;
	
	/** 지도 타일 다운로드 매니저 */
	private DownloadManager downloadManager;
	/** 지도 저장 매니저 */
	private MapManager mapManagerBase;
	/** 일반 지도 */
	private TileMapResourceInfo tileInfoRoadMap;
	/** 위성 지도 */
	private TileMapResourceInfo tileInfoSatelliteMap;
	/** 하이브리드 지도 */
	private TileMapResourceInfo tileInfoHybridMap;
	/** 실시간 교통 지도 */
	private TileMapResourceInfo tileInfoTrafficMap;
	/** 전국동시 지방선거 지도 */
	private TileMapResourceInfo tileInfoElectionMap;
	
	/** 현재 보여지는 지도 타입 */
	private int currentMapType = ROAD_MAP;
	/** 현재 보여지는 기초 지도 정보 */
	private TileMapResourceInfo currentBaseTileInfo;
	/** 현재 보여지는 확장 지도 정보 */
	private TileMapResourceInfo currentExtensionTileInfo;
	
	/** 초기화 전에 요청된 영역 (초기화 후 적용) */
	private Bounds savedExtentBounds;
	/** 현재 Screen 중심 기준의 지도좌표계 상의 Bound */
	private Bounds currentMapBoundary;
	/** 지도상 이동시 본래의 지도좌표계 기준의 Bound */
	private Bounds moveMapBoundary;
	/** 지도상 이동할수 있는 최대 Bound */
	private Bounds maxMapBoundary;
	/** 지도상 이동할수 있는 최대 MapTileIndex */
	private Pixel maxMapTileIndex;
	/** 현재 OffScreen 의 Offset을 의미 */
	private Pixel mapOffset;
	/** 지도 계산 클래스 */
	public CommonUtils	commonUtils;
	
	/** 터치 관련 이벤트 수신자 */
	private MapEventListener mapEventListener;
	
	/** 지도 기본 그리기 Paint */
	private Paint defaultPaint;
	
	/** 지도 회전을 담당하는 클래스 */
	private MapCoreAngleController angleController;
	
	/** 현재 사용자의 Context */
	private Context mContext;
	
	/**
	 * Created in init, so it stays null when the view is inflated without attributes; onTouchEvent
	 * then ignores every event.
	 */
	private GestureDetector mGestureDetector = null;
	/** 화면 좌표 */
	private Pixel pointDrag, pointPreClick, pointClick, zoomActionPoint;
	/** 프로젝션 */
	private Projection projection = new ProjectionImplement();
	/** 화면 사이즈 */
	private int viewSize;
	/** 오버레이 레이어 */
	private ArrayList<Overlay> overlays = new ArrayList<Overlay>();
	/** 현재 사용자 위치 */
	private UserLocation userLocation;
	/**
	 * 
	 * 측정 객체
	 */
	private class MeasurableObject extends Overlay{
		/** 거리 측정 */
		static final int MEASURE_TYPE_DISTANCE = 0;
		/** 면적 측정 */
		static final int MEASURE_TYPE_AREA = 1;
		
		/** 측정 대상 */
		int measureType;
		/** 외곽선 두께 */
		int strokeWidth = 3;
		/** 외곽선 색상 */
		int strokeColor;
		/** 측정 완료 여부 */
		boolean isComplete = false;
		
		/** 측정값 리스트 */
		ArrayList<String> measureValueArray = new ArrayList<String>();
		
		/** 좌표값 리스트(측정에 사용됨) */
		ArrayList<Coord> pathCoordList = new ArrayList<Coord>();
		/**
		 * Screen position of the first path coordinate at the last draw. drawCheckOffset shifts
		 * the path by how far that point has moved since then, and null means the path was just
		 * rebuilt and needs a new anchor.
		 */
		Pixel startOffset;
		
		/**
		 * Zoom level, resolution and angle the current path was built for; starting at -1 forces
		 * drawCheck to rebuild on the first draw.
		 */
		int currentZoomlevel = -1;
		int currentResolution = -1;
		float currentAngle = 0.0f;
		
		/** 독립 paint */
		Paint defaultPaint;
		/** 현재 그리는 Path */
		Path overlayPath;
		/** 총거리 */
		double totalMeasureValue = .0;
		
		/**
		 * Last coordinate added in distance mode. The first point only sets it and each later
		 * point yields one segment label, so there is one label fewer than there are points.
		 */
		Coord previousCoord = null;
		
		/**
		 * Groups thousands and keeps up to two decimals, e.g. 1234.567 formats as 1,234.57 and 2.0
		 * as 2.
		 */
		NumberFormat resultFormat = new DecimalFormat("#,###.##");

		/**
		 * Distance measurements stroke in red and every other type in blue; the Path starts empty
		 * and is filled by addPoint.
		 */
		MeasurableObject(int UImode) {
			this.measureType = UImode;
			
			if (this.measureType == MEASURE_TYPE_DISTANCE) {
				this.strokeColor = Color.RED;
			} else {
				this.strokeColor = Color.BLUE;
			}
			
			this.overlayPath = new Path();
			this.defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}

		@Override
		public void draw(Canvas canvas, KMap map) {
			// Every step below reads pathCoordList.get(0), so the object needs at least one point;
			// touchEventUpSingle creates the object and adds its first point in the same call.
			if(isVisible) {
				this.defaultPaint.setColor(this.strokeColor);	//paint 색지정
				this.defaultPaint.setStrokeWidth(this.strokeWidth);	//외곽선 두께 설정
	
				// 해상도, 지도level 등에 따라 경로계산 Draw
				drawCheck(map.getZoomLevel(), map.getMapResolution(), map.getAngle());
				
				// Null right after a rebuild in drawCheck, so the anchor becomes the current
				// screen position of the first point and drawCheckOffset then moves nothing on
				// this draw.
				if(startOffset == null) {
					startOffset = map.getProjection().toPixel(pathCoordList.get(0));
				}
	
				// 현재의 offset 재 조정
				drawCheckOffset(map.getProjection());
	
				// An area is filled only once it is complete. The path is closed first so the fill
				// joins the last point back to the first, and it is drawn at alpha 64 under the
				// alpha 128 outline.
				if (this.measureType == MEASURE_TYPE_AREA) { // 영역인 경우 영역 Fill
					if (this.isComplete) { // 측정 완료시
						overlayPath.close(); // Draw를 위한 닫쳐줌
						
						this.defaultPaint.setStyle(Paint.Style.FILL);
						this.defaultPaint.setAlpha(64);
						
						canvas.drawPath(overlayPath, this.defaultPaint);
					}
				}
	
				// StrokeStyle 경로그림
				this.defaultPaint.setStyle(Paint.Style.STROKE);
				this.defaultPaint.setAlpha(128);
	
				canvas.drawPath(overlayPath, this.defaultPaint);
	
				// 원 point 그림
				drawCirclePoint(canvas, map.getProjection());
	
				// Distance labels appear on every draw; the area total appears only after
				// setComplete has computed it.
				if (this.measureType == MEASURE_TYPE_DISTANCE) { // measure of length
					drawDistanceMeasureValue(canvas, map.getProjection()); // 거리측정값 그림
				} else if (this.measureType == MEASURE_TYPE_AREA & isComplete) { // measure of
																// Area
					drawAreaMeasureValue(canvas, map.getProjection()); // 넓이측정값 그림
				}
			}
		}

		/**
		 * 레벨 체크 및 변경 된 경우 Path 생성
		 * @param zoomlevel
		 */
		private void drawCheck(int zoomlevel, int resolution, float angle) {
			// Stored path points are screen pixels for one scale and one angle, so any change of
			// level, resolution or angle rebuilds the path from the stored map coordinates.
			// Panning alone is handled by drawCheckOffset instead.
			if (currentZoomlevel != zoomlevel || currentResolution != resolution || currentAngle != angle) {
				overlayPath = null;
				overlayPath = new Path();

				Pixel toPixelPoint = projection.toPixel(pathCoordList.get(0));
				overlayPath.moveTo(toPixelPoint.getX().intValue(), toPixelPoint.getY().intValue());

				for (int i = 0; i < pathCoordList.size(); i++) {
					toPixelPoint = projection.toPixel(pathCoordList.get(i));
					overlayPath.lineTo(toPixelPoint.getX().intValue(), toPixelPoint.getY().intValue());
				}

				currentZoomlevel = zoomlevel;
				currentResolution = resolution;
				currentAngle = angle;
				// Cleared so that draw re-anchors at the freshly projected first point.
				startOffset = null;
			}
		}

		/**
		 * Example: the first point was at (100, 200) on the last draw and now projects to (130,
		 * 180), so the whole path moves by (30, -20) and the anchor becomes (130, 180).
		 */
		private void drawCheckOffset(Projection projection) {
			Pixel tempOffset = projection.toPixel(pathCoordList.get(0));
			overlayPath.offset(tempOffset.getX().floatValue() - startOffset.getX().floatValue(),
					tempOffset.getY().floatValue() - startOffset.getY().floatValue());
			
			startOffset = tempOffset;
		}

		/**
		 * 원 형태로 원 좌표를 그려준다
		 * 
		 * @param c
		 * @param projection
		 */
		private void drawCirclePoint(Canvas c, Projection projection) {
			// Each vertex gets a white filled disc of radius 5 ringed in the stroke colour; the
			// ring uses the stroke width set in draw.
			for (int i = 0; i < pathCoordList.size(); i++) {
				Pixel point = projection.toPixel(pathCoordList.get(i));

				this.defaultPaint.setAlpha(255);
				this.defaultPaint.setColor(Color.WHITE);
				this.defaultPaint.setStyle(Paint.Style.FILL);
				c.drawCircle(point.getX().intValue(), point.getY().intValue(), 5f, this.defaultPaint);

				this.defaultPaint.setColor(this.strokeColor);
				this.defaultPaint.setStyle(Paint.Style.STROKE);
				c.drawCircle(point.getX().intValue(), point.getY().intValue(), 5f, this.defaultPaint);
			}
		}

		/**
		 * 구간 거리값을 그려준다.
		 * 
		 * @param c
		 * @param projection
		 */
		private void drawDistanceMeasureValue(Canvas c, Projection projection) {
			for (int i = 0; i < pathCoordList.size(); i++) {
				Pixel positionPoint = projection.toPixel(pathCoordList.get(i));
				// Labels sit 10 px right of and 5 px below the vertex. The white box runs from 5
				// px left of the text start to 5 px past its width, and the text baseline sits one
				// text height plus 1 px below the box top.
				positionPoint.add(10f, 5f);

				// Vertex 0 gets a fixed start label and vertex i shows label i - 1; after
				// setComplete, the last vertex shows the total.
				String value = "시작";

				if (i > 0)
					value = measureValueArray.get(i - 1);

				int valueRectWidth = (int) Math.ceil(this.defaultPaint.measureText(value));
				int valueRectHeight = (int) Math.ceil(this.defaultPaint.getTextSize());

				this.defaultPaint.setAlpha(255);
				this.defaultPaint.setColor(Color.WHITE);
				this.defaultPaint.setStyle(Paint.Style.FILL);
				c.drawRect(positionPoint.getX().floatValue() - 5f, positionPoint.getY().floatValue(), positionPoint.getX().floatValue()
						+ valueRectWidth + 5f, positionPoint.getY().floatValue() + valueRectHeight + 5f, this.defaultPaint);

				this.defaultPaint.setColor(Color.DKGRAY);
				this.defaultPaint.setStrokeWidth(1);
				this.defaultPaint.setStyle(Paint.Style.STROKE);
				c.drawRect(positionPoint.getX().floatValue() - 5f, positionPoint.getY().floatValue(), positionPoint.getX().floatValue()
						+ valueRectWidth + 5f, positionPoint.getY().floatValue() + valueRectHeight + 5f, this.defaultPaint);

				this.defaultPaint.setColor(Color.BLACK);
				this.defaultPaint.setStyle(Paint.Style.FILL);
				c.drawText(value, positionPoint.getX().floatValue(), positionPoint.getY().floatValue()
						+ valueRectHeight + 1f, this.defaultPaint);
			}
		}

		/**
		 * 면적 측정값을 그려준다.
		 * 
		 * @param c
		 * @param projection
		 */
		private void drawAreaMeasureValue(Canvas c, Projection projection) {
			// The total-area label is anchored at the last vertex, using the same box layout as
			// the distance labels.
			Pixel point = projection.toPixel(pathCoordList.get(pathCoordList
					.size() - 1));
			point.add(10f, 5f);

			double tempValue = totalMeasureValue;
			String value;
			
			// Above one million square units the value is divided by 1,000,000 and suffixed km2,
			// e.g. 2,500,000 shows as 2.5km2; otherwise the raw value is shown with m2.
			if (tempValue > 1000000) {
				tempValue /= 1000000;
				value = "총면적 : " + resultFormat.format(tempValue) + "km2";
			} else {
				value = "총면적 : " + resultFormat.format(tempValue) + "m2";
			}

			int temp_width = (int) Math.ceil(this.defaultPaint
					.measureText(value.toString()));
			int temp_height = (int) Math.ceil(this.defaultPaint
					.getTextSize());

			this.defaultPaint.setAlpha(255);
			this.defaultPaint.setColor(Color.WHITE);
			this.defaultPaint.setStyle(Paint.Style.FILL);
			c.drawRect(point.getX().floatValue() - 5f, point.getY().floatValue(), point.getX().floatValue()
					+ temp_width + 5f, point.getY().floatValue() + temp_height + 5f,
					this.defaultPaint);

			this.defaultPaint.setColor(Color.DKGRAY);
			this.defaultPaint.setStyle(Paint.Style.STROKE);
			this.defaultPaint.setStrokeWidth(1f);
			c.drawRect(point.getX().floatValue() - 5f, point.getY().floatValue(), point.getX().floatValue()
					+ temp_width + 5f, point.getY().floatValue() + temp_height + 5f,
					this.defaultPaint);

			this.defaultPaint.setColor(Color.BLACK);
			this.defaultPaint.setStyle(Paint.Style.FILL);
			c.drawText(value, point.getX().floatValue(), point.getY().floatValue() + temp_height + 1f,
					this.defaultPaint);
		}

		/**
		 * 좌표값 추가
		 * @param pixel
		 */
		void addPoint(Pixel pixel) {
			// The tapped pixel is stored as a map coordinate so the path can be re-projected after
			// zoom, pan or rotation, while the Path itself receives the pixel directly.
			Coord coord = getProjection().toCoord(pixel);
			
			pathCoordList.add(coord);

			// The first point starts the subpath and becomes the anchor for drawCheckOffset.
			if (pathCoordList.size() == 1) {
				overlayPath.moveTo(pixel.getX().intValue(), pixel.getY().intValue());
				startOffset = pixel;
			} else {
				overlayPath.lineTo(pixel.getX().intValue(), pixel.getY().intValue());
			}
			
			// Only distance mode accumulates per-segment values here; the area is computed once,
			// in setComplete.
			if(measureType == MEASURE_TYPE_DISTANCE){
				setMeasureValue(coord);
			}
		}

		/**
		 * 이전좌표와 다음좌표를 추가하여 거리값 계산
		 * @param coord
		 */
		private void setMeasureValue(Coord coord) {
			if (previousCoord == null) {
				previousCoord = coord;
			} else {
				// Segment length is the straight-line distance in map units. For example, (0, 0)
				// to (900, 1200) gives 1500, which is added raw to the total and labelled 1.5km.
				double distance = Math.sqrt(Math.pow(coord.getX()- previousCoord.getX(), 2)
						+ Math.pow(coord.getY() - previousCoord.getY(), 2));
				String meter = "m";
				
				totalMeasureValue += distance;

				if (distance > 1000) {
					distance /= 1000;
					meter = "km";
				}

				measureValueArray.add(resultFormat.format(distance)+ meter);

				previousCoord = coord;
			}
		}

		/**
		 * 완료여부 설정
		 * @param isComplete
		 */
		void setComplete(boolean isComplete) {
			// In distance mode the last segment label is replaced by the running total, e.g.
			// segments of 300 and 900 end up as labels 300m and a 1.2km total. With a single point
			// there is no segment, so only the total label is added.
			this.isComplete = isComplete;
			
			if(this.measureType == MEASURE_TYPE_DISTANCE){
				String meter = "m";
				double lastMeasureValus = totalMeasureValue;
				
				if (lastMeasureValus > 1000) {
					lastMeasureValus /= 1000;
					meter = "km";
				}
				
				// 마지막 구간값을 총거리로 대체
				if (!measureValueArray.isEmpty()) {
					measureValueArray.remove(measureValueArray.size() - 1);
				}
				measureValueArray.add("총거리 : " + resultFormat.format(lastMeasureValus) + meter);
			} else if (this.measureType == MEASURE_TYPE_AREA) {
				// getSize returns -1 when fewer than three points were placed.
				totalMeasureValue = getSize(pathCoordList);
			}
		}

		@Override
		public Overlay onTouchEvent(KMap mapView, float x, float y) {
			// A null result is what the map's overlay dispatch loops read as not handled.
			return null;
		}
		
		@Override
		public Overlay onLongTouchEvent(KMap mapView, float x, float y) {
			return null;
		}
		
		@Override
		public Overlay onDoubleTouchEvent(KMap mapView, float x, float y) {
			return null;
		}
		
		@Override
		public void setVisible(boolean visible) {
			this.isVisible = visible;
		}
	}

	/**
	 * 측정한 계산 객체들에 대한 이벤트 컨트롤 오버레이
	 */
	private class MeasurableObjectLayer extends Overlay{
		/** 측정 객체의 리스트 */
		Vector<MeasurableObject> list = new Vector<MeasurableObject>();
		
		/**
		 * 지정한 위치의 측정객체를 반환한다.
		 * @param index
		 * @return
		 */
		public MeasurableObject getObject(int index){
			return list.get(index);
		}
		
		@Override
		public void draw(Canvas canvas, KMap map) {
			// Objects are drawn in insertion order, so later measurements paint over earlier ones.
			for(int i=0;i<list.size();i++){
				MeasurableObject measurableObject = getObject(i);
				measurableObject.draw(canvas, map);
			}
		}
		
		/**
		 * 가지고 있는 모든 측정객체에 대한 정보를 삭제한다.
		 */
		public void removeAll(){
			list = new Vector<MeasurableObject>();
		}

		/**
		 * 측정객체리스트에 추가한다.
		 * @param measurableObject
		 */
		public void addItem(MeasurableObject measurableObject) {
			list.add(measurableObject);
		}

		@Override
		public void setVisible(boolean visible) {
			
		}
		
		@Override
		public Overlay onDoubleTouchEvent(KMap mapView, float x, float y) {
			return null;
		}
		
		@Override
		public Overlay onLongTouchEvent(KMap mapView, float x, float y) {
			return null;
		}
		
		@Override
		public Overlay onTouchEvent(KMap mapView, float x, float y) {
			return null;
		}
	}
	
	/** 측정 객체들에 대한 리스트를 가진 객체 */
	private MeasurableObjectLayer measurableObjectLayer = null;
	/** 현재 측정 객체 */
	private MeasurableObject measurableObject;
	/** 현재 측정 중 */
	private boolean isMeasuring = false;
	/** 현재 측정 Type(객체 생성시 지정가능); */
	private int measureType = MeasurableObject.MEASURE_TYPE_DISTANCE;
	
	/** 핸들러 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 0 redraws, 1 shows obj as a toast, 2 and 3 replay double taps and
			// long presses sent by KMapGestureListener, 4 starts a fling with velocities in arg1
			// and arg2, and 101 zooms to the Bounds in obj.
			switch (msg.what) {
				case 1:
					Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 0:// action_up redraw
					
					// A redraw request is dropped while any motion or draw is in progress, because
					// each of those paths invalidates the view itself.
					if(!isMoving && !isFling && !isDrag && !isZoomAnimation && !isMultiTouch && !isDrawing) {
						refreshMap();
					}
					break;
				case 4:
					int velocityX = msg.arg1;
					int velocityY = msg.arg2;
					touchEventFling(velocityX, velocityY);
					break;
				case 101:
					setZoomToExtent((Bounds)msg.obj);
					break;
				case 2:
					touchEventDoubleTouch((MotionEvent)msg.obj);
					break;
				case 3:
					touchEventLongTouch((MotionEvent)msg.obj);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 슈퍼 생성자
	 * @param context 생성된 Activity문맥
	 * @param attrs XML 속성값 집합
	 */
	public KMap(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext=context;
		
		// Without attributes init is never called, so no thread, paint, animation or gesture
		// detector exists; draw keeps invalidating and touches are ignored.
		if (attrs != null) {
			String userKey = null;
			String appID = null;
			String authType = null;

			int cnt = attrs.getAttributeCount();
			// Attribute names match case-insensitively. authType becomes auth_common once an appID
			// attribute has been seen, otherwise auth_inner, and with no attributes at all it
			// stays null.
			for (int i = 0; i < cnt; i++) {
				if (attrs.getAttributeName(i).equalsIgnoreCase("userKey")) {
					userKey = attrs.getAttributeValue(i);
				}
				if (attrs.getAttributeName(i).equalsIgnoreCase("appID")) {
					appID = attrs.getAttributeValue(i);
				}
				if (appID != null && appID.length() >= 0) {
					authType = "auth_common";
				} else {
					authType = "auth_inner";
				}
			}

			init(appID, userKey, authType);
		}
	}

	/**
	 * 슈퍼 생성자
	 * 
	 * @param context
	 *            생성된 Activity문맥
	 * @param attrs
	 *            XML 속성값 집합
	 * @param defStyle
	 * 
	 */
	public KMap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;

		// Same attribute scan as the two-argument constructor.
		if (attrs != null) {
			String userKey = null;
			String appID = null;
			String authType = null;

			int cnt = attrs.getAttributeCount();
			
			for (int i = 0; i < cnt; i++) {
				if (attrs.getAttributeName(i).equalsIgnoreCase("userKey")) {
					userKey = attrs.getAttributeValue(i);
				}
				if (attrs.getAttributeName(i).equalsIgnoreCase("appID")) {
					appID = attrs.getAttributeValue(i);
				}
				if (appID != null && appID.length() >= 0) {
					authType = "auth_common";
				} else {
					authType = "auth_inner";
				}
			}
			init(appID, userKey, authType);
		}
	}

	/**
	 * 슈퍼 생성자
	 * 
	 * @param context
	 * @param userKey
	 *            사용자 key값
	 * @param appID
	 *            어플 ID
	 */
	public KMap(Context context, String appID, String userKey) {
		super(context);
		mContext=context;

		// Programmatic construction always authenticates as auth_common.
		init(appID, userKey, "auth_common");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// 회전 시에도 화면을 덮도록 긴 변의 √2배를 타일 영역 크기로 사용
		viewSize = (int) (Math.max(w, h) * 1.4142135f);
		
		// Only a real size change rebuilds the grid; refreshSize clears the boundary and
		// tile-space points, so getBaseTiles recomputes them around the unchanged centre.
		if (w != oldw || h != oldh) {
			refreshSize();
		}
	}

	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
		
		// Stops location and sensor listeners, drops in-memory tiles and cancels downloads;
		// userLocation is nulled so later draws skip the marker.
		if (userLocation != null) {
			userLocation.clearData();
			userLocation = null;
		}
		
		if (mapManagerBase != null) {
			mapManagerBase.clearAllMap();
		}
		
		if (downloadManager != null) {
			downloadManager.cancel();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Resources are also released here, whenever the collector finalizes the view.
		mapFinalize();
		super.finalize();
	}

	/**
	 * 지도 관련 자원을 해제한다.
	 */
	private void mapFinalize() {
		if (downloadManager != null) {
			downloadManager.cancel();
		}
		
		// The initialization thread is interrupted only while it is RUNNABLE; a blocked or waiting
		// thread is left alone.
		if (initializeThread != null && initializeThread.getState() == Thread.State.RUNNABLE) {
			initializeThread.interrupt();
		}
		
		tileInfoRoadMap = null;
		tileInfoSatelliteMap = null;
		tileInfoHybridMap = null;
		tileInfoTrafficMap = null;
		tileInfoElectionMap = null;
		
		mapsize = 256;
		
		downloadManager = null;
		mapManagerBase = null;
		mGestureDetector = null;
		
		if (commonUtils != null) {
			commonUtils.clearData();
		}
		commonUtils = null;
		
		if (userLocation != null) {
			userLocation.clearData();
			userLocation = null;
		}
	}

	/**
	 * 초기화 함수
	 * @requires
	 * 1. init함수를 호출하여 초기화 해야한다.<br>
	 * 2. 초기화 과정에서 Activity의 종료 혹은 MapView 외의 상태 변경시 예의치 않는 
	 * 위험이 따른다. 이를 유의하여야 한다.<br>
	 * 
	 * @param appID 사용자 ApplicationID
	 * @param userKey 사용자 Key
	 * @param authType 권한여부 (common/inner)
	 */
	private void init(String appID, String userKey, String authType) {
		// Credentials travel to the thread as a map keyed appID, userKey and authType; any of them
		// may be null when the XML lacked it.
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("appID", appID);
		attributes.put("userKey", userKey);
		attributes.put("authType", authType);

		// The Handler binds to the looper of the thread running the constructor, so
		// setInitializeValues runs there: what 0 carries an InitializeDataSet and what 1 a toast
		// text.
		initializeThread = new InitializeThread(getContext(), attributes, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 0:
							InitializeDataSet initializeDataSet = (InitializeDataSet) msg.obj;
							setInitializeValues(initializeDataSet);
							break;
						case 1:
							Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
							break;
					}
				}
			});
		// The thread starts before the paint and animation objects below exist. Its result arrives
		// as a posted message, which the looper handles only after this method has returned.
		initializeThread.start();

		
		defaultPaint = new Paint();
		// The default paint is filtered and undithered. Every motion path switches it to
		// unfiltered and dithered, and must switch it back when it ends.
		defaultPaint.setDither(false);
		defaultPaint.setFilterBitmap(true);

		flingAnimation = new FlingAnimation();
		moveAnimation = new MoveAnimation();
		zoomAnimation = new ZoomAnimation();
		angleController = new MapCoreAngleController();
		
		mGestureDetector = new GestureDetector(mContext, new KMapGestureListener());
	}

	/**
	 * 초기화 데이터를 세팅
	 * 
	 * @requires
	 * 1. InitializeThread의 Handler callback 함수에서 호출
	 * 
	 * @param initializeDataSet
	 */
	private void setInitializeValues(InitializeDataSet initializeDataSet) {
		// On failure the listener is told with isInitialized still false and nothing else changes,
		// so the view keeps drawing only its background.
		if (initializeDataSet.isSuccess() == false) {
			if (mapEventListener != null) {
				mapEventListener.onMapInitializing(isInitialized);
			}
		} else {
			commonUtils = initializeDataSet.getCommonData();					//계산용 클래스 받음.
			
			// MapResourceInfo(XML선언된 DATA) 가져옴.
			tileInfoRoadMap = initializeDataSet.getBaseMapTileResourceInfo(ROAD_MAP);
			tileInfoSatelliteMap = initializeDataSet.getBaseMapTileResourceInfo(SATELLITE_MAP);
			tileInfoHybridMap = initializeDataSet.getBaseMapTileResourceInfo(HYBRID_MAP);
			
			tileInfoTrafficMap = initializeDataSet.getExtensionMapTileResourceInfo(TRAFFIC_MAP);
			tileInfoElectionMap = initializeDataSet.getExtensionMapTileResourceInfo(ELECTION_MAP);
			
			// The MapManager is created once, with the cache location and local-cache flag known
			// at this moment.
			if (mapManagerBase == null) {
				this.mapManagerBase = new MapManager(mContext, commonUtils, ROAD_MAP, this.currentZoomlevel, this.isSDCardCache, this.isLocalCache, mapsize);
			}
			
			// Applies cache clears requested before the MapManager existed; checkSumClear calls
			// clearCache, which now reaches the MapManager created just above.
			checkSumClear(cacheClearType);	//cache clear
			
			//현재 마지막 tileInfo Type 지정
			if (currentMapType == ROAD_MAP) {
				currentBaseTileInfo = tileInfoRoadMap;
			} else if (currentMapType == SATELLITE_MAP) {
				currentBaseTileInfo = tileInfoSatelliteMap;
			} else {
				currentBaseTileInfo = tileInfoHybridMap;
			}
			
			// An extension layer requested before initialization is applied now. Flag and type are
			// reset so the toggle in setElection or setTraffic sees a change and goes through
			// setExtensionLayer with the MapManager present.
			if(isExtensionMap){
				isExtensionMap = false;
				if(currentExtensionType == TRAFFIC_MAP) {
					currentExtensionType = -1;
					isTraffic = false;
					setTraffic(true);
				} else if (currentExtensionType == ELECTION_MAP) {
					currentExtensionType = -1;
					isElection = false;
					setElection(true);
				}
			}
			
			// With no base tile info the setup cannot continue; a toast is shown only when no
			// listener is registered.
			if (currentBaseTileInfo == null) {
				if (mapEventListener == null) {
					mHandler.sendMessage(mHandler.obtainMessage(1, "Network Fail... "));
				} else {
					mapEventListener.onMapInitializing(isInitialized);
				}
			} else {
				// Tile width comes from the resource info, and resizedMapSize doubles it when the
				// NORMAL_BIC_FONT multiplier was chosen earlier.
				this.mapsize = Integer.parseInt(currentBaseTileInfo.getWidth()); //not use[resizedMapSize] for drawTile
				this.resizedMapSize = this.mapsize * this.mapSizeMultiplire;

				// The full extent is set on the first successful call and kept afterwards.
				if (maxMapBoundary == null) {
					maxMapBoundary = new Bounds(
							Float.parseFloat(currentBaseTileInfo.getMinX()),
							Float.parseFloat(currentBaseTileInfo.getMinY()),
							Float.parseFloat(currentBaseTileInfo.getMaxX()),
							Float.parseFloat(currentBaseTileInfo.getMaxY()));
				}
				currentZoomlevel = checkZoomLevel(currentZoomlevel); //zoomLevel check
				UnitsPerPixel = this.currentBaseTileInfo.getUnitPerPixel(this.currentZoomlevel) * this.unitPerPixelMultiplier;
				
				// maxMapTileIndex counts tiles across the extent; e.g. 1,048,576 units wide with
				// 256-pixel tiles at 8 units per pixel gives 512.
				double max_X = (this.maxMapBoundary.getRight()	- this.maxMapBoundary.getLeft()) / (float) this.resizedMapSize / UnitsPerPixel;
				double max_Y = (this.maxMapBoundary.getTop() - this.maxMapBoundary.getBottom()) / (float) this.resizedMapSize / UnitsPerPixel;
				this.maxMapTileIndex = new Pixel(max_X, max_Y); // 최대 타일 Index 저장
				
				// Versions of previously cached tiles are kept in the private initInfo preferences
				// and compared in versionCheck.
				preferences = mContext.getSharedPreferences("initInfo", Context.MODE_PRIVATE);
				String road_map_ver = preferences.getString("ROAD_MAP_Ver", "");
				String satellite_map_ver = preferences.getString("SATELLITE_MAP_Ver", "");
				String hybrid_map_ver = preferences.getString("HYBRID_MAP_Ver", "");
				
				if (mapManagerBase != null) {
					versionCheck(road_map_ver, satellite_map_ver, hybrid_map_ver);
				}
				
				// A DownloadManager is created on each successful call and is given map type,
				// resolution and level before any download starts.
				downloadManager = new DownloadManager(mHandler, mContext, tileInfoRoadMap, tileInfoSatelliteMap, tileInfoHybridMap, mapManagerBase);
				downloadManager.setMapType(currentMapType);
				downloadManager.setMapResolution(currentResolution);
				downloadManager.levelChange(currentZoomlevel);
	
				mapManagerBase.setMapType(currentMapType);
				mapManagerBase.levelChange(currentZoomlevel);
				mapManagerBase.setMapResolution(currentResolution);
				
				// A centre outside the full extent on any side falls back to the default centre.
				if (currentMapCenter == null) {
					currentMapCenter = defaultMapCenter;
				}
				
				if (this.maxMapBoundary.getTop() < currentMapCenter.getY()) {
					currentMapCenter = defaultMapCenter;
				}
				
				if (this.maxMapBoundary.getBottom() > currentMapCenter.getY()) {
					currentMapCenter = defaultMapCenter;
				}
				
				if (this.maxMapBoundary.getRight() < currentMapCenter.getX()) {
					currentMapCenter = defaultMapCenter;
				}
				
				if (this.maxMapBoundary.getLeft() > currentMapCenter.getX()) {
					currentMapCenter = defaultMapCenter;
				}
				
				// The starting boundary is a square of viewSize pixels around the centre; e.g.
				// viewSize 2715 at 8 units per pixel spans 21,720 units each way.
				currentMapBoundary = new Bounds(
						(float)(currentMapCenter.getX()	- viewSize / 2.0 * UnitsPerPixel),
						(float)(currentMapCenter.getY() - viewSize / 2.0	* UnitsPerPixel),
						(float)(currentMapCenter.getX() + viewSize / 2.0 * UnitsPerPixel),
						(float)(currentMapCenter.getY() + viewSize / 2.0	* UnitsPerPixel));
	
				// From here touches are accepted, and setZoomToExtent acts at once instead of
				// saving the request.
				isInitialized = true;
				
				if (mapEventListener != null) {
					mapEventListener.onMapInitializing(isInitialized);
				}
				
				// With a listener registered, the next draw reports the new boundary through
				// onBoundsChange.
				if(mapEventListener != null && currentMapBoundary != null) {
					isBoundChanged = true;
				}
	
				// Message 0 redraws once all motion flags are clear.
				makeMapTiles();
				mHandler.sendMessage(mHandler.obtainMessage(0, "map Resource down"));
			}
		}
	}
	
	/**
	 * Set in setInitializeValues and read by versionCheck, which is only called after that
	 * assignment.
	 */
	private SharedPreferences preferences;
	
	/**
	 * 클리어할 지도 캐시가 있는지 확인함.
	 * @param clearType
	 */
	private void checkSumClear(int clearType) {
		// Decodes the bit set built by clearCache, highest bit first: 4 is hybrid, 2 satellite, 1
		// road. For example, 5 clears hybrid, leaves 1, skips satellite and clears road.
		if(clearType >= 4) {
			clearType-=4;
			clearCache(HYBRID_MAP);
		}
		if (clearType >= 2) {
			clearType-=2;
			clearCache(SATELLITE_MAP);
		}
		if (clearType >= 1) {
			clearType-=1;
			clearCache(ROAD_MAP);
		}
	}

	/**
	 * 지도의 버전확인 불일치 시 clear
	 * @param road_map_ver
	 * @param satellite_map_ver
	 * @param hybrid_map_ver
	 * @return
	 */
	private int versionCheck(String road_map_ver, String satellite_map_ver, String hybrid_map_ver) {
		int checkSum = 0;
		// ROAD_MAP 
		SharedPreferences.Editor edit = preferences.edit();
		// Each type whose stored version differs from the resource version has its local tiles
		// deleted and its bit set in the result, using the same bit layout as cacheClearType.
		if(road_map_ver == null || !road_map_ver.equals(tileInfoRoadMap.getVersion())){
			mapManagerBase.clearLocalData(ROAD_MAP);
			checkSum ++;
			
			edit.putString("ROAD_MAP_Ver", tileInfoRoadMap.getVersion());
		}
		// SATELLITE_MAP 
		if(satellite_map_ver == null || !satellite_map_ver.equals(tileInfoSatelliteMap.getVersion())){
			mapManagerBase.clearLocalData(SATELLITE_MAP);
			checkSum += (1 << 1);
			
			edit.putString("SATELLITE_MAP_Ver", tileInfoSatelliteMap.getVersion());
		}
		// HYBRID_MAP 
		if(hybrid_map_ver == null || !hybrid_map_ver.equals(tileInfoHybridMap.getVersion())){
			mapManagerBase.clearLocalData(HYBRID_MAP);
			checkSum += (1 << 2);

			edit.putString("HYBRID_MAP_Ver", tileInfoHybridMap.getVersion());
		}

		// Preferences are written only when at least one version changed.
		if(checkSum > 0) {
			edit.commit();
		}
		return checkSum;
	}
	
	/** 로컬 캐시 사용 여부 */
	private boolean isLocalCache = true;
	
	/**
	 * 메모리 용량 체크
	 * @requires 환경설정에 따라 수정여부ENVIRONMENT_SETTING
	 */
	private void checkMemorySize() {
		long total;
		long available;
		if(isSDCardCache){
			total = CommonUtils.getTotalExternalMemorySize();
			available = CommonUtils.getAvailableExternalMemorySize();
		} else{
			total = CommonUtils.getTotalInternalMemorySize();
			available = CommonUtils.getAvailableInternalMemorySize();
		}
		
		double remain = ((double) (available) / (double) total); // 남은용량 비율
		
		// Local caching is turned off only when both under 10% and under 24 MiB remain. For
		// example, 1 GiB free of 32 GiB is about 3% but more than 24 MiB, so caching stays on.
		// Nothing here turns it back on.
		if (remain < 0.1d && available < (24 * 1024 * 1024)) {
			isLocalCache = false;
		}
	}
	
	/**
	 * 현재 화면에 필요한 지도 타일 Index를 계산하고<br>
	 * 이동 중이 아니면 다운로드를 요청한다.<br>
	 */
	private void makeMapTiles() {
		// Before initialization nothing is computed. The extension grid is derived from the base
		// grid, so the base tiles must be built first.
		if (isInitialized) {
			baseMapTiles = getBaseTiles(viewSize, viewSize);
			
			if (isExtensionMap) {
				extensionTiles = getExtensionTiles(baseMapTiles);
			}
			
			// While any motion is in progress only the indices are updated; downloads start when
			// the motion ends and this method runs again.
			if (!isMoving && !isFling && !isDrag && !isZoomAnimation && !isMultiTouch) {
				requestDownload();
			}
		}
	}
	
	/**
	 * 지도영역의 다운로드실행<br>
	 * (조감도를 적용할 시 TileIndex보정 변경 필요)<br>
	 * @return
	 */
	private void requestDownload() {
		// Pending downloads are cancelled before the new visible ranges are handed over, and
		// memoryRecycle is called only after the new ranges are set.
		downloadManager.cancel();

		//일반 지도
		mapManagerBase.setBoundsTile(baseOriTile, baseBndTile);
		downloadManager.setBaseMapData(baseMapTiles);

		if (isExtensionMap) {
			mapManagerBase.setExtensionBoundsTile(extensionOriTile, extensionBndTile);
			downloadManager.setExtensionMapData(extensionTiles, currentExtensionTileInfo, currentExtensionType, isExtensionMapUpper);
		}
		
		downloadManager.downloadStart();
		mapManagerBase.memoryRecycle();
	}
	
	/**
	 * 현재 화면 사이즈에 필요한 Tile의 Index, Offset 을 얻음
	 * @requires
	 * 1. View 사이즈 변경시 처리 변경
	 * @param width 화면 폭
	 * @param height 화면 높이
	 * @return
	 */
	private Pixel[][] getBaseTiles(int width, int height) {
		// A null boundary is rebuilt around the centre from the given size. Callers pass viewSize
		// for both sides, so the grid covers the rotated view too.
		if (currentMapBoundary == null) {
			currentMapBoundary = new Bounds(currentMapCenter.getX() - width / 2 * UnitsPerPixel, currentMapCenter.getY() - height / 2 * UnitsPerPixel,
					currentMapCenter.getX() + width / 2 * UnitsPerPixel, currentMapCenter.getY() + height / 2 * UnitsPerPixel);
			
			if (mapEventListener != null) {
				isBoundChanged = true;
			}
		}
		
		// Tile-space points are fractional tile indices measured from the top-left of the full
		// extent, with rows growing downward. For example, a boundary 4096 units right of the
		// extent's left edge, with 256-pixel tiles at 8 units per pixel, gives column 2.0. They
		// are reused until reset, and changeMapCenter shifts them in place.
		if (originPoint == null) {
			originPoint = new Pixel((currentMapBoundary.getLeft() - maxMapBoundary.getLeft()) / (float) resizedMapSize / UnitsPerPixel,
									(maxMapBoundary.getTop() - currentMapBoundary.getTop()) / (float) resizedMapSize / UnitsPerPixel);
		}
		
		if (boundPoint == null) {
			boundPoint = new Pixel((currentMapBoundary.getRight() - maxMapBoundary.getLeft()) / (float) resizedMapSize / UnitsPerPixel,
					(maxMapBoundary.getTop() - currentMapBoundary.getBottom()) / (float) resizedMapSize / UnitsPerPixel);
		}
		
		if (centerPoint == null) {
			centerPoint = new Pixel((currentMapCenter.getX() - maxMapBoundary.getLeft()) / (float) resizedMapSize / UnitsPerPixel,
					(maxMapBoundary.getTop() - currentMapCenter.getY()) / (float) resizedMapSize / UnitsPerPixel);
		}

		int originTileX = 0;
		int originTileY = 0;
		int boundTileX = 0;
		int boundTileY = 0;
		int centerTileX = 0;
		int centerTileY = 0;
		
		// Positive values are floored, while zero and negative ones are truncated toward zero, so
		// -0.5 maps to tile 0 rather than -1.
		if (originPoint.getX().doubleValue() > 0.0) {
			originTileX = (int)Math.floor(originPoint.getX().doubleValue());
		} else {
			originTileX = originPoint.getX().intValue();
		}
		if (originPoint.getY().doubleValue() > 0.0) {
			originTileY = (int)Math.floor(originPoint.getY().doubleValue());
		} else {
			originTileY = originPoint.getY().intValue();
		}

		if (boundPoint.getX().doubleValue() > 0.0) {
			boundTileX = (int)Math.floor(boundPoint.getX().doubleValue());
		} else {
			boundTileX = boundPoint.getX().intValue();
		}
		if (boundPoint.getY().doubleValue() > 0.0) {
			boundTileY = (int)Math.floor(boundPoint.getY().doubleValue());
		} else {
			boundTileY = boundPoint.getY().intValue();
		}
		
		if (centerPoint.getX().doubleValue() > 0.0) {
			centerTileX = (int)Math.floor(centerPoint.getX().doubleValue());
		} else {
			centerTileX = centerPoint.getX().intValue();
		}
		if (centerPoint.getY().doubleValue() > 0.0) {
			centerTileY = (int)Math.floor(centerPoint.getY().doubleValue());
		} else {
			centerTileY = centerPoint.getY().intValue();
		}
		
		// Places the centre point at the view centre. drawBaseTile translates by (-offsetX,
		// offsetY) and draws the origin tile at the translated zero. The centre lies (centreTile -
		// originTile) tiles plus its fractional part beyond that, and the formula cancels this
		// down to half the width and half the height.
		mapOffset = new Pixel((int)(-(getWidth() / 2 -
				(centerPoint.getX().doubleValue() - centerPoint.getX().intValue()) * resizedMapSize
				- resizedMapSize * (centerTileX - originTileX))),
				(int)((getHeight() / 2 -
				(centerPoint.getY().doubleValue() - centerPoint.getY().intValue()) * resizedMapSize
				- resizedMapSize * (centerTileY - originTileY)))
				);
		
		baseOriTile = new Pixel(originTileX, originTileY);
		baseBndTile = new Pixel(boundTileX, boundTileY);

		// The array is indexed [column][row], with one entry per tile in the inclusive range; e.g.
		// columns 2 through 5 give a first dimension of 4.
		int[] sizes = { (boundTileX - originTileX) + 1,
				(boundTileY - originTileY) + 1 };

		Pixel[][] tileinfo = (Pixel[][]) Array.newInstance(Pixel.class, sizes);

		for(int i = 0; i < tileinfo.length; i++) {
			for(int j = 0; j < tileinfo[i].length; j++) {
				tileinfo[i][j] = new Pixel(originTileX + i, originTileY + j);
			}
		}
		return tileinfo;
	}
	
	/**
	 * 보조지도의 타일 정보
	 */
	private Pixel[][] getExtensionTiles(Pixel[][] baseTiles) {
		Pixel[][] returnValues;
		
		// In HD mode one extension tile spans two base tiles per side, so indices are halved. For
		// example, base tiles from (6, 3) with 4 columns and 3 rows give (3, 1) to (5, 3), a 3 by
		// 3 grid. The end uses one past the last base index, so the grid can include an extra
		// column or row.
		if (currentResolution == HD_RESOLUTION) { // 고해상도 전국동시지방선거
			int[] sizes = new int[2];
			Pixel startPixel = baseTiles[0][0];

			int startX = startPixel.getX().intValue();
			int startY = startPixel.getY().intValue();

			int endX = startX + baseTiles.length;
			int endY = startY + baseTiles[0].length;

			startX /= 2;
			startY /= 2;
			endX /= 2;
			endY /= 2;

			extensionOriTile = new Pixel(startX, startY);
			extensionBndTile = new Pixel(endX, endY);

			
			sizes[0] = (endX - startX) + 1;
			sizes[1] = (endY - startY) + 1;
			
			returnValues = (Pixel[][]) Array.newInstance(Pixel.class, sizes);
			
			for (int i = 0; i < returnValues.length; i++) {
				for (int j = returnValues[0].length - 1; j >= 0; j--) {
					returnValues[i][j] = new Pixel(startX + i, startY + j);
				}
			}
		} else {
			// Other resolutions share the base grid and its index range.
			extensionOriTile = baseOriTile;
			extensionBndTile = baseBndTile;
			returnValues = baseTiles;
		}
		
		return returnValues;
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(0xFFCCCCCC);
		
		if (downloadManager != null) {
			isDrawing = true;
			
			// A zoom-to-extent request saved before initialization is applied on the first draw
			// after the DownloadManager exists.
			if (savedExtentBounds != null) {
				setZoomToExtent(savedExtentBounds);
				savedExtentBounds = null;
			}
			
			// The zoom scale is applied outside the save/restore pair below, so it also affects
			// overlays, measurements and the location marker; rotation applies only to the tiles.
			if (isZoomAnimation || isMultiTouch) {
				drawZoomAction(canvas);
			}
			
			canvas.save();
			
			// Tiles rotate around the view centre. Overlays are drawn unrotated because the
			// projection already rotates their pixel positions.
			if(this.angleController.isRotate()){
				canvas.rotate(-this.angleController.getAngle(), getWidth() >> 1, getHeight() >> 1);
			}
			
			int offsetX = mapOffset.getX().intValue();
			int offsetY = mapOffset.getY().intValue();
			
			drawBaseTile(canvas, offsetX, offsetY);
			
			if (isExtensionMap) {
				drawExtensionTile(canvas, offsetX, offsetY);
			}
			canvas.restore();
			
			//오버레이 그리기 및 유저 위치 그리기
			for(int i = 0; i < this.overlays.size(); i++) {
				Overlay overlay = overlays.get(i);
				
				if(overlay != null && canvas != null) {
					overlay.draw(canvas, this);
				}
			}
			
			if(this.measurableObjectLayer != null) {
				this.measurableObjectLayer.draw(canvas, this);
			}
			
			//그리기 중 생성한 오버레이
			if(this.measurableObject != null){
				this.measurableObject.draw(canvas, this);
			}
			
			//유저 위치 Display
			if(userLocation != null){
				userLocation.draw(canvas, this);
			}
			
			// Boundary changes flagged by initialization, drags or getBaseTiles are reported once
			// per draw, after everything is painted.
			if(isBoundChanged) {
				if(mapEventListener != null) {
					mapEventListener.onBoundsChange(currentMapBoundary);
				}
				isBoundChanged = false;
			}
			isDrawing = false;
		} else {
			// 초기화 전에는 다시 그리기를 요청
			invalidate();
		}
	} 
	
	/**
	 * 확대/축소 중인 scale 값을 Canvas에 적용한다.
	 * 
	 * @param c
	 */
	private void drawZoomAction(Canvas c) {
		// A double-tap point is the pivot for the scale; otherwise, as in a pinch, the view centre
		// is.
		if (zoomActionPoint != null) {
			c.scale(scalePoint, scalePoint, zoomActionPoint.getX().floatValue(), zoomActionPoint.getY().floatValue());
		} else {
			c.scale(scalePoint, scalePoint, getWidth() / 2.0f, getHeight() / 2.0f);
		}
	}
	
	/** 위치 유저 데이터 */
	private class UserLocation extends Overlay {
		/** 측위 좌표 */
		Coord userLocation;
		/** 측위 반경 */
		float accuracy;
		/** 현재 UserLocation Type */
		UserLocationType locationType = UserLocationType.TYPE_NORTH_UP_TRACE;
		/** 사용자 위치 오버레이 */
		Drawable baseIcon, directionIcon;
				
		// 위치 요청 설정값
		/** 2s(2000) */
		private static final long LM_REQUEST_INTERVAL = 2000;
		/** 5m(5) */
		private static final float LM_MIN_DISTANCE = 5;
		/** 6s(6000) */
		private static final long LM_SIGNAL_CHECK_INTERVAL = 6 * 1000;
		
		/** 가속도 */
		float[] accelData;
		/** 자기장 */
		float[] magData;
		
		/** 새로운 나침반/측위를 받을 수 있는 상태 */
		boolean isCompass = false;
		/** 나침반 방향 추적 여부 */
		boolean isTraceCompass = false;
		/** GPS 수신 중 여부 */
		boolean isGpsReceiving = false;
		
		LocationManager locationManager;
		/** 현재 센서 */
		SensorManager sensorManager;
		private Sensor magSensor;
		private Sensor accelSensor;
		
		Paint circlePaint;
		
		/** 마지막 GPS 수신 시간 */
		long lastReceivedTime = 0;
		
		/** 회전 매트릭스 */
		float rotationData[] = new float[9];
		/** 결과값 매트릭스 */
		float resultData[] = new float[3];
		
		/**
		 * testIndex counts calls to calcAngle, and testAngle accumulates readings between angle
		 * updates.
		 */
		int testIndex = 0;
		float testAngle = 0.0f;
		
		/**
		 * GPS and network updates (2 s, 5 m) and a GPS status listener are registered at
		 * construction, and clearData must be called to remove them, as showUserLocation,
		 * stopUserLocation and destroyDrawingCache do. Sensors are registered only later, by
		 * requestCompass.
		 */
		UserLocation(Drawable baseIcon, Drawable directionIcon, Context context) {
			this.baseIcon = baseIcon;
			this.directionIcon = directionIcon;
			
			locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LM_REQUEST_INTERVAL, LM_MIN_DISTANCE, gpsListener);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LM_REQUEST_INTERVAL, LM_MIN_DISTANCE, networkListener);
			locationManager.addGpsStatusListener(gpsStatusListener);

			sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			
			circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circlePaint.setColor(Color.parseColor("#1A68C9"));
			
			lastReceivedTime = System.currentTimeMillis();
		}
		
		/** Location Listener */
		LocationListener gpsListener = new LocationListener() {
			// Each GPS fix marks GPS as live and timestamps it. It converts longitude/latitude
			// from the definition that getCoordString gives code 1 to the one it gives code 9,
			// then either recentres the map or, in TYPE_BASE, only asks for a redraw.
			public void onLocationChanged(Location location) {
				lastReceivedTime = System.currentTimeMillis();
				
				if(!isGpsReceiving) {
					isGpsReceiving = true;
				}
				userLocation = getProjection().transCoordination(1, 9, new Coord((float)location.getLongitude(), (float)location.getLatitude()));
				accuracy = location.getAccuracy();
				
				if(locationType != UserLocationType.TYPE_BASE){
					setMapCenter(userLocation);
				}else{
					mHandler.sendEmptyMessage(0);
				}
			}
						
			public void onProviderDisabled(String provider) {}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
		};
		
		/** Location Listener */
		LocationListener networkListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				// Network fixes are used only while GPS is not considered live; checkGPSSignal
				// first expires GPS after 6 s without a fix.
				checkGPSSignal();
				if(!isGpsReceiving) {
					userLocation = getProjection().transCoordination(1, 9, new Coord((float)location.getLongitude(), (float)location.getLatitude()));
					accuracy = location.getAccuracy();
					
					if(locationType != UserLocationType.TYPE_BASE){
						setMapCenter(userLocation);
					} else{
						mHandler.sendEmptyMessage(0);
					}
				}
			}
						
			public void onProviderDisabled(String provider) {}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
		};
		
		/** GpsStatusListener */
		GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
			// A first fix marks GPS as live; satellite status updates only run the 6 s expiry
			// check.
			public void onGpsStatusChanged(int event) {
				switch (event) {
					case GpsStatus.GPS_EVENT_FIRST_FIX:
						isGpsReceiving = true;
						break;
				    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				    	checkGPSSignal();
				    	break;
				}
			}
		};
		
		/** 회전 매트릭스를 이용한 회전값계산 */
		void calcAngle() { 
			//회전 행렬 계산. 
		    SensorManager.getRotationMatrix(rotationData, null, accelData, magData);
		    //방위 계산. 
		    SensorManager.getOrientation(rotationData, resultData);
		    //radian을 degree단위로 수정. 
		    resultData[0] = (float) Math.toDegrees(resultData[0]);
		    
		    //음수 결과값에 대해 360을 더하여 양수로 계산함. 
		    if(resultData[0] < 0) resultData[0] += 360;
		    
		    /**
		     * 방향값을 4회 누적한 뒤 현재 방향값으로 각도를 갱신한다.
		     */
		    if(testIndex == 4) {
		    	// Negative azimuths were wrapped above, e.g. -30 becomes 330. setAngle then runs
		    	// on one call in five, when testIndex has reached 4, using that current reading.
		    	testAngle /= 4;
		    	
		    	setAngle(resultData[0]);
		    	testIndex = 0;
		    } else {
		    	testAngle += resultData[0];
		    	testIndex++;
		    } 
		    
		    // Clearing isCompass lets onSensorChanged accept the next accelerometer or magnetic
		    // reading.
		    isCompass = false;
		}
		
		/**
		 * * 수신된 GPS를 체크한다.
		 */
		private void checkGPSSignal(){
			if(isGpsReceiving){
				// GPS is treated as lost once more than 6 s pass without a fix, and the timestamp
				// is reset so the check restarts from now.
				if(lastReceivedTime + LM_SIGNAL_CHECK_INTERVAL < System.currentTimeMillis()){
					isGpsReceiving = false;
					lastReceivedTime = System.currentTimeMillis();
				}
			}
		}
		
		/**
		 * 기록된 위치의 값을 반환한다.
		 * @return
		 */
		Coord getLocation() {
			return userLocation;
		}
		
		/**
		 * 유저 위치 타입을 반환한다.
		 * @return
		 */
		UserLocationType getLocationType() {
			return locationType;
		}
		
		/**
		 * 유저 Icon을 변경한다.
		 * @param icon 유저 Icon
		 */
		void setBaseIcon(Drawable baseIcon) {
			this.baseIcon = baseIcon;
		}
		
		/**
		 * 유저 방향 정보 Icon을 변경한다.
		 * @param icon 유저 정보 Icon
		 */
		void setDirectionIcon(Drawable directionIcon) {
			this.directionIcon = directionIcon;
		}
		
		
		/**
		 * 이중 백그라운드에 대한 동작 대처용 clear 코드<br>
		 * (Activity 및 MapView 종료 시 처리)<br>
		 */
		void clearData(){			
			// Unregisters every listener that the constructor and requestCompass added;
			// isTraceCompass is left unchanged.
			locationManager.removeUpdates(gpsListener);
			locationManager.removeUpdates(networkListener);
			locationManager.removeGpsStatusListener(gpsStatusListener);
			
			sensorManager.unregisterListener(sensorListener);
			
			lastReceivedTime = 0;
		}
		
		public void setLocationType(UserLocationType locationType){
			// Only a change acts. TYPE_BASE stops the compass, TYPE_NORTH_UP_TRACE stops it and
			// resets rotation to 0, and TYPE_COMPASS_TRACE starts it. With a known location the
			// map then recentres on it.
			if(this.locationType != locationType){
				this.locationType = locationType;
				switch(this.locationType){
					case TYPE_BASE:
						requestCompass(false); //나침반 요청 취소.
						break;
					case TYPE_NORTH_UP_TRACE:
						requestCompass(false); //나침반 요청 취소.
						
						setAngle(0.0f);
						break;
					case TYPE_COMPASS_TRACE:
						requestCompass(true); //나침반/방향전환 요청.
						break;
				}
				
				if(userLocation != null) {
					setMapCenter(userLocation);
				}
			}
		}
		
		/** 가속전/자기장 센서 Listener */
		SensorEventListener sensorListener = new SensorEventListener(){
			public void onAccuracyChanged(Sensor sensor, int accuracy) {}

			public void onSensorChanged(SensorEvent event) {
				/** 센서 값이 변화면 getOrientation()호출이 가능하므로
				 * 그 값을 받아주기전까지 값변화를 무시.
				 */
				if(!isCompass){
					// Each sensor's latest values are copied, and once both arrays exist isCompass
					// is set. In compass-trace mode calcAngle computes the angle and clears the
					// flag; in other modes it stays set, so later readings are ignored until
					// requestCompass resets it.
					switch(event.sensor.getType()){
						case Sensor.TYPE_ACCELEROMETER:
							accelData = new float[event.values.length];
							System.arraycopy(event.values, 0, accelData, 0, accelData.length);
							if(magData != null) isCompass = true;
							break;
						case Sensor.TYPE_MAGNETIC_FIELD:
							magData = new float[event.values.length];
							System.arraycopy(event.values, 0, magData, 0, magData.length);
							if(accelData != null) isCompass = true;
							break;
						case Sensor.TYPE_ORIENTATION:
							if(locationType == UserLocationType.TYPE_COMPASS_TRACE) {
								setAngle(event.values[0]);
							}
							break;
					}
					/** 센서값 받은 후 회전값 계산.*/
					if(isCompass && locationType == UserLocationType.TYPE_COMPASS_TRACE) {
						calcAngle();
					}
				}
			}
		};
		
		/**
		 * mangetic sensor, accelerometer sensor를 이용하여 북위방향값을 얻을 것인지 설정
		 * @param isTraceCompass
		 */
		public void requestCompass(boolean isTraceCompass) {
			// Acts only on a change; both sensors are registered at game rate and removed
			// together.
			if(this.isTraceCompass != isTraceCompass){
				this.isTraceCompass = isTraceCompass;
				
				isCompass = false;
				
				if(isTraceCompass){
					sensorManager.registerListener(sensorListener, accelSensor, SensorManager.SENSOR_DELAY_GAME);
					sensorManager.registerListener(sensorListener, magSensor, SensorManager.SENSOR_DELAY_GAME);
					
					if(userLocation != null) {
						setMapCenter(userLocation);
					}
				} else{
					sensorManager.unregisterListener(sensorListener);
				}
			}
		}
		
		/**
		 * 유저 위치 정보 표시
		 */
		@Override
		public void draw(Canvas canvas, KMap map) {
			// The accuracy circle's radius converts map units to pixels, e.g. accuracy 40 at 8
			// units per pixel gives 5 px; it is filled at alpha 40 and outlined at alpha 130.
			if(userLocation != null) {
				Pixel toPixel = map.getProjection().toPixel(userLocation);
				
				int width = baseIcon.getIntrinsicWidth();
				int height = baseIcon.getIntrinsicHeight();
				
				float radiusMap = accuracy / UnitsPerPixel;
				
				circlePaint.setStyle(Paint.Style.FILL);
				circlePaint.setAlpha(40);
				canvas.drawCircle(toPixel.getX().intValue(), toPixel.getY().intValue(), radiusMap, circlePaint);
				circlePaint.setStyle(Paint.Style.STROKE);
				circlePaint.setStrokeWidth(2);
				circlePaint.setAlpha(130);
				canvas.drawCircle(toPixel.getX().intValue(), toPixel.getY().intValue(), radiusMap, circlePaint);
				
				// The direction icon sits above the location, with its bottom edge centred on it.
				// The base icon is centred on the point and drawn last, on top.
				if(isTraceCompass) {
					int directionWidth = directionIcon.getIntrinsicWidth();
					int directionHeight = directionIcon.getIntrinsicHeight();
					
					directionIcon.setBounds(
							toPixel.getX().intValue() - directionWidth / 2,
							toPixel.getY().intValue() - directionHeight,
							toPixel.getX().intValue() + directionWidth / 2,
							toPixel.getY().intValue());
					directionIcon.draw(canvas);
				}
				
				baseIcon.setBounds(
						toPixel.getX().intValue() - width / 2,
						toPixel.getY().intValue() - height / 2,
						toPixel.getX().intValue() + width / 2,
						toPixel.getY().intValue() + height / 2);
				
				baseIcon.draw(canvas);
			}
		}

		@Override
		public Overlay onTouchEvent(KMap mapView, float x, float y) {
			return null;
		}
		
		@Override
		public Overlay onLongTouchEvent(KMap mapView, float x, float y) {
			return null;
		}
		
		@Override
		public Overlay onDoubleTouchEvent(KMap mapView, float x, float y) {
			return null;
		}
		
		@Override
		public void setVisible(boolean visible) {
			this.isVisible = visible;
		}
	}
	
	/** 사용자 위치 표시 타입 */
	public enum UserLocationType{
		TYPE_BASE,
		TYPE_NORTH_UP_TRACE,
		TYPE_COMPASS_TRACE
	}
	
	/** Pixel, Coord 변환 구현 */
	private class ProjectionImplement implements Projection {
		
		@Override
		public Coord toCoord(Pixel pixel) {
			// Pixels are taken relative to the view centre, un-rotated, scaled by UnitsPerPixel
			// and added to the map centre with Y flipped. For example, in a 1080-wide view x = 640
			// is 100 px right of centre and maps to centre X plus 800 at 8 units per pixel.
			float x = pixel.getX().floatValue() - getWidth() / 2;
			float y = pixel.getY().floatValue() - getHeight() / 2;
			
			if(angleController.isRotate()){
				Pixel convertedPixel = angleController.convertRotatedPixel(x, y, false);
				x = convertedPixel.getX().floatValue();
				y = convertedPixel.getY().floatValue();
			}
			
			x = UnitsPerPixel * x + currentMapCenter.getX();
			y = currentMapCenter.getY() - UnitsPerPixel * y;
			
			return new Coord(x, y);
		}
		
		@Override
		public Pixel toPixel(Coord coord_xy) {
			// Inverse of toCoord: the offset from the map centre is scaled to pixels with Y
			// flipped, rotated when needed, and moved to the view centre.
			float x = (coord_xy.getX() - currentMapCenter.getX()) / UnitsPerPixel;
			float y = (currentMapCenter.getY() - coord_xy.getY()) / UnitsPerPixel;
			
			if(angleController.isRotate()){
				Pixel convertedPixel = angleController.convertRotatedPixel(x, y, true);
				x = convertedPixel.getX().floatValue();
				y = convertedPixel.getY().floatValue();
			}
			
			x += (float) (getWidth() / 2);
			y += (float) (getHeight() / 2);
			
			return new Pixel(x, y);
		}
		
		@Override
		public Coord transCoordination(int coordType, int convertType, Coord coord_xy) {
			float resultCoordX = 0.0f;
			float resultCoordY = 0.0f;
			
			// Any conversion failure is printed and yields (0, 0).
			try {
				CoordConversion convert = CoordConversionFactory.createCoordConversion(getCoordString(coordType), getCoordString(convertType));
				
				DPoint srcPoint = new DPoint();
				srcPoint.x = coord_xy.getX();
				srcPoint.y = coord_xy.getY();
				
				DPoint dstPoint = convert.Conv(srcPoint);
				resultCoordX = (float) dstPoint.x;
				resultCoordY = (float) dstPoint.y;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return new Coord(resultCoordX, resultCoordY);
		}
		
		/**
		 * 좌표계 타입에 해당하는 좌표계 정의 문자열을 반환한다.
		 * @param coordType
		 * @return
		 */
		private String getCoordString(int coordType) {
			String strcoordType;
			
			// Maps the integer codes callers use to definition strings for CoordConversionFactory;
			// codes not listed give an empty string.
			if (coordType == 5) {
				strcoordType = "EPSG:2096";
			} else if (coordType == 4) {
				strcoordType = "EPSG:2097";
			} else if (coordType == 3) {
				strcoordType = "EPSG:2098";
			} else if (coordType == 6) {
				strcoordType = "+proj=tmerc +lat_0=38 +lon_0=128 +k=0.9999 +x_0=400000 +y_0=600000 +ellps=bessel +units=m +no_defs";
			} else if (coordType == 8) {
				strcoordType = "EPSG:3092";
			} else if (coordType == 7) {
				strcoordType = "EPSG:3093";
			} else if (coordType == 9) {
				strcoordType = "UTMK";
			} else if (coordType == 1) {
				strcoordType = "EPSG:4326";
			} else if (coordType == 0) {
				strcoordType = "EPSG:61626405";
			} else {
				strcoordType = "";
			}
			
			return strcoordType;
		}
	}
	
	/**
	 * 보조지도를 Paint<br>
	 * 일반지도를 Paint후 보조지도를 덮어씌워 Draw<br>
	 * (조감도를 적용시 타일 Index 보정에 의한 마진 조절 필요)<br>
	 * 
	 * @param c Drawing시 사용되는 Canvas
	 * @param offsetX 지도의 x축 Offset
	 * @param offsetY 지도의 y축 Offset
	 * 
	 */
	private void drawExtensionTile(Canvas c, int offsetX, int offsetY) {
		Pixel start = baseMapTiles[0][0];

		
		int t_width = 0;
		int t_height = 0;
		
		// In HD mode the extension grid uses halved indices, so when the base start index is odd
		// the drawing shifts back 256 px on that axis to line up with the base tiles.
		if (currentResolution == HD_RESOLUTION) { // 고해상도 전국동시지방선거
			if (start.getX().intValue() % 2 == 1)
				t_width = 256;
			if (start.getY().intValue() % 2 == 1)
				t_height = 256;
		}
		
		int map_size = 0;
		// Extension tiles are drawn at mapsize only under NORMAL_SMALL_FONT and at twice that
		// otherwise.
		if (currentResolution == NORMAL_SMALL_FONT) {
			map_size = mapsize;
		} else {
			map_size = mapsize * 2;
		}
		
		start = extensionTiles[0][0];
		
		c.save();
		
		c.translate((-offsetX) - t_width, offsetY - t_height);
		
		// As in drawBaseTile, one extra tile is drawn on every side, from index start - 1 to start
		// + length.
		for (int i = 0; i < extensionTiles.length + 2; i++) {
			for (int j = extensionTiles[0].length - 1 + 2; j >= 0; j--) {
				if (extensionTiles != null) {
					Bitmap extension_img = mapManagerBase.getExtensionMap(start.getX().intValue() - 1 + i, start.getY().intValue() - 1 + j);
	
					if (extension_img != null) { /* Null 체크 */
						c.drawBitmap(extension_img, new Rect(0, 0, mapsize, mapsize), new Rect(
							(i - 1) * map_size, 
							(j - 1) * map_size,
							i * map_size, 
							j * map_size), defaultPaint);
					}
				}
			}
		}
		
		c.restore();
	}
	
	/**
	 * 일반지도를 Paint<br>
	 * @requires
	 * 1. 조감도의 경우 이미지 회전변환 추가 구현 필요
	 * @param c
	 * @param offsetX
	 * @param offsetY
	 */
	private void drawBaseTile(Canvas c, int offsetX, int offsetY) {
		c.save();
		c.translate(-offsetX, offsetY);
		
		// This null image, for the current type and level, replaces tiles that the MapManager
		// returns as NULL_IMAGE_DUMMY.
		Bitmap null_img = commonUtils.getNullImage(currentMapType, currentZoomlevel);
		
		Pixel start = baseMapTiles[0][0];
		
		// i and j run over the grid plus one border tile per side. Tile (start - 1 + i, start - 1
		// + j) lands at ((i - 1) * size, (j - 1) * size), so the origin tile is drawn at the
		// translated zero.
		for (int i = 0; i < baseMapTiles.length + 2; i++) {
			for (int j = baseMapTiles[0].length - 1 + 2; j >= 0; j--) {
				Bitmap img = null;
				if (baseMapTiles != null) {
					// Indices outside 0 to maxMapTileIndex on either axis are never requested.
					if (maxMapTileIndex.getX().intValue() >= (start.getX().intValue() - 1) + i
							&& ((start.getX().intValue() - 1) + i) >= 0
							&& maxMapTileIndex.getY().intValue() >= (start.getY().intValue() - 1) + j
							&& (start.getY().intValue() - 1) + j >= 0) {
						img = mapManagerBase.getMap((start.getX().intValue() - 1) + i,
								(start.getY().intValue() - 1) + j);
					}
					
					if (img == commonUtils.NULL_IMAGE_DUMMY) {
						img = null_img;
					}
					
					if (img != null && img.isRecycled()) {
						img = null;
					}
				}
				
				// Missing tiles show DEFAULT_IMAGE, except during a zoom animation or pinch, when
				// they are left blank.
				if (img == null && !isZoomAnimation && !isMultiTouch) {
					img = commonUtils.DEFAULT_IMAGE;
				}
				
				if (img != null) {
					// The source rectangle is the full mapsize bitmap and the target is
					// resizedMapSize, so a 256 px tile is drawn at 512 px under NORMAL_BIC_FONT.
					c.drawBitmap(
							img,
							new Rect(0, 0, mapsize,mapsize),
							new Rect((i - 1) * resizedMapSize, (j - 1) * resizedMapSize, resizedMapSize * i, resizedMapSize * j),
							defaultPaint);
				}
			}
		}
		
		c.restore();
	}
	
	/**
	 * Center를 이동<br>
	 * <br>
	 * @param coordination 변경할 지도상의 좌표
	 */
	public void setMapCenter(Coord coordination) {
		// The existing Coord is updated in place, which is why getMapCenter returns a copy.
		if (currentMapCenter == null) {
			currentMapCenter = new Coord(coordination.getX(), coordination.getY());
		} else {
			currentMapCenter.setCoord(coordination.getX(), coordination.getY());
		}
		
		// When called during draw, through a saved zoom-to-extent, only the centre moves and the
		// tile-space points keep their old values.
		if (!isDrawing) {
			currentMapBoundary = null;

			boundPoint = null;
			originPoint = null;
			centerPoint = null;
			
			makeMapTiles();
		}
		
		// No redraw is queued during a drag, which redraws on every move.
		if (!isDrag) {
			mHandler.sendMessage(mHandler.obtainMessage(0, "setMapCenter"));
		}
	}
	
	/**
	 * 현재 지도 Center를 반환
	 * @return CoordLocation 현재 메뉴의 지도 중심 지점
	 */
	public Coord getMapCenter() {
		return currentMapCenter == null ? null : new Coord(currentMapCenter.getX(), currentMapCenter.getY());
	}

	/**
	 * 현재 지도 Bound를 반환
	 * @return Bounds 현재 지도 영역
	 */
	public Bounds getMapBounds() {
		return currentMapBoundary == null ? null : new Bounds(currentMapBoundary.getLeft(), currentMapBoundary.getBottom(), currentMapBoundary.getRight(), currentMapBoundary.getTop());
	}
	
	/**
	 * @return All MapBounds
	 */
	public Bounds getEntireMapBounds() {
		return maxMapBoundary == null ? null : new Bounds(
				maxMapBoundary.getLeft(),
				maxMapBoundary.getBottom(),
				maxMapBoundary.getRight(),
				maxMapBoundary.getTop());
	}
	
	/**
	 * Current 지도에서 해당 영역이 보이기 위한 레벨을 반환한다. <br>
	 * @requires
	 * 1. 해상도 및 조감도 적용시 key값이 지도 종류별로 각각 다름으로 변경이 필요함.<br>
	 * @param bounds
	 * @return
	 */
	public int getZoomToExtent(Bounds bounds) {
		// Null bounds return -1. The target scale is the larger of the horizontal and vertical
		// units per pixel, so both sides fit, divided by the resolution multiplier so it compares
		// with the raw resource values.
		if (bounds != null) {
			/** MinLevel이상일 경우 width & height 모두 작은 경우만 사용하지 않음 */
			float unitPerPixelTarget = Math.max((bounds.getWidth() / (float) getWidth()), (bounds.getHeight() / (float) getHeight())) / unitPerPixelMultiplier;
			
			int maxZoomLevel = getMaxZoomLevel();
			int minZoomLevel = getMinZoomLevel();
			// minZoomLevel - 2 means no level matched and becomes the maximum; minZoomLevel - 1
			// means the first level was already finer than the target and becomes the minimum. For
			// example, a target of 3 against levels giving 8, 4 and 2 returns the level giving 4.
			int returnZoomLevel = minZoomLevel - 2;
			
			for (int i = minZoomLevel; i <= maxZoomLevel; i++) {
				float unitPerPixelCheck = currentBaseTileInfo.getUnitPerPixel(i);
				if (unitPerPixelCheck < unitPerPixelTarget) {
					returnZoomLevel = i - 1; //얻어진 bounds bound을 넘어가는 level임으로 level-1
					break;
				} else if (unitPerPixelCheck == unitPerPixelTarget){
					returnZoomLevel = i; //얻어진 bound과 level의 기준 bound가 같음으로 변경 없음.
					break;
				}
			}
			
			if (returnZoomLevel == minZoomLevel - 1) { // 최초가 아닌 경우 MinLevel에 사용 하기 위해서.
				returnZoomLevel = getMinZoomLevel();
			} else if (returnZoomLevel == minZoomLevel - 2) { // 최초보다 작은 경우 최대 level 사용.
				returnZoomLevel = getMaxZoomLevel();
			}
			
			return returnZoomLevel;
		}
		
		return -1;
	}
	
	/**
	 * 해당 영역이 전체화면으로 보일 수 있도록 지도를 이동시킨다.
	 * 
	 * @param bounds
	 *            Bounds인스턴스 (좌/하/우/상,반드시 X < Y순으로 넣어주어야 함)
	 */
	public void setZoomToExtent(Bounds bounds) {
		if(bounds != null){
			// Before initialization the bounds are stored and applied by the first draw.
			if(!isInitialized){
				savedExtentBounds = bounds;	
			} else {
				int mapZoomlevel = getZoomToExtent(bounds);
				
				Coord center = new Coord(
						bounds.getCenter().getX().floatValue(), bounds.getCenter().getY().floatValue());
				
				// The level is set before the centre. An equal level skips setZoomLevel, which
				// would otherwise only refresh.
				if (this.getZoomLevel() != mapZoomlevel) { //같은 레벨의 level의 경우 애니메이션 동작하지 않음.
					this.setZoomLevel(mapZoomlevel);
				}
				
				this.setMapCenter(center);
			}
		}
	}
	
	/**
	 * 확대<br>
	 */
	public void zoomIn() {
		// 2 and -1 are the codes that ZoomAnimation.startZoom maps to a full zoom in and a full
		// zoom out, not scale factors.
		zoomAction(2);
	}
	
	/**
	 * 축소<br>
	 */
	public void zoomOut() {
		zoomAction(-1);
	}
	
	/**
	 * 지도의 레벨 반환
	 * @return
	 */
	public int getZoomLevel() {
		return currentZoomlevel;
	}
	
	/**
	 * 지도 레벨 설정<br>
	 * @param level
	 */
	public void setZoomLevel(int level) {
		// Before initialization the level is only stored; setInitializeValues clamps it later with
		// checkZoomLevel.
		if (!isInitialized) {
			currentZoomlevel = level;
		} else {
			if (currentZoomlevel == level) {
				refreshSize();
			} else if (level >= getMinZoomLevel() && level <= getMaxZoomLevel()){
				// After a double tap the centre moves halfway toward the tapped point, so that
				// point stays under the finger once the scale doubles. For example, a tap 100 px
				// right of centre at 8 units per pixel moves the centre 400 units, leaving the
				// point 400 units away, which is 100 px at 4 units per pixel.
				if (zoomActionPoint != null) {
					
					float changed_x = (zoomActionPoint.getX().floatValue() - (getWidth() / 2)) / 2;
					float changed_y =((getHeight() / 2) - zoomActionPoint.getY().floatValue()) / 2;
					
					if(angleController.isRotate()){
						Pixel convertedPixel = angleController.convertRotatedPixel((2 * changed_x), (2 * changed_y), true);
						changed_x = convertedPixel.getX().floatValue() / 2;
						changed_y = convertedPixel.getY().floatValue() / 2;
					}
					
					zoomActionPoint = null;
					changeMapCenter(UnitsPerPixel * changed_x, UnitsPerPixel * changed_y);
				}
				downloadManager.levelChange(level);
				mapManagerBase.levelChange(level);
				
				boolean zoomIn;
				
				if (currentZoomlevel > level) {
					zoomIn = false;
				} else {
					zoomIn = true;
				}
				
				/** 이미지 크기 변경 */
				currentZoomlevel = level;
				// Halved for NORMAL_BIC_FONT and HD_RESOLUTION, matching the 0.5
				// unitPerPixelMultiplier used in setInitializeValues.
				UnitsPerPixel = currentBaseTileInfo.getUnitPerPixel(currentZoomlevel);
				
				switch (currentResolution) {
					case NORMAL_BIC_FONT:
						UnitsPerPixel /= 2;
						break;
					case HD_RESOLUTION:
						UnitsPerPixel /= 2;
						break;
				}
				
				double max_X = (maxMapBoundary.getRight() - maxMapBoundary.getLeft()) / (float) resizedMapSize / UnitsPerPixel;
				double max_Y = (maxMapBoundary.getTop() - maxMapBoundary.getBottom()) / (float) resizedMapSize / UnitsPerPixel;
				maxMapTileIndex = new Pixel(max_X, max_Y);
				
				// The centre is pushed back inside the full extent at the new scale before the
				// grid is rebuilt.
				mapBoundCheck();
				
				if (mapEventListener != null) {
					mapEventListener.onChangeZoomLevel(zoomIn, currentZoomlevel);
				}
				
				if (isZoomAnimation){
					isZoomAnimation = false;
				}
				
				refreshSize();
			} else { 
				/** level설정의 유효성 check return */
				if (isZoomAnimation){
					isZoomAnimation = false;
				}
				
				if (zoomActionPoint != null) {
					zoomActionPoint = null;
				}
				
				refreshSize();
				
				Toast.makeText(mContext, "더이상 확대/축소 레벨이 없습니다.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 적용된 MapData(Resource)의 최대 레벨을 반환
	 * 
	 * @return 최대 레벨
	 */
	public int getMaxZoomLevel() {
		// Parsed from the resource on each call; 0 before tile info exists.
		return currentBaseTileInfo == null ? 0 : Integer.parseInt(currentBaseTileInfo.getNormalMaxLevel());
	}
	
	/**
	 * 적용된 해상도에 따른 최소 지도레벨 반환
	 * 
	 * @return
	 */
	private int getMinZoomLevel() { 
		int minZoomLevel = 0;
		// NORMAL_SMALL_FONT starts at level 1, the other resolutions at 0.
		if (this.currentResolution == NORMAL_SMALL_FONT) {
			minZoomLevel	= 1;
		}
		
		return minZoomLevel;
	}
	
	/**
	 * MAX MIN 체크<br>
	 * @param level
	 * @return 적용 레벨
	 */
	private int checkZoomLevel(int zoomLevel) {
		int maxZoomLevel	= getMaxZoomLevel();
		int minZoomLevel = 0;
		
		int currentZoomLevel = zoomLevel;
		
		if (this.currentResolution == NORMAL_SMALL_FONT) {
			minZoomLevel	= 1;
		}
		
		// Clamps into [min, max]. With no tile info getMaxZoomLevel returns 0, so levels above it
		// become 0.
		if (minZoomLevel > currentZoomLevel) {
			currentZoomLevel = minZoomLevel;
		} else if (maxZoomLevel < currentZoomLevel) {
			currentZoomLevel = maxZoomLevel;
		}
		
		return currentZoomLevel;
	}
	
	/**
	 * 지도확대축소Action
	 * 
	 * @param zoomvalue 
	 */
	private void zoomAction(float zoomvalue) {
		// Ignored while a zoom animation is running.
		if (!isZoomAnimation) {
			if(downloadManager != null) {
				downloadManager.cancel();
			}
			
			zoomAnimation.startZoom(zoomvalue);
		}
	}
	
	private ZoomAnimation zoomAnimation;

	private class ZoomAnimation implements Runnable {
		static final int ZOOM_TYPE_ZOOM_IN			= 1;
		static final int ZOOM_TYPE_ZOOM_OUT			= 2;
		static final int ZOOM_TYPE_ZOOM_IN_CANCEL	= 3;
		static final int ZOOM_TYPE_ZOOM_IN_ACTION	= 4;
		
		static final int ZOOM_TYPE_ZOOM_OUT_CANCEL	= 5;
		static final int ZOOM_TYPE_ZOOM_OUT_ACTION	= 6;
		
		boolean isMore = false;
		float animationStep = 0;
		int frameCount = 8;
		int frameIndex = 0;
		int zoomAnimationType = 0;
		
		/**
		 * Maps the request to an animation type and a per-frame step. A request of 2 grows the
		 * scale by 1/8 per frame to reach 2.0 in 8 frames, and -1 shrinks it by 1/16 to reach 0.5.
		 * Pinch results between 1 and 1.2, or between 0.9 and 1, snap back to 1; larger or smaller
		 * ones finish at 2 or at 0.5.
		 */
		void startZoom(float zoomScale) {
			this.zoomAnimationType = 0;
			
			if (zoomScale == 2) {
				this.zoomAnimationType = ZOOM_TYPE_ZOOM_IN;
				this.animationStep = 1f / frameCount;
			} else if (zoomScale == -1) {
				this.zoomAnimationType = ZOOM_TYPE_ZOOM_OUT;
				this.animationStep = -(0.5f / frameCount);
				
			} else if (zoomScale > 1.0f && zoomScale <= 1.2f) {
				this.zoomAnimationType = ZOOM_TYPE_ZOOM_IN_CANCEL;
				this.animationStep = -(0.2f / (frameCount - 1));
			} else if (zoomScale > 1.19f) {
				this.zoomAnimationType = ZOOM_TYPE_ZOOM_IN_ACTION;
				// For example, a pinch ending at 1.55 steps by 0.45 / 7, about 0.064 per frame,
				// and the clamp in run stops it at exactly 2.0.
				this.animationStep = (2.0f - zoomScale) / (frameCount - 1);
			} else if (zoomScale < 1.0f && zoomScale >= 0.9f) {
				this.zoomAnimationType = ZOOM_TYPE_ZOOM_OUT_CANCEL;
				this.animationStep = 0.1f / (frameCount - 1);
			} else if (zoomScale < 0.89f) {
				this.zoomAnimationType = ZOOM_TYPE_ZOOM_OUT_ACTION;
				this.animationStep = -((zoomScale - 0.5f) / (frameCount - 1));
			}
			
			// A pending run is removed before restarting, so only one chain of frames keeps
			// posting itself.
			removeCallbacks(this);
			
			this.frameIndex = 0;
			this.isMore = true;
			
			isZoomAnimation = true;
			
			defaultPaint.setFilterBitmap(false);
			defaultPaint.setDither(true);
			
			post(this);
		}
		
		@Override
		public void run() {
			// The animation ends after frameCount frames or when a clamp below sets isMore to
			// false.
			if (this.frameIndex >= this.frameCount) {
				if (this.isMore) {
					this.isMore = false;
				}
			}
			
			if (this.isMore) {
				scalePoint = scalePoint + animationStep;
				
				if(this.zoomAnimationType == ZOOM_TYPE_ZOOM_IN_CANCEL){
					if(scalePoint < 1.0f){
						scalePoint = 1.0f;
						this.isMore = false;
					}
				} else if(this.zoomAnimationType == ZOOM_TYPE_ZOOM_IN_ACTION){
					if(scalePoint > 2.0f){
						scalePoint = 2.0f;
						this.isMore = false;
					}
				} else if(this.zoomAnimationType == ZOOM_TYPE_ZOOM_OUT_CANCEL){
					if(scalePoint > 1.0f){
						scalePoint = 1.0f;
						this.isMore = false;
					}
				} else if(this.zoomAnimationType == ZOOM_TYPE_ZOOM_OUT_ACTION){
					if(scalePoint < 0.5f){
						scalePoint = 0.5f;
						this.isMore = false;
					}
				}
				
				this.frameIndex++;
				
				invalidate();
				
				post(this);
			} else {
				defaultPaint.setFilterBitmap(true);
				defaultPaint.setDither(false);
				
				if (isDrag) {
					isDrag = false;
				}
				
				// The scale returns to 1 before the level changes, since the new level's tiles
				// already show the map doubled or halved.
				scalePoint = 1.0f;
				
				// Only the full zoom types change the level, by one step; snap-back types just
				// rebuild tiles at the current level. setZoomLevel clears isZoomAnimation, and the
				// other branch clears it directly.
				if (zoomAnimationType == ZOOM_TYPE_ZOOM_IN  || zoomAnimationType == ZOOM_TYPE_ZOOM_IN_ACTION) {
					setZoomLevel(getZoomLevel() + 1);
				} else if (zoomAnimationType == ZOOM_TYPE_ZOOM_OUT  || zoomAnimationType == ZOOM_TYPE_ZOOM_OUT_ACTION) {
					setZoomLevel(getZoomLevel() - 1);
				} else {
					isZoomAnimation = false;
					
					makeMapTiles();
					refreshMap();
				}
			}
		}
	}
	
	/**
	 * 변경가능한 중심좌표인지 체크하고 가능한 범위 위치의 경계값을 반환<br>
	 * @param location
	 * @return
	 */
	private float[] checkBoundary(float dragX, float dragY, Bounds moveMapBounds) {
		// Returns {screen dx, screen dy, map dx, map dy} and shifts moveMapBounds by the map delta
		// it allows. For example, a 10 px drag at 8 units per pixel asks for -80 units; if the
		// left edge is only 40 units inside the extent, the map delta becomes -40 and the screen
		// delta 5 px.
		float newdx = dragX;
		float newdy = dragY;
		
		boolean doNotMoveX = false;
		boolean doNotMoveY = false;

		float newdlocX, newdlocY;
		
		// Under rotation the screen drag is first turned into map axes, and the allowed result is
		// turned back before returning.
		if(angleController.isRotate()){
			Pixel convertedPixel = angleController.convertRotatedPixel(dragX, dragY, true);

			newdx = convertedPixel.getX().floatValue();
			newdy = convertedPixel.getY().floatValue();
		} 
		newdlocX = -newdx * UnitsPerPixel;
		newdlocY = -newdy * UnitsPerPixel;
		
		// Without bounds nothing is clamped, and the screen values are returned unrotated.
		if (moveMapBounds == null) {
			return new float[] { dragX, dragY, newdlocX, newdlocY };
		}
		
		if ((moveMapBounds.getLeft() + newdlocX) <= maxMapBoundary.getLeft()) {
			if (moveMapBounds.getLeft() <= maxMapBoundary.getLeft()) {
				doNotMoveX = true;
			} else {
				newdlocX = maxMapBoundary.getLeft() - moveMapBounds.getLeft();
				newdx = -(newdlocX / UnitsPerPixel);
			}
		}
		
		if ((moveMapBounds.getRight() + newdlocX) >= maxMapBoundary.getRight()) {
			if (moveMapBounds.getRight() >= maxMapBoundary.getRight()) {
				doNotMoveX = true;
			} else {
				newdlocX = maxMapBoundary.getRight() - moveMapBounds.getRight();
				newdx = -(newdlocX / UnitsPerPixel);
			}
		}
		
		if ((moveMapBounds.getTop() + newdlocY) >= maxMapBoundary.getTop()) {
			if (moveMapBounds.getTop() >= maxMapBoundary.getTop()) {
				doNotMoveY = true;
			} else {
				newdlocY = maxMapBoundary.getTop() - moveMapBounds.getTop();
				newdy = -(newdlocY / UnitsPerPixel);
			}
		}
		
		if ((moveMapBounds.getBottom() + newdlocY) <= maxMapBoundary.getBottom()) {
			if (moveMapBounds.getBottom() <= maxMapBoundary.getBottom()) {
				doNotMoveY = true;
			} else {
				newdlocY = maxMapBoundary.getBottom() - moveMapBounds.getBottom();
				newdy = -(newdlocY / UnitsPerPixel);
			}
		}
		
		// When the view already touches or passes the extent on an axis, that axis does not move
		// at all.
		if (doNotMoveX) {
			newdx = 0;
			newdlocX = 0;
		}
		
		if (doNotMoveY) {
			newdy = 0;
			newdlocY = 0;
		}
		
		moveMapBounds.bottom += newdlocY;
		moveMapBounds.top += newdlocY;
		moveMapBounds.left += newdlocX;
		moveMapBounds.right += newdlocX;
		
		if(angleController.isRotate()){
			Pixel convertedPixel = angleController.convertRotatedPixel(newdx, newdy, false);
			
			newdx = convertedPixel.getX().floatValue();
			newdy = convertedPixel.getY().floatValue();
		}

		return new float[] { newdx, newdy, newdlocX, newdlocY };
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isTouch = true;
		
		// Events are ignored until initialization completes and during zoom animations. When the
		// gesture detector consumes an event this returns false, otherwise true.
		if (this.isInitialized && !isZoomAnimation) {
			int action = event.getAction();
			int touchCount = event.getPointerCount();

			float pointX1 = event.getX(), pointX2 = 0.0f;
			float pointY1 = event.getY(), pointY2 = 0.0f;
			
			if(touchCount > 1){
				pointX2 = event.getX(1);
				pointY2 = event.getY(1);
			}

			if(mGestureDetector != null && currentMapCenter != null) {
				if(mGestureDetector.onTouchEvent(event)) {
					isTouch = false;
				} else {
					switch (action & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							touchEventDown(pointX1, pointY1); //TouchDown
							// Each new touch clears the multi-touch-up flag and the gesture flags
							// that block taps, long presses, double taps and flings.
							isMultiTouchUp = false;
							isGestureDoubleTouch = false;
							isGestureLongTouch = false;
							isGestureFling = false;
							
							isDown = true;
							break;
						case MotionEvent.ACTION_MOVE:
							// Moves that arrive after touchEventUpSingle has cleared the points
							// are dropped.
							if(pointClick != null && pointDrag != null && pointPreClick != null){
								if (isMultiTouch) {
									touchEventMoveMulti(pointX1, pointY1, pointX2, pointY2); //Multitouch move
								}else if(!isMultiTouchUp) {
									touchEventMoveSingle(pointX1, pointY1); // touch move
								}
								
								refreshMap();
							}
							
							break;
						case MotionEvent.ACTION_UP:
							if(!isMultiTouchUp) {
								touchEventUpSingle(pointX1, pointY1); //TouchUp
							}
							break;
						case MotionEvent.ACTION_POINTER_DOWN:
							// A second pointer ends any drag and marks the gesture as multi-touch
							// until ACTION_DOWN resets it.
							isMultiTouch = true;
							isMultiTouchUp = true;
							isDrag = false;
							break;
						case MotionEvent.ACTION_POINTER_UP:
							touchEventUpMulti(); //multiTouch Up
							break;
					}
				}
			}
		}
		
		return isTouch;
	}
	
	/** MultiTouch Up */
	private boolean isMultiTouchUp = false;
	
	// Touch Down 시작 좌표 pointClick : Touch Up 시 clickpoint 구분하기 위한 기억*비교* 용도 
	//		pointDrag : List
	//		실제 drag Event 시 움직임을 MapView변경위해 *영향*을 받는 좌표
	//		pointPreClick : 이전 Drag된 좌표
	/**
	 * single touch down
	 * @param pointX
	 * @param pointY
	 */
	private void touchEventDown(float pointX, float pointY) {
		pointClick = new Pixel(pointX, pointY);
		pointDrag = new Pixel(pointX, pointY);
		pointPreClick = new Pixel(pointX, pointY);
		
		// moveMapBoundary is the visible rectangle at touch-down; checkBoundary shifts it with
		// each move, so the clamp tracks where the view has gone.
		moveMapBoundary = new Bounds(
				currentMapCenter.getX() - getWidth() / 2 * UnitsPerPixel, 
				currentMapCenter.getY() - getHeight() / 2 * UnitsPerPixel,
				currentMapCenter.getX() + getWidth() / 2 * UnitsPerPixel, 
				currentMapCenter.getY() + getHeight() / 2 * UnitsPerPixel);
		
		// Pending redraws and flings are dropped and running animations are stopped, so the finger
		// takes over from the current position.
		mHandler.removeMessages(0);
		mHandler.removeMessages(4);
		
		if(downloadManager != null) {
			downloadManager.cancel();
		}
		
		if (isFling) {
			mHandler.removeCallbacks(flingAnimation);
			flingAnimation.stop();
		}
		
		if (isMoving) {
			mHandler.removeCallbacks(moveAnimation);
			moveAnimation.stop();
		}
		
		isDown = true;
		
		defaultPaint.setDither(true);
		defaultPaint.setFilterBitmap(false);
	}
	
	/**
	 * Single Finger Move Event.<br>
	 * 처음 Touch 시점과의 차를 dragPoint를 이용하여 차의 값으로 영향을 *받는* 좌표가 얼마나 변화 되어야 하는지 
	 * 기록하는 부분.<br>
	 * @param pointX
	 * @param pointY
	 */
	private void touchEventMoveSingle(float pointX, float pointY) {
		// Moves within 8 px of the last applied drag point are ignored, which also keeps a tap
		// from counting as a drag.
		if (Math.sqrt((Math.pow(pointDrag.getX().floatValue() - pointX, 2) + Math.pow(Math.abs(pointDrag.getY().floatValue() - pointY), 2))) < 8) {
			return;
		}
		
		if (!isDrag) {
			isDrag = true;
		}
		
		if (maxMapBoundary != null) {
			/** 변화의 정도-이전의 터치좌표로, 현재 좌표의 차이만큼만 이동 */
			float diffScreenPointX = pointX - pointPreClick.getX().floatValue();
			float diffScreenPointY = pointPreClick.getY().floatValue() - pointY;
			float diffCoordPointX = 0.0f, diffCoordPointY = 0.0f;
			
			// pointPreClick is updated before the clamp, so a clamped part of a move is not
			// retried on the next event.
			pointPreClick.x = pointX;
			pointPreClick.y = pointY; /** 이전좌표 갱신*/
			
			//받아둔 moveMapBounds 좌표값을 이용하여 변화좌표값 결정.
			float[] checkedResult = checkBoundary(diffScreenPointX, diffScreenPointY, moveMapBoundary);
			diffScreenPointX = checkedResult[0];
			diffScreenPointY = checkedResult[1];
			diffCoordPointX = checkedResult[2];
			diffCoordPointY = checkedResult[3];
			
			/** 화면상의 mapview의 위치를 이동 시키기 위해 dragPoint의 값 움직임 */
			pointDrag.x = pointDrag.x.floatValue() + diffScreenPointX;
			pointDrag.y = pointDrag.y.floatValue() - diffScreenPointY;
			
			// Centre and tile-space points move together, and makeMapTiles recomputes the grid
			// without starting downloads while isDrag is set.
			changeMapCenter(diffCoordPointX, diffCoordPointY);
			makeMapTiles();
		}
	}
	
	/**
	 * MultiTouch Move
	 * 2개의 pointer의 hypo 길이 차이로 줌인 아웃 결정
	 */
	private void touchEventMoveMulti(float pointX1, float pointY1, float pointX2, float pointY2) {
		// The 8 px gate compares the first pointer with pointDrag, which only single-finger moves
		// update.
		if (Math.sqrt((Math.pow(pointDrag.getX().floatValue() - pointX1, 2) + Math.pow(Math.abs(pointDrag.getY().floatValue() - pointY1), 2))) < 8) {
			return;
		}
		
		double curDistance = Math.sqrt(Math.pow(pointX2 - pointX1, 2)
				+ Math.pow(pointY2 - pointY1, 2));
		
		if (preDistance == 0) {
			preDistance = curDistance;
		}
		
		// Each change in finger distance of more than 10 px moves the scale by +0.15 or -0.075
		// within [0.5, 2]. For example, seven spreading steps from 1.0 reach 2.05 and are clamped
		// to 2.0.
		if (Math.abs(preDistance - curDistance) > 10) {
			if(preDistance < curDistance) {
				scalePoint += 0.15f;
				scalePoint = Math.min(scalePoint, 2.0f);
			} else {
				scalePoint -= 0.075f;
				scalePoint = Math.max(scalePoint, .5f);
			}
			
			preDistance = curDistance;
		}
		Pixel[] points = {
			new Pixel(pointX1, pointY1),
			new Pixel(pointX2, pointY2)
		};
		
		if(mapEventListener != null) {
			mapEventListener.onMultiTouch(points);
		}
	}
	
	/** 제스처 감지 상태 */
	private boolean isGestureDoubleTouch = false;
	/**
	 * Set by KMapGestureListener during one gesture and cleared at ACTION_DOWN; each one blocks
	 * the other gesture kinds.
	 */
	private boolean isGestureLongTouch = false;
	private boolean isGestureFling = false;
	
	/**
	 * SingleTouch Up Event
	 */
	private void touchEventUpSingle(float pointX, float pointY) {
		if (pointClick != null && pointDrag != null && pointPreClick != null) {
			preDistance = 0;
			// A release within 8 px of the down point counts as a tap. Overlays are asked from
			// last to first, every one of them, and the listener gets onTouch only if none
			// returned non-null.
			if (Math.sqrt((Math.pow(pointClick.getX().floatValue() - pointX, 2) + Math.pow(Math.abs(pointClick.getY().floatValue() - pointY), 2))) < 8) {
				// A long press that already fired suppresses this tap and is cleared here.
				if(!isLongTouch) {
					boolean overlayTouch = false;
					
					if(overlays != null) {
						for (int i = overlays.size() - 1; i >= 0; i--) {
							Overlay overlay = overlays.get(i);
							if(overlay.onTouchEvent(this, pointClick.getX().floatValue(), pointClick.getY().floatValue()) != null){
								overlayTouch = true;
							}
						}
					}
					
					if(mapEventListener != null && !overlayTouch) {
						mapEventListener.onTouch(pointClick);
					}
				} else {
					isLongTouch = false;
				}
				
				// In measuring mode each tap adds a vertex. The measurement is created on the
				// first tap, with the type set by the last setDistanceUIMode or setSizeUIMode
				// call.
				if(isMeasuring){
					if(measurableObject == null) {
						measurableObject = new MeasurableObject(measureType);
					}
					
					measurableObject.addPoint(pointClick);
				}
			}
			
			isDown = false;
			
			if (isDrag) {
				moveMapBoundary = null;
	
				if(mapEventListener != null) {
					isBoundChanged = true;
				}
				
				isDrag = false;
			}
			
			if(isFling) {
				isFling = false;
			}
			
			defaultPaint.setDither(false);
			defaultPaint.setFilterBitmap(true);
			
			makeMapTiles();
			
			// Clearing the points blocks further ACTION_MOVE handling until the next ACTION_DOWN.
			pointClick = null;
			pointDrag = null;
			pointPreClick = null;
			
			if(!mHandler.hasMessages(0)) {
				mHandler.sendMessage(mHandler.obtainMessage(0, "action_up redraw"));
			}
		}
	}
	
	/**
	 * MultiTouch Up
	 */
	private void touchEventUpMulti() {
		preDistance = 0;
		
		// A pinch that reached a clamp changes the level at once, with isMultiTouch cleared first
		// so the refresh may start downloads. Any other scale that is not 1 is animated by
		// zoomAction to 2, 0.5 or back to 1, depending on how far it got, and an unchanged scale
		// only refreshes.
		if (scalePoint == 2) {
			scalePoint = 1.0f;
			isMultiTouch = false;
			this.setZoomLevel(this.currentZoomlevel + 1);
		} else if (scalePoint == .5f) {
			scalePoint = 1.0f;
			isMultiTouch = false;
			this.setZoomLevel(this.currentZoomlevel - 1);
		} else {
			if (scalePoint != 1.0f) {
				zoomAction(scalePoint);
				isMultiTouch = false;
			} else {
				isMultiTouch = false;
				
				makeMapTiles();
				
				if (!mHandler.hasMessages(0)) {
					mHandler.sendMessage(mHandler.obtainMessage(0, "action_up redraw"));
				}
			}
		}
	}
	
	/**
	 * LongTouch Event
	 * @param event
	 */
	@SuppressWarnings("deprecation")
	private void touchEventLongTouch(MotionEvent event) {
		// isLongTouch makes the following release skip the tap. The first overlay, from the top,
		// that returns non-null takes the press, and the listener is then skipped.
		isLongTouch = true;
		
		if(overlays != null) {
			for (int i = overlays.size() - 1; i >= 0; i--) {
				Overlay overlay = overlays.get(i);
				if(overlay.onLongTouchEvent(this, event.getX(), event.getY()) != null) {
					return;
				}
			}
		}
		
		if(mapEventListener != null) {
			mapEventListener.onLongTouch(new Pixel(event.getX(), event.getY()));
		}
	}
	
	/** double Touch Event */
	@SuppressWarnings("deprecation")
	private void touchEventDoubleTouch(MotionEvent event) {
		// While measuring, a double tap finishes the current measurement, moves it into the layer
		// and leaves measuring mode. The layer exists because only setDistanceUIMode and
		// setSizeUIMode set isMeasuring, and both create it.
		if(isMeasuring) {
			isMeasuring = false;
			
			if(measurableObject != null) {
				measurableObject.setComplete(true);
				measurableObjectLayer.addItem(measurableObject);
				
				measurableObject = null;
			}
			
			if (!mHandler.hasMessages(0)) {
				mHandler.sendMessage(mHandler.obtainMessage(0, "action_up redraw"));
			}
		} else {
			zoomActionPoint = new Pixel(event.getX(), event.getY());
			
			boolean overlayTouch = false;
			
			if(overlays != null) {
				for (int i = overlays.size() - 1; i >= 0; i--) {
					Overlay overlay = overlays.get(i);
					
					if(overlay.onDoubleTouchEvent(this, event.getX(), event.getY()) != null){
						overlayTouch = true;
						break;
					}
				}
			}
			
			if(overlayTouch) {
				zoomActionPoint = null;
			} else {
				if(mapEventListener != null) {
					mapEventListener.onDoubleTouch(zoomActionPoint);
				}
				
				// The zoom is posted rather than run here. It uses zoomActionPoint as the scale
				// pivot, and setZoomLevel uses it again for recentring.
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						zoomAction(2);
					}
				});
			}
		}
	}
	
	/**
	 * Touch Fling Event
	 * @param velocityX x축 속도
	 * @param velocityY y축 속도
	 */
	private void touchEventFling(float velocityX, float velocityY) {
		// Runs only if the detector flagged a fling for this gesture and no pinch or zoom
		// animation is active.
		if (isGestureFling && !isMultiTouch && !isZoomAnimation) {
			downloadManager.cancel();
			
			isDrag = false;
			
			flingAnimation.stop();
			flingAnimation.startUsingVelocity((int)velocityX, (int)velocityY);
		}
	}
	
	/**
	 * 현재 CurrentMapCenter를 dragX,dragY값만큼 이동하고
	 * 타일 Index 좌표와 현재 지도 Bound도 같이 이동시킨다.
	 * @param dragX
	 * @param dragY
	 */
	private void changeMapCenter(float dragX, float dragY) {
		if(downloadManager != null) {
			downloadManager.cancel();
		}
		
		//화면좌표를 Index 좌표로 변경정.
		float tileNumX =   dragX / (float)resizedMapSize / UnitsPerPixel;
		float tileNumY = - (dragY / (float)resizedMapSize / UnitsPerPixel); //상하 반대 방향에 대한 음수처리
		
		if (originPoint != null) {
			originPoint.add(tileNumX, tileNumY);
		}
		
		if (boundPoint != null) {
			boundPoint.add(tileNumX, tileNumY);
		}
		
		if (centerPoint != null) {
			centerPoint.add(tileNumX, tileNumY);
		}
		
		// The boundary moves by the same map delta, keeping it consistent with the centre for
		// onBoundsChange.
		currentMapCenter.add(dragX, dragY);
		
		if(currentMapBoundary != null) {
			currentMapBoundary.left = currentMapBoundary.left + dragX;
			currentMapBoundary.right = currentMapBoundary.right + dragX;
			currentMapBoundary.top = currentMapBoundary.top + dragY;
			currentMapBoundary.bottom = currentMapBoundary.bottom + dragY;
		}
	}
	
	/**
	 * 화면이 지도의 최대 Bound를 벗어나지 않도록 Center 좌표를 보정한다.
	 * @requires 회전된 지도의 경우 회전각에 따른 처리가 필요하나 미처리됨.
	 */
	private void mapBoundCheck() {
		// Keeps the half-view extent inside the full extent. For example, a 1080-wide view at 8
		// units per pixel needs 4320 units on each side, so a centre 1000 units from the left edge
		// moves right by 3320. If the view is larger than the extent, the left and top edges win.
		float correctionX = ((getWidth() / 2) * UnitsPerPixel);
		float correctionY = ((getHeight() / 2) * UnitsPerPixel);
		
		float centerX = currentMapCenter.getX();
		float centerY = currentMapCenter.getY();
		
		if (centerX - correctionX < maxMapBoundary.getLeft()) {
			currentMapCenter.add(maxMapBoundary.getLeft() - (centerX - correctionX), 0);
		} else if (centerX + correctionX > maxMapBoundary.getRight()) {
			currentMapCenter.add(maxMapBoundary.getRight() - (centerX + correctionX), 0);
		}
		
		if (centerY + correctionY > maxMapBoundary.getTop()) {
			currentMapCenter.add(0, maxMapBoundary.getTop() - (centerY + correctionY));
		} else if (centerY - correctionY < maxMapBoundary.getBottom()) {
			currentMapCenter.add(0, maxMapBoundary.getBottom() - (centerY - correctionY));
		}
	}
	
	/**
	 *
	 * Fling Animation 클래스
	 */
	private class FlingAnimation implements Runnable {
		Scroller scroller;
		int lastFlingX;
		int lastFlingY;
		
		int deltaX;
		int deltaY;
		
		boolean isMore = false;
		
		FlingAnimation() {
			scroller = new Scroller(mContext);
			lastFlingX = 0;
			lastFlingY = 0;
			
			deltaX = 0;
			deltaY = 0;
		}
		
		void stop() {
			removeCallbacks(this);
			
			scroller.forceFinished(true);
			isFling = false;
			
			defaultPaint.setFilterBitmap(true);
			defaultPaint.setDither(false);
		}
		
		void startUsingVelocity(int initialVelocityX, int initialVelocityY) {
			if (initialVelocityX == 0 && initialVelocityY == 0) {
				return;
			}
			
			removeCallbacks(this);
			
			moveMapBoundary = new Bounds(
					currentMapCenter.getX() - getWidth() / 2 * UnitsPerPixel, 
					currentMapCenter.getY() - getHeight() / 2 * UnitsPerPixel,
					currentMapCenter.getX() + getWidth() / 2 * UnitsPerPixel, 
					currentMapCenter.getY() + getHeight() / 2 * UnitsPerPixel);
			
			// The scroller works in a 0 to 100 range with a tenth of the gesture velocity,
			// starting at 100 for a negative velocity so it has room to travel, so one fling moves
			// at most 100 px per axis. For example, a velocity of -3000 becomes -300, starting
			// from 100.
			int initialX = initialVelocityX < 0 ? 100 : 0;
			int initialY = initialVelocityY < 0 ? 100 : 0;
			
			lastFlingX = initialX;
			lastFlingY = initialY;
			
			scroller.fling(initialX, initialY, initialVelocityX / 10, initialVelocityY / 10, 0, 100, 0, 100);
			
			isFling = true;
			
			defaultPaint.setFilterBitmap(false);
			defaultPaint.setDither(true);
			
			post(this);
		}
		
		@Override
		public void run() {
			isMore = scroller.computeScrollOffset();
			
			// Each frame moves by the change in scroller position since the last frame, clamped
			// against moveMapBoundary as a drag is.
			deltaX = lastFlingX - scroller.getCurrX();
			deltaY = lastFlingY - scroller.getCurrY();
			
			float[] value = checkBoundary(-deltaX, deltaY, moveMapBoundary);
			
			if (isMore) {
				changeMapCenter(value[2], value[3]);
				
				lastFlingX = scroller.getCurrX();
				lastFlingY = scroller.getCurrY();
				
				makeMapTiles();
				
				invalidate();
				
				isMore = false;
				
				post(this);
			} else {
				// At the end the boundary is cleared, and setMapCenter rebuilds the tile-space
				// points from the final centre, may start downloads and queues a redraw.
				isFling = false;
				
				currentMapBoundary = null;
				
				makeMapTiles();
				setMapCenter(new Coord(currentMapCenter.getX(), currentMapCenter.getY()));
				
				scroller.abortAnimation();
				scroller.forceFinished(true);
				
				deltaX = 0;
				deltaY = 0;
				
				defaultPaint.setFilterBitmap(true);
				defaultPaint.setDither(false);
			}
		}
	}
	
	/** Gesture Listener */
	private class KMapGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public void onLongPress(MotionEvent e) {
			// A long press is forwarded only if no double tap, fling or pinch happened in this
			// gesture, and it is handled through mHandler message 3.
			if(!isGestureDoubleTouch && !isGestureFling && !isMultiTouch && !isMultiTouchUp ) {
				isGestureLongTouch = true;
				mHandler.sendMessage(mHandler.obtainMessage(3, e));
			}
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			boolean isDoubleTouch = true;
			
			// Returning false when blocked leaves the event to the switch in onTouchEvent.
			if(!isGestureLongTouch && !isGestureFling && !isMultiTouchUp) {
				isGestureDoubleTouch = true;
	
				mHandler.sendMessage(mHandler.obtainMessage(2, e));
			} else {
				isDoubleTouch = false;
			}
			
			return isDoubleTouch;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean isFling = true;
			
			// Flings are forwarded as message 4 with integer velocities, unless a long press or a
			// second finger came first in this gesture.
			if(!isGestureLongTouch && !isGestureLongTouch && !isMultiTouchUp) {
				isGestureFling = true;
				mHandler.sendMessage(mHandler.obtainMessage(4, (int)velocityX, (int)velocityY));
			} else {
				isFling = false;
			}
			
			return isFling;
		}
	}
	
	/**
	 *
	 * 이동 애니메이션 클래스 
	 */
	private class MoveAnimation implements Runnable {
		boolean isMore = false;
		float deltaX = 0, deltaY = 0;
		int frameCount = 30, frameIndex = 0;
		
		MoveAnimation() {
			super();
		}
		
		void stop() {
			removeCallbacks(this);
			
			isMoving = false;
			
			defaultPaint.setFilterBitmap(true);
			defaultPaint.setDither(false);
		}
		
		void startUsingCoord(float maxDeltaX, float maxDeltaY) {
			if (maxDeltaX == 0 && maxDeltaY == 0) {
				return;
			}
			
			this.frameIndex = 0;
			
			removeCallbacks(this);
			
			// The distance is split into 30 equal steps; e.g. 3000 units east moves the map 100
			// units per frame.
			this.deltaX = maxDeltaX / this.frameCount;
			this.deltaY = maxDeltaY / this.frameCount;
			
			this.isMore = true;
			
			isMoving = true;
			
			defaultPaint.setFilterBitmap(false);
			defaultPaint.setDither(true);
			
			post(this);
		}
		
		@Override
		public void run() {
			// After the last frame run takes the else branch once, which resets the boundary and
			// lets setMapCenter rebuild the grid and queue a redraw.
			if(this.frameIndex == this.frameCount)
				this.isMore = false;
			
			if (this.isMore) {
				changeMapCenter(this.deltaX, this.deltaY);
				this.frameIndex++;
				
				makeMapTiles();
				
				invalidate();
				post(this);
			} else {
				isMoving = false;
				
				currentMapBoundary = null;
				
				setMapCenter(new Coord(currentMapCenter.getX(), currentMapCenter.getY()));
				
				deltaX = 0;
				deltaY = 0;
				
				defaultPaint.setFilterBitmap(true);
				defaultPaint.setDither(false);
			}
		}
	}
	
	/**
	 * 지정한 좌표로 지도 중심을 애니메이션 이동시킨다.
	 * @param destinationX
	 * @param destinationY
	 */
	public void AnimateTo(float destinationX, float destinationY) {
		// Before the extent is known the centre is simply replaced; setInitializeValues later
		// resets it if it lies outside.
		if(maxMapBoundary == null) {
			currentMapCenter = new Coord(destinationX, destinationY);
		} else {
			// The destination is clamped into the full extent, though the view edges may still
			// pass beyond it.
			if(maxMapBoundary.getLeft() > destinationX) {
				destinationX = maxMapBoundary.getLeft();
			}
			
			if(maxMapBoundary.getRight() < destinationX) {
				destinationX = maxMapBoundary.getRight();
			}
			
			if(maxMapBoundary.getBottom() > destinationY) {
				destinationY = maxMapBoundary.getBottom();
			}
			
			if(maxMapBoundary.getTop() < destinationY) {
				destinationY = maxMapBoundary.getTop();
			}
			
			float animateX = destinationX - currentMapCenter.getX();
			float animateY = destinationY - currentMapCenter.getY();
			
			if(mHandler != null) {
				this.mHandler.removeMessages(0);
			}
			
			if(downloadManager != null) {
				downloadManager.cancel();
			}
			
			// Stopping first resets isMoving and the paint before the new 30-frame run starts.
			if(moveAnimation != null) {
				moveAnimation.stop();
				moveAnimation.startUsingCoord(animateX, animateY);
			}
		}
	}
	
	/**
	 * 지도를 새로고침한다.
	 * @requires MapView.draw함수를 사용하므로 사용시 연산이 느려질 수 있으니 주의 필요.
	 */
	private void refreshMap(){
		this.invalidate();
	}
	
	/**
	 * 현재 화면 사이즈를 갱신시켜준다.
	 */
	public void refreshSize(){
		// Clearing all four forces getBaseTiles to rebuild them from the current centre, size and
		// scale.
		currentMapBoundary = null;
		originPoint = null;
		boundPoint = null;
		centerPoint = null;
		makeMapTiles();
		refreshMap();
	}

	/**
	 * 지도 해상도 설정
	 * @param resolutionType 해상도타입
	 */
	public void setMapResolution(int resolutionType) {
		// Before initialization only the multipliers are set, and setInitializeValues applies
		// them. Afterwards UnitsPerPixel and the tile size are recomputed, the level is clamped to
		// the new minimum, the centre is kept inside the extent, and both managers are told the
		// new resolution.
		if(currentResolution != resolutionType){
			currentResolution	= resolutionType;
			
			if (!isInitialized) {
				switch (currentResolution) {
				case KMap.NORMAL_SMALL_FONT:
					unitPerPixelMultiplier	= 1f;
					mapSizeMultiplire		= 1;
					break;
				case KMap.NORMAL_BIC_FONT:
					unitPerPixelMultiplier	= 0.5f;
					mapSizeMultiplire		= 2;
					break;
				case KMap.HD_RESOLUTION:
					unitPerPixelMultiplier	= 0.5f;
					mapSizeMultiplire = 1;
					break;
				}
			} else {
				switch (currentResolution) {
				case KMap.NORMAL_SMALL_FONT:
					UnitsPerPixel			= currentBaseTileInfo.getUnitPerPixel(currentZoomlevel);
					mapSizeMultiplire		= 1;
					unitPerPixelMultiplier	= 1f;
					break;
				case KMap.NORMAL_BIC_FONT:
					UnitsPerPixel			= currentBaseTileInfo.getUnitPerPixel(currentZoomlevel) / 2;
					mapSizeMultiplire		= 2;
					unitPerPixelMultiplier	= 0.5f;
					break;
				case KMap.HD_RESOLUTION:
					UnitsPerPixel			= currentBaseTileInfo.getUnitPerPixel(currentZoomlevel) / 2;
					mapSizeMultiplire		= 1;
					unitPerPixelMultiplier	= 0.5f;
					break;
				}
				
				// For example, a 256 px resource tile becomes 512 px under NORMAL_BIC_FONT and
				// stays 256 in HD, which halves units per pixel instead.
				resizedMapSize = this.mapsize * mapSizeMultiplire;
				
				// At an unchanged level setZoomLevel only refreshes; at a newly clamped level it
				// recomputes UnitsPerPixel the same way.
				setZoomLevel(checkZoomLevel(currentZoomlevel));
				mapBoundCheck();
				
				downloadManager.cancel();
				mapManagerBase.setMapResolution(currentResolution);
				downloadManager.setMapResolution(currentResolution);
				
				double max_X = (maxMapBoundary.getRight() - maxMapBoundary.getLeft()) / (mapsize * mapSizeMultiplire) / UnitsPerPixel;
				double max_Y = (maxMapBoundary.getTop() - maxMapBoundary.getBottom()) / (mapsize * mapSizeMultiplire)	/ UnitsPerPixel;
				maxMapTileIndex = new Pixel(max_X, max_Y);
				
				refreshSize();
			}
		}
	}
	
	/**
	 * 현재 지도의 해상도 반환
	 * @return 지도해상도
	 */
	public int getMapResolution() {
		return currentResolution;
	}
	
	/**
	 * 위성으로 변경<br>
	 */
	public void setSatellite(boolean on) {
		// Turning satellite on when it is already shown, or off when the road map is shown, does
		// nothing; turning it off from hybrid switches to the road map.
		if ((on && currentMapType == SATELLITE_MAP) || 
			(!on && currentMapType == ROAD_MAP)) {
			return;
		}
		
		if (on) {
			this.currentMapType = SATELLITE_MAP;
		} else {
			this.currentMapType = ROAD_MAP;
		}
		
		// Before initialization only the type is stored, and setInitializeValues picks the
		// matching tile info.
		if (isInitialized && downloadManager != null) {
			downloadManager.cancel();
			downloadManager.levelChange(currentZoomlevel);
			mapManagerBase.setMapType(this.currentMapType);

			if (on) {
				if (tileInfoSatelliteMap == null) {
					return;
				}
				currentBaseTileInfo = tileInfoSatelliteMap;
			} else {
				if (tileInfoRoadMap == null) {
					return;
				}
				currentBaseTileInfo = tileInfoRoadMap;
			}

			mapManagerBase.clearBaseMap();
			
			downloadManager.setMapType(this.currentMapType);
			// Reapplying the level rebuilds the grid with the new tile info's scale.
			setZoomLevel(checkZoomLevel(currentZoomlevel));
		}
	}
	
	/**
	 * @return 위성 지도 여부
	 */
	public boolean isSatellite() {
		// True for both satellite and hybrid types.
		return this.currentMapType != ROAD_MAP;
	}
	
	/**
	 * 하이브리드로 변경 <br>
	 */
	public void setHybrid(boolean on) {
		// Turning hybrid off always selects satellite, even when the road map was shown.
		if (on && this.currentMapType == HYBRID_MAP) {
			return;
		}
		
		if (on) {
			this.currentMapType = HYBRID_MAP;
		} else {
			this.currentMapType = SATELLITE_MAP;
		}
		
		if (isInitialized && downloadManager != null) {
			downloadManager.cancel();
			downloadManager.levelChange(currentZoomlevel);
			mapManagerBase.setMapType(this.currentMapType);

			if (on) {
				if (tileInfoHybridMap == null) {
					return;
				}
				currentBaseTileInfo = tileInfoHybridMap;
				mapManagerBase.clearBaseMap();
			} else {
				if (tileInfoSatelliteMap == null) {
					return;
				}
				currentBaseTileInfo = tileInfoSatelliteMap;
				mapManagerBase.clearBaseMap();
			}

			downloadManager.setMapType(this.currentMapType);
			setZoomLevel(checkZoomLevel(currentZoomlevel));
		}
	}
	
	/**
	 * @return 하이브리드 지도 여부
	 */
	public boolean isHybrid() {
		return this.currentMapType == HYBRID_MAP;
	}
	
	/**
	 * 실시간 교통 지도 여부 <br>
	 */
	public void setTraffic(boolean on) {
	}
	
	/**
	 * 실시간 교통 지도 여부 확인 
	 * @return true : 교통지도
	 */
	public boolean isTraffic() {
		return isTraffic;
	}
	
	/**
	 * 실시간 교통정보 지도 다시 그리기
	 */
	public void refreshTrafficMap() {
		// Drops only the extension tiles, so the next makeMapTiles requests them again while base
		// tiles stay cached.
		if (mapManagerBase != null && currentExtensionType == TRAFFIC_MAP) {
			mapManagerBase.clearExtensionMap();
			makeMapTiles();
			refreshMap();
		}
	}
	
	/**
	 * 전국동시지방선거 지도 여부 <br>
	 */
	public void setElection(boolean on) {
		if (isElection != on) {
			isElection = on;
			isExtensionMapUpper = false;
			
			// Before the MapManager exists only the request is recorded, and setInitializeValues
			// applies it later.
			if (mapManagerBase == null) {
				isExtensionMap = true;

				currentExtensionType = ELECTION_MAP;
			} else {
				// Tile info and the MapManager's extension type are set before the layer is
				// toggled, so the grid built in setExtensionLayer uses them.
				setTraffic(false);
				currentExtensionTileInfo = tileInfoElectionMap;
				mapManagerBase.setExtensionMapType(ELECTION_MAP);
				setExtensionLayer(ELECTION_MAP);
			}
		}
	}
	
	/**
	 * 전국동시지방선거 지도 여부<br>
	 * @return true : 선거지도
	 */
	public boolean isElection() {
		return this.isElection;
	}
	
	/**
	 * 보조지도 처리부<br>
	 * 
	 * @param type
	 */
	private void setExtensionLayer(int type) {
		if(downloadManager != null) {
			downloadManager.cancel();
		}
		
		// Toggles: the same type again switches the extension layer off, while a different type
		// replaces it; either way the cached extension tiles are dropped.
		if (isExtensionMap) {
			if (currentExtensionType == type) {
				currentExtensionType = -1;
				isExtensionMap = false;
			} else {
				currentExtensionType = type;
			}
			mapManagerBase.clearExtensionMap();
		} else {
			isExtensionMap = true;
			currentExtensionType = type;
		}
		makeMapTiles();
		if(isInitialized){
			refreshMap();
		}
	}
	
	/**
	 * 회전각도를 반환한다.
	 * 
	 * @return
	 */
	public float getAngle() {
		return this.angleController.getAngle();
	}
	
	/**
	 * 회전각를 설정한다.
	 * 
	 * @param angle
	 */
	public void setAngle(float angle) {
		// Rotation changes are ignored during a drag, and the redraw is skipped during other
		// motion, which redraws on its own.
		if(!isDrag){
			this.angleController.setAngle(angle);
			
			if(!isMoving && !isFling && !isDrag && !isZoomAnimation && !isMultiTouch && !isDrawing){
				refreshMap();
			}
		}
	}
	
	/**
	 * 오버레이 리스트를 반환한다.
	 * @return 오버레이 레이어
	 */
	public List<Overlay> getOverlays() {
		// Returns the live list, so adding to it takes effect on the next draw.
		return this.overlays;
	}
	
	/**
	 * 지도상의 모든 오버레이를 삭제한다.
	 */
	public void removeAllOverlays(){
		// A new list replaces the old one, so a list obtained earlier from getOverlays no longer
		// affects the map.
		overlays = new ArrayList<Overlay>();
		
		if(measurableObjectLayer != null){
			measurableObjectLayer.removeAll();
		}
		
		refreshMap();
	}
	
	/**
	 * 지도상의 두 좌표의 실제 거리를 반환한다.<br>
	 * @param pixel_1
	 * @param pixel_2
	 * @return
	 */
	public double getDistance(Pixel pixel_1, Pixel pixel_2) {
		if (pixel_1 == null || pixel_2 == null) {
			return -1;
		}
		
		// Pixel distance times UnitsPerPixel; e.g. (0, 0) to (3, 4) at 8 units per pixel gives 40.
		// Null input returns -1.
		return Math.sqrt(
				Math.pow(pixel_2.getX().doubleValue() - pixel_1.getX().doubleValue(), 2)
				+ Math.pow(pixel_2.getY().doubleValue() - pixel_1.getY().doubleValue(), 2)
				) * UnitsPerPixel;
	}
	
	/**
	 * 지도 내부의 좌표들로 구성된면적을 계산
	 * @param pathCoorList
	 * @return
	 */
	public double getSize(ArrayList<Coord> pathCoorList) {
		// Fewer than three points enclose no area, and -1 is returned.
		if (pathCoorList == null || pathCoorList.size() < 3) {
			return -1;
		}

		double returnValue = .0;

		// The first point is repeated at the end to close the ring, and the trapezoid sum gives
		// twice the signed area. For example, the square (0,0), (10,0), (10,10), (0,10) sums to
		// -200, which gives 100.
		Coord[] coordArray = new Coord[pathCoorList.size() + 1];

		for (int i = 0; i < pathCoorList.size(); i++) {
			coordArray[i] = pathCoorList.get(i);
		}
		
		coordArray[pathCoorList.size()] = pathCoorList.get(0);
		
		returnValue = 0.0;
		for (int i = 0; i < coordArray.length - 1; i++) {
			returnValue += (coordArray[i + 1].getX() - coordArray[i].getX()) * (coordArray[i + 1].getY() + coordArray[i].getY());
		}
		
		returnValue = Math.abs(returnValue / 2);
		
		return returnValue;
	}
	
	/**
	 * 거리 계산시 초기화를 하기 위한 것 
	 */
	public void setDistanceUIMode(boolean isMeasuring) {
		// Switching the mode on or off discards any unfinished measurement. Turning it off also
		// removes finished distance measurements, walking backwards so removals do not skip
		// entries, while area ones stay.
		this.measureType = MeasurableObject.MEASURE_TYPE_DISTANCE;
		this.isMeasuring = isMeasuring;

		if (measurableObjectLayer == null) {
			measurableObjectLayer = new MeasurableObjectLayer();
		}
		
		if (!isMeasuring) {
			for (int i = measurableObjectLayer.list.size() - 1; i >= 0; i--) {
				MeasurableObject obj = measurableObjectLayer.getObject(i);
				
				if (obj.measureType == MeasurableObject.MEASURE_TYPE_DISTANCE) {
					measurableObjectLayer.list.remove(obj);
				}
			}
		}
		this.measurableObject	= null;
		
		refreshMap();
	}
	
	/**
	 * 면적 계산시 초기화를 하기 위한 것
	 */
	public void setSizeUIMode(boolean isMeasuring) {
		// Same as setDistanceUIMode, for area measurements.
		this.measureType = MeasurableObject.MEASURE_TYPE_AREA;
		this.isMeasuring = isMeasuring;
		
		if(measurableObjectLayer == null){
			measurableObjectLayer = new MeasurableObjectLayer();
		}
		
		if(!isMeasuring){
			for (int i = measurableObjectLayer.list.size() - 1; i >= 0; i--) {
				MeasurableObject obj = measurableObjectLayer.getObject(i);
				
				if (obj.measureType == MeasurableObject.MEASURE_TYPE_AREA) {
					measurableObjectLayer.list.remove(obj);
				}
			}
		}
		
		this.measurableObject	= null;
		
		refreshMap();
	}

	/**
	 * 사용자 절대좌표 추적을 지시한다.
	 */
	public void showUserLocation(Drawable base_icon, Drawable direction_icon) {
		// An existing tracker is cleared first, so its listeners do not keep running next to the
		// new one.
		if(this.userLocation != null) {
			this.userLocation.clearData();
			this.userLocation = null;
		}
		
		this.userLocation = new UserLocation(base_icon, direction_icon, mContext);
		
		refreshMap();
	}
	
	/**
	 * 저장된 사용자 좌표를 리턴한다.
	 */
	public Coord getUserLocation() {
		return this.userLocation != null ? this.userLocation.getLocation() : null;
	}
	
	/**
	 * 사용자 절대좌표 추적을 종료한다.
	 */
	public void stopUserLocation() {
		this.userLocation.clearData();
		this.userLocation = null;
		refreshMap();
	}
	
	/**
	 * 사용자 절대좌표 위치 표시 변경
	 * @param locaionType 사용자 위치 표시 타입
	 */
	public void setUserLocation(UserLocationType locaionType) {
		if(this.userLocation != null){
			this.userLocation.setLocationType(locaionType);
		}
	}
	
	/**
	 * 사용자 위치 표시 타입 획득
	 * @return
	 */
	public UserLocationType getUserLocationType() {
		return this.userLocation == null ? null : this.userLocation.getLocationType();
	}
	
	/**
	 * 사용자 위치 표시 상태 Return
	 * @return
	 */
	public boolean isUserLocationEnabled(){
		return (this.userLocation == null ? false : true);
	}
	
	/**
	 * 사용자 위치의 중심 아이콘 이미지를 설정해준다.
	 * @param baseIcon
	 */
	public void setUserLocationBaseIcon(Drawable baseIcon){
		if(userLocation != null) {
			this.userLocation.setBaseIcon(baseIcon);
			refreshMap();
		}
	}
	
	/**
	 * 사용자 위치의 방향 정보를 나타내는 아이콘 이미지를 설정해 준다.
	 * @param directionIcon
	 */
	public void setUserLocationDirectionIcon(Drawable directionIcon){
		if(userLocation != null) {
			this.userLocation.setDirectionIcon(directionIcon);
			refreshMap();
		}
	}
	
	/**
	 * Pixel, Coord변환을 위한 Projection 객체 반환.
	 * @return
	 */
	public Projection getProjection() {
		return this.projection;
	}
	
	/**
	 * 지도 관련 이벤트 수신자를 지정한다.
	 * @param listener
	 */
	public void dispatchMapEvent(MapEventListener listener){
		this.mapEventListener = listener;
	}	
	
	/**
	 * 사용자 선택에 따라 SDCARD or INTERNAL에 데이터를 저장하게 한다.
	 * (true:외부, false:내부)
	 * @requires ENVIRONMENT_SETTING Mapview Modification
	 * @param isSDCardCache
	 */
	public void setCacheLocation(boolean isSDCardCache){
		// Free space on the chosen storage is checked before both flags are passed on; if no
		// MapManager exists yet, they are used when setInitializeValues creates it.
		this.isSDCardCache	= isSDCardCache;
		
		checkMemorySize();
		
		if(mapManagerBase != null) {
			mapManagerBase.setSaveExternalStorage(this.isSDCardCache);
			mapManagerBase.setLocalCaching(this.isLocalCache);
		}
	}
	
	/**
	 * 캐시된 지도를 삭제한다.
	 * 
	 * @param mapType 지도 타입 (0: ROAD_MAP, 1: SATELLITE_MAP, 2: HYBRID_MAP)
	 */
	public void clearCache(int mapType){
		// With a MapManager the clear runs at once.
		if (mapManagerBase != null) {
			mapManagerBase.clearLocalData(mapType);	
		} else {
			switch(mapType) {
				case ROAD_MAP:
					// Before the MapManager exists the request is only recorded as a bit;
					// setInitializeValues replays it through checkSumClear. Asking twice for the
					// same type sets the same bit again.
					this.cacheClearType |= 1;
					break;
				case SATELLITE_MAP:
					this.cacheClearType |= 1 << 1;
					break;
				case HYBRID_MAP:
					this.cacheClearType |= 1 << 2;
					break;
			}
		}
	}
	
	/**
	 * 모든 지도의 캐시를 삭제한다.
	 */
	public void clearAllCache(){
		if (mapManagerBase != null) {
			mapManagerBase.clearLocalDataAll();
		} else {
			// 7 sets all three bits, so checkSumClear later clears hybrid, satellite and road.
			this.cacheClearType	= 7;
		}
	}
}
