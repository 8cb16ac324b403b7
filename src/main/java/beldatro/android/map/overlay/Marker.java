package beldatro.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import beldatro.android.map.Bounds;
import beldatro.android.map.Coord;
import beldatro.android.map.KMap;
import beldatro.android.map.Pixel;

/**
 * 마커(Marker)을 Overlay 객체에 표시하는 클래스 이다.<br>
 *           마커 객체는  Icon 변경 , 좌표 변경 등의 기능이 있다 <br>
 */
public class Marker extends Overlay {
	/** 
	 *  마커를 표시할 좌표 <br>
	 */
	private Coord coord;

	/** 
	 *  표시할 마커 Drawable <br>
	 */
	private Drawable iconDrawable;

	/** 
	 *  표시할 마커 명칭  <br>
	 */
	private String title;

	/** 
	 *  표시할 마커 투명도 <br>
	 */
	private int opacity = 255;

	/** 
	 *  Display Pixel <br>
	 */
	private int iconWidthHalf, iconHeight;

	/** 
	 *  마커 Display Bounds <br>
	 */
	private Bounds markerBounds = new Bounds(0, 0, 0, 0);

	/** 
	 *  마커 Display 좌표 offset 값 (default = 0) <br>
	 */
	private Pixel iconOffset = new Pixel(0, 0);

	/**
	 * Create Marker <br>
	 * 
	 * @param coord
	 *            마커를 표시할 좌표 <br>
	 */
	public Marker(Coord coord) {
		initialize(coord, null);
	}

	/**
	 * Create Marker <br>
	 * 
	 * @param coord
	 *            마커를 표시할 좌표 <br>
	 * @param markerIcon
	 *            마커를 표시할 아이콘 <br>
	 */
	public Marker(Coord coord, Drawable markerIcon) {
		// With a null icon, draw() takes the map's default marker icon.
		initialize(coord, markerIcon);
	}

	/**
	 * 마커 개체를 초기화한다<br>
	 * 
	 * @param coord
	 *            마커를 표시할 좌표 <br>
	 * @param markerIcon
	 *            마커를 표시할 아이콘 <br>
	 */
	private void initialize(Coord coord, Drawable markerIcon) {
		this.coord = new Coord(coord.getX(), coord.getY());

		iconDrawable = markerIcon;
		if (markerIcon != null) {
			iconWidthHalf = iconDrawable.getIntrinsicWidth() / 2;
			iconHeight = iconDrawable.getIntrinsicHeight();
		}

		currentOverlayType = OVERLAY_TYPE_MARKER; // 마커 타입

	}

	/**
	 *    Overlay에 마커를 그린다 <br>
	 * 
	 * @param mapLayout	 - 맵 레이아웃 <br>
	 * @param canvas -	 Bitmap Canvas 객체 <br>
	 */
	@Override
	public void draw(Canvas canvas, KMap mapLayout) {
		// 모든 Overlay가 보이는 모드가 아닐때는 그리지 않는다
		if (isVisible) {
			// 아이콘이 없으면 기본 마커 아이콘을 사용한다
			if (iconDrawable == null) {
				// A marker without an icon takes the map's shared default icon on its first
				// visible draw and keeps it.
				iconDrawable = mapLayout.commonUtils.MARKER_ICON;
				iconWidthHalf = iconDrawable.getIntrinsicWidth() / 2;
				iconHeight = iconDrawable.getIntrinsicHeight();
				
				if (iconDrawable == null) {
					return;
				}
			}

			//현재 화면에 보이는 마커일 경우
			Pixel toPixel = mapLayout.getProjection().toPixel(this.coord);
			int x = toPixel.getX().intValue();
			int y = toPixel.getY().intValue();

			x += iconOffset.getX().intValue(); // x 픽셀 좌표에 offset을 더해준다
			y += iconOffset.getY().intValue(); // y 픽셀 좌표에 offset을 더해준다

			markerBounds.left = x - iconWidthHalf;
			markerBounds.top = y - iconHeight;
			markerBounds.right = x + iconWidthHalf;
			markerBounds.bottom = y;

			// Drawing is skipped only when the whole icon rectangle is off the canvas, so partly
			// visible markers still draw.
			if (markerBounds.right < 0 || markerBounds.left > canvas.getWidth()
					|| markerBounds.bottom < 0
					|| markerBounds.top > canvas.getHeight()) {
				return; //화면밖은 그리지 않는다
			}

			iconDrawable.setBounds((int) markerBounds.getLeft(),
					(int) markerBounds.getTop(), (int) markerBounds.getRight(),
					(int) markerBounds.getBottom());
			// The alpha is set on the drawable each draw; a drawable shared between markers takes
			// on the last opacity set.
			iconDrawable.setAlpha(opacity);
			iconDrawable.draw(canvas);
		}
	}

	/**
	 *    마커의 아이콘을(Drawable) 얻는다 <br>
	 * 
	 * @return Drawable	 - Drawable 객체 <br>
	 */
	public Drawable getIcon() {
		return iconDrawable;
	}

	/**
	 *  마커의 아이콘을 설정 한다 <br>
	 * 
	 * @param markerIcon 마커 아이콘 <br>
	 */
	public void setIcon(Drawable markerIcon) {
		if (markerIcon != null) {

			if (iconDrawable != null) {
				// The old drawable's callback is detached so it no longer refers back to any view.
				iconDrawable.setCallback(null);
			}

			iconDrawable = null;
			iconDrawable = markerIcon;

			iconWidthHalf = iconDrawable.getIntrinsicWidth() / 2;
			iconHeight = iconDrawable.getIntrinsicHeight();
		}
	}

	/**
	 *   Overlay 아이콘의 크기를 얻는다(픽셀) <br>
	 * 
	 * @return Icon Size	 - Icon의 width, height 크기 <br>
	 */
	public Pixel getIconSize() {
		return new Pixel(iconWidthHalf * 2, iconHeight);
	}

	/**
	 *  Overlay 아이콘의 크기 설정한다(픽셀) <br>
	 * 
	 * @param iconSize Icon Size 
	 * 
	 */
	public void setIconSize(Pixel iconSize) {
		if (iconSize != null) {
			// Only the drawn and hit size changes; the drawable is scaled at draw time through
			// setBounds. Odd widths round down: 25 gives 24.
			iconWidthHalf = iconSize.getX().intValue() / 2;
			iconHeight = iconSize.getY().intValue();
		}
	}

	/**
	 *   Overlay를 표시하는 좌표 값을 얻는다 <br>
	 * 
	 * @return Coord	 - 좌표 값 <br>
	 */
	public Coord getPoint() {
		return coord;
	}

	/**
	 *   Overlay의 좌표 값을 설정한다 <br>
	 * 
	 * @param coord	 - 좌표 값 <br>
	 */
	public void setPoint(Coord coord) {

		if (this.coord == null) {
			this.coord = new Coord(coord.getX(), coord.getY());
		} else {
			this.coord.setCoord(coord.getX(), coord.getY());
		}
	}

	/**
	 *   Overlay의 타이틀을 얻는다 <br>
	 * 
	 * @return String	 - 타이틀 명칭 <br>
	 */
	public String getTitle() {
		return title;
	}

	/**
	 *    Overlay의 타이틀을 설정한다 <br>
	 * 
	 * @param title	 - 타이틀 명칭 <br>
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 *   Overlay의 투명도 값을 얻는다(0 ~ 255) <br>
	 * 
	 * @return int	 - 투명도 값 <br>
	 */
	public int getOpacity() {
		return opacity;
	}

	/**
	 *   Overlay의 투명도를 설정한다(0 ~ 255) <br>
	 * 
	 * @param opacity	 - 투명도 값 <br>
	 */
	public void setOpacity(int opacity) {
		this.opacity = opacity;

	}

	/**
	 *   Overlay의 Offset 값을 설정한다 <br>
	 * 
	 * @param pixel	 - 마커 Offset 값(픽셀 값) <br>
	 */
	public void setIconOffset(Pixel pixel) {
		if (pixel != null) {
			iconOffset.x = pixel.getX().intValue();
			iconOffset.y = pixel.getY().intValue();
		}
	}

	@Override
	public Overlay onTouchEvent(KMap mapLayout, float x, float y) {
		Marker selectMarker = null;

		isFocus = isSelect(mapLayout, x, y); // 선택 영역인지 검사한다
		if (isFocus) {
			selectMarker = this;
			//Overlay Event Listener로 이벤트 통보
			if (listener != null) {
				listener.onTouch(this, x, y);
			}
		}

		return selectMarker;
	}

	@Override
	public Overlay onDoubleTouchEvent(KMap mapLayout, float x, float y) {
		Marker selectMarker = null;

		isFocus = isSelect(mapLayout, x, y); // 선택 영역인지 검사한다
		if (isFocus) {
			selectMarker = this;
			//Overlay Event Listener로 이벤트 통보
			if (listener != null) {
				listener.onDoubleTouch(this, x, y);
			}
		}

		return selectMarker;
	}

	@Override
	public Overlay onLongTouchEvent(KMap mapLayout, float x, float y) {
		Marker selectMarker = null;

		isFocus = isSelect(mapLayout, x, y); // 선택 영역인지 검사한다
		if (isFocus) {
			selectMarker = this;
			//Overlay Event Listener로 이벤트 통보
			if (listener != null) {
				listener.onLongTouch(this, x, y);
			}
		}

		return selectMarker;
	}

	/**
	 * 현재 마커 객체가 선택 범위내에 있는지 검사 한다
	 * 
	 * @param mapLayout 맵 레이아웃<br>
	 * @param x 선택한 x좌표(pixel) <br>
	 * @param y 선택한 y좌표(pixel) <br>
	 */
	private boolean isSelect(KMap mapLayout, float x, float y) {
		if (!isVisible) {
			return false;
		}

		// The hit box is the last drawn bounds plus a 10 px margin on each side.
		if ((x > markerBounds.left - 10 && x < markerBounds.right + 10)
				&& (y > markerBounds.top - 10 && y < markerBounds.bottom + 10)) {
			return true;
		} else {
			return false;
		}
	}

}
