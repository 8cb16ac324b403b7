package beldatro.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import beldatro.android.map.Bounds;
import beldatro.android.map.Coord;
import beldatro.android.map.KMap;
import beldatro.android.map.Pixel;

/**
 * 라벨(Label)을 표시하는 클래스 이다.
 *           라벨 객체는  폰트 변경 등의 기능이 있다 <br>
 */
public class Label extends Overlay {

	/** 
	 *  라벨 명칭 <br>
	 */
	protected String title;

	/** 
	 *  라벨을 표시 할 좌표 <br>
	 */
	protected Coord coord;

	/** 
	 *  라벨 폰트 Color 색상 값 <br>
	 */
	protected int textColor = Color.DKGRAY;

	/** 
	 *  라벨 폰트 Size <br>
	 */
	protected int textSize = 20;

	/** 
	 *  라벨 폰트 Display 너비 pixel값 <br>
	 */
	private int measuredTextWidth = 0;

	/** 
	 *  라벨 Display Bounds <br>
	 */
	protected Bounds labelScreenBounds = new Bounds(0, 0, 0, 0);

	/** 
	 *  라벨 Display 좌표 <br>
	 */
	protected Bounds labelCoordBounds;

	/** 
	 *  라벨 Display 좌표 offset 값 (default = 0) <br>
	 */
	protected Pixel labelOffset = new Pixel(0, 0);

	/** 
	 *  라벨 Display Point <br>
	 */
	protected Pixel toPixelPoint;

	/** 
	 *  현재 Canvas의 Zoom Level 값 <br>
	 */
	private int currentZoomLevel = 0;

	/** 
	 *  Paint 객체  <br>
	 */
	private Paint paint;

	/**
	 * Create Label <br>
	 * 
	 * @param title
	 *            타이틀 명칭 <br>
	 * @param coord
	 *            라벨을 표시할 좌표 <br>
	 */
	public Label(String title, Coord coord) {
		initialize(title, coord, textSize, textColor);
	}

	/**
	 * Create Label <br>
	 * 
	 * @param title
	 *            타이틀 명칭 <br>
	 * @param coord
	 *            라벨을 표시할 좌표 <br>
	 * @param textSize
	 *            라벨 표시할 폰트 Size <br>
	 * @param textColor
	 *            라벨 표시할 폰트 Color 색상 값 <br>
	 */
	public Label(String title, Coord coord, int textSize, int textColor) {
		initialize(title, coord, textSize, textColor);
	}

	/**
	 * 라벨을 초기화 한다 <br>
	 * 
	 * @param title
	 *            타이틀 명칭 <br>
	 * @param coord
	 *            라벨을 표시할 좌표 <br>
	 * @param textSize
	 *            라벨 표시할 폰트 Size <br>
	 * @param textColor
	 *            라벨 표시할 폰트 Color 색상 값 <br>
	 */
	private void initialize(String title, Coord coord, int textSize, int textColor) {
		this.title = title;
		this.textSize = textSize;
		this.textColor = textColor;
		// The coordinate is copied so the caller's Coord can change without moving the label.
		this.coord = new Coord(coord.getX(), coord.getY());

		// Paint 생성 

		paint = new Paint(Paint.DITHER_FLAG);

		paint.setAntiAlias(true);

		paint.setColor(textColor);

		paint.setTextSize(textSize);

		// Text width is measured once here and reused by draw(); it is measured again only when
		// the text size changes.
		measuredTextWidth = Math.round(paint.measureText(this.title)); // 텍스트 pixel Width를 구한다

		currentOverlayType = OVERLAY_TYPE_LABEL; // 라벨 타입
	}

	/**
	 *    Overlay에 라벨을 그린다 <br>
	 * 
	 * @param mapLayout	 - 맵 레이아웃 <br>
	 * @param canvas -	 Bitmap Canvas 객체 <br>
	 */
	@Override
	public void draw(Canvas canvas, KMap mapLayout) {

		// 모든 Overlay가 보이는 모드가 아닐때는 그리지 않는다
		if (isVisible) {

			// On the first draw no coordinate bounds exist yet, so the label is always drawn once
			// to learn its screen bounds.
			if (labelCoordBounds != null) {
				Bounds mapBounds = mapLayout.getMapBounds(); // 현재 맵 범위를 구한다

				//현재 화면에서 보이는 라벨일 경우만 표시한다
				if (!mapBounds.isIntersect(labelCoordBounds)
						&& !mapBounds.isContain(labelCoordBounds)) {
					return; // 그려지지 않도록 한다.
				}
			}

			// 현재 화면에 보이는 라벨일 경우
			toPixelPoint = mapLayout.getProjection().toPixel(coord);

			int x = toPixelPoint.getX().intValue() + labelOffset.getX().intValue(); // x 픽셀 좌표에 offset을 더해준다
			int y = toPixelPoint.getY().intValue() + labelOffset.getY().intValue(); // y 픽셀 좌표에 offset을 더해준다

			// Text is centred on x with its baseline at y: a 60 px wide label at x 100 starts at
			// 70.
			canvas.drawText(title, x - measuredTextWidth / 2, y, paint);

			// Labels's Bounds Setting
			// 라벨 타이틀 길이를 고려해서 Bounds 설정 (좌우 9픽셀 여백)
			labelScreenBounds.left = x - (measuredTextWidth / 2 + 9);
			// Height is taken as the text size, which roughly covers the text above the baseline
			// only.
			labelScreenBounds.top = y - textSize;
			labelScreenBounds.right = x + (measuredTextWidth / 2 + 9);
			labelScreenBounds.bottom = y;

			// The screen bounds just drawn are turned into map coordinates only when the zoom
			// changes, for a cheap visibility test at that zoom. Pixel top maps to the larger y,
			// so top and bottom are swapped into the Bounds.
			if (currentZoomLevel != mapLayout.getZoomLevel()) {
				currentZoomLevel = mapLayout.getZoomLevel();
				Coord leftTop = mapLayout.getProjection().toCoord(
						new Pixel(labelScreenBounds.left, labelScreenBounds.top));
				Coord rightBottom = mapLayout.getProjection().toCoord(
						new Pixel(labelScreenBounds.right, labelScreenBounds.bottom));

				this.labelCoordBounds = new Bounds(leftTop.getX(), rightBottom.getY(),
						rightBottom.getX(), leftTop.getY());
			}
		}
	}

	/**
	 * 라벨 명을 얻는다 <br>
	 * 
	 * @return title 라벨 명 <br>
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 라벨 폰트 색상을 설정한다 <br>
	 * 
	 * @param textColor
	 *            라벨을 표시할 폰트 color 색상 값 <br>
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		paint.setColor(textColor);
	}

	/**
	 * 라벨 폰트 크기를 설정한다 <br>
	 * 
	 * @param textSize
	 *            라벨을 표시할 폰트 size <br>
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		paint.setTextSize(textSize);

		measuredTextWidth = Math.round(paint.measureText(this.title));

		if (labelCoordBounds != null) {
			// Clearing the cached coordinate bounds makes the next draw skip the visibility test
			// and draw the label in its new size.
			labelCoordBounds = null;
		}
	}

	/**
	 * Label을 표시하는 좌표 값을 얻는다 <br>
	 * 
	 * @return coord 좌표 값 <br>
	 */
	public Coord getPoint() {
		return coord;
	}

	/**
	 * 라벨의 Offset 값을 설정한다 <br>
	 * 
	 * @param pixel
	 *            라벨 Offset 값(픽셀 값) <br>
	 */
	public void setLabelOffset(Pixel pixel) {
		if (pixel != null) {
			labelOffset.x = pixel.getX().intValue();
			labelOffset.y = pixel.getY().intValue();
		}
	}


	@Override
	public Overlay onTouchEvent(KMap mapLayout, float x, float y) {
		Label selectLabel = null;

		isFocus = isSelect(mapLayout, x, y); // 선택 영역인지 검사한다
		if (isFocus) {
			selectLabel = this;
			
			//Overlay Event Listener로 이벤트 통보
			if (listener != null) {
				listener.onTouch(selectLabel, x, y);
			}
		}

		return selectLabel;
	}

	@Override
	public Overlay onDoubleTouchEvent(KMap mapLayout, float x, float y) {
		Label selectLabel = null;

		isFocus = isSelect(mapLayout, x, y); // 선택 영역인지 검사한다
		if (isFocus) {
			selectLabel = this;
			
			//Overlay Event Listener로 이벤트 통보
			if (listener != null) {
				listener.onDoubleTouch(selectLabel, x, y);
			}
		}

		return selectLabel;
	}

	@Override
	public Overlay onLongTouchEvent(KMap mapLayout, float x, float y) {
		Label selectLabel = null;

		isFocus = isSelect(mapLayout, x, y); // 선택 영역인지 검사한다
		if (isFocus) {
			selectLabel = this;
			
			//Overlay Event Listener로 이벤트 통보
			if (listener != null) {
				listener.onLongTouch(selectLabel, x, y);
			}
		}

		return selectLabel;
	}

	/**
	 * 현재 라벨 객체가 선택 범위내에 있는지 검사 한다
	 * 
	 * @param x
	 *            선택한 x좌표(pixel) <br>
	 * @param y
	 *            선택한 y좌표(pixel) <br>
	 * @return isFocus 선택하면 true, 아니면 false를 반환한다 <br>
	 */
	private boolean isSelect(KMap mapLayout, float x, float y) {

		if (!isVisible) {
			return false;
		}

		// Hits use a 5 px margin beyond the 9 px horizontal padding already in the bounds.
		if ((x > labelScreenBounds.left - 5 && x < labelScreenBounds.right + 5)
				&& (y > labelScreenBounds.top - 5 && y < labelScreenBounds.bottom + 5)) {
			return true;
		} else {
			return false;
		}
	}
}
