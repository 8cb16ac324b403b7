package beldatro.android.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import beldatro.android.map.Bounds;
import beldatro.android.map.Coord;
import beldatro.android.map.KMap;
import beldatro.android.map.Pixel;

/**
 * 이미지(Image)를 표시하는 클래스 이다.
 *           이미지 객체는  Icon 변경 , 좌표 변경 등의 기능이 있다 <br>
 */
public class Image extends Overlay {

	/** 
	 *  이미지를 표시할 좌표 <br>
	 */
	private Coord coord;

	/** 
	 *  표시할 이미지 Drawable <br>
	 */
	private Drawable iconDrawable;

	/** 
	 *  표시할 이미지 비트맵 <br>
	 */
	private Bitmap iconBitmap;

	/** 
	 *  표시할 이미지 명칭  <br>
	 */
	private String title;

	/** 
	 *  표시할 이미지 투명도 <br>
	 */
	private int opacity = 255;

	/** 
	 *  Display Pixel <br>
	 */
	private int iconWidthHalf, iconHeight;

	/** 
	 *  이미지 Display Bounds <br>
	 */
	private Bounds imageBounds = new Bounds(0, 0, 0, 0);

	/** 
	 *  이미지 Display 좌표 offset 값 (default = 0) <br>
	 */
	private Pixel iconOffset = new Pixel(0, 0);

	/** 
	 *  Paint 객체  <br>
	 */
	private Paint paint;

	/**
	 * Create Image <br>
	 * 
	 * @param coord
	 *            이미지를 표시할 좌표 <br>
	 * @param imageIcon
	 *            표시할 이미지 아이콘 <br>
	 */
	public Image(Coord coord, Drawable imageIcon) {

		// Both arguments are checked before any state is set, so a failed construction leaves no
		// half-built overlay.
		if (imageIcon == null) {
			throw new NullPointerException("Image Icon is null");
		}
		if (coord == null) {
			throw new NullPointerException("Image Coord is null");
		}

		// The coordinate is copied, so later changes to the caller's Coord do not move this image;
		// setPoint updates this copy in place.
		this.coord = new Coord(coord.getX(), coord.getY());

		this.iconDrawable = imageIcon;

		int width = imageIcon.getIntrinsicWidth(); //Drawable Width
		int height = imageIcon.getIntrinsicHeight(); //Drawable Height

		// Image Bitmap 생성
		iconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// Paint Canvas 생성 
		Canvas temporaryCanvas = new Canvas(iconBitmap); // Bottom Canvas
		// The drawable is rendered once into an ARGB_8888 bitmap at its intrinsic size; draw()
		// blits that bitmap and never redraws the drawable. A drawable with no intrinsic size (-1)
		// makes createBitmap throw.
		imageIcon.setBounds(0, 0, width, height); // Canvas에 Icon 영역 맞춤
		imageIcon.draw(temporaryCanvas); // Image Bitmap 생성

		// Half width is rounded down, so an odd width loses one pixel: a 25 px icon gives 12, and
		// the hit box spans 24 px.
		iconWidthHalf = width / 2;
		iconHeight = height;

		paint = new Paint(Paint.DITHER_FLAG);

		paint.setAlpha(opacity); // Overlay Transparency Setting

		currentOverlayType = OVERLAY_TYPE_IMAGE; // 이미지 Overlay 타입

	}

	/**
	 *    Overlay에 이미지를 그린다 <br>
	 * 
	 * @param mapLayout	 - 맵 레이아웃 <br>
	 * @param canvas -	 Bitmap Canvas 객체 <br>
	 */
	@Override
	public void draw(Canvas canvas, KMap mapLayout) {
		// 모든 Overlay가 보이는 모드가 아닐때는 그리지 않는다
		if (isVisible) {
			//현재 화면에 보이는 이미지면 표시한다
			Pixel toPixel = mapLayout.getProjection().toPixel(this.coord);

			int x = toPixel.getX().intValue(); // x 픽셀 좌표
			int y = toPixel.getY().intValue(); // y 픽셀 좌표

			// Only the anchor point is tested, so an icon whose anchor lies just off screen is
			// skipped even if part of it would show; its bounds then match no touch.
			if (x >= 0 && x <= canvas.getWidth() && y >= 0 && y <= canvas.getHeight()) {

				x += iconOffset.getX().intValue(); // x 픽셀 좌표에 offset을 더해준다
				y += iconOffset.getY().intValue(); // y 픽셀 좌표에 offset을 더해준다

				// The anchor is the bottom centre of the icon: for a 24x32 icon at (100, 200),
				// bounds are left 88, top 168, right 112, bottom 200.
				imageBounds.left = x - iconWidthHalf;
				imageBounds.top = y - iconHeight;
				imageBounds.right = x + iconWidthHalf;
				imageBounds.bottom = y;

				// Bitmap is drawn at its own size from the top-left corner; bounds width only
				// affects hit testing.
				canvas.drawBitmap(iconBitmap, imageBounds.left,
						imageBounds.top, paint);

			} else {
				imageBounds.left = Float.NaN; // a NaN edge fails every comparison in isSelect
			}
		}
	}

	/**
	 *    이미지의 Bitmap 값을 얻는다 <br>
	 * 
	 * @return Bitmap -  Bitmap 객체 <br>
	 */
	public Bitmap getIcon() {
		return iconBitmap;
	}

	/**
	 *  이미지 아이콘을 Drawable로 설정 한다 <br>
	 * 
	 * @param imageIcon
	 *            이미지 아이콘 <br>
	 */
	public void setIcon(Drawable imageIcon) {
		// Unlike the constructor, a null icon is not checked here and throws on the first call.
		int width = imageIcon.getIntrinsicWidth(); // Drawable Width
		int height = imageIcon.getIntrinsicHeight(); // Drawable Height

		iconDrawable = imageIcon;

		// Image Bitmap 생성
		iconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// Paint Canvas 생성 
		Canvas temporaryCanvas = new Canvas(iconBitmap); // Bottom Canvas
		imageIcon.setBounds(0, 0, width, height); // Canvas에 Icon 영역 맞춤
		imageIcon.draw(temporaryCanvas); // Image Bitmap 생성

		iconWidthHalf = width / 2;
		iconHeight = height;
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

		if (iconDrawable == null) {
			return;
		}

		int width = iconSize.getX().intValue(); // Drawable Width
		int height = iconSize.getY().intValue(); // Drawable Height

		if (iconBitmap != null) {
			iconBitmap = null;
		}

		// The bitmap is re-rendered from the stored drawable at the new size, so scaling keeps the
		// drawable's own quality rather than stretching the old bitmap.
		iconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// Paint Canvas 생성 
		Canvas bitmapcanvas = new Canvas(iconBitmap); // Bottom Canvas
		iconDrawable.setBounds(0, 0, width, height); // Canvas에 Icon 영역 맞춤
		iconDrawable.draw(bitmapcanvas); // Image Bitmap 생성

		iconWidthHalf = width / 2;
		iconHeight = height;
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
	 * @param coord
	 *            좌표 값 <br>
	 */
	public void setPoint(Coord coord) {
		// The stored Coord is reused when present so that holders of getPoint() see the new
		// position.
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
	 * @param title
	 *            타이틀 명칭 <br>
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
	 * @param opacity
	 *            투명도 값 <br>
	 */
	public void setOpacity(int opacity) {
		this.opacity = opacity;
		// The alpha is applied to the shared paint at once, so the next draw uses it without a
		// rebuild.
		paint.setAlpha(opacity);

	}

	/**
	 *   Overlay의 Offset 값을 설정한다 <br>
	 * 
	 * @param pixel
	 *            이미지 Offset 값(픽셀 값) <br>
	 */
	public void setIconOffset(Pixel pixel) {
		if (pixel != null) {
			iconOffset.x = pixel.getX().intValue();
			iconOffset.y = pixel.getY().intValue();
		}
	}

	@Override
	public Overlay onTouchEvent(KMap mapLayout, float x, float y) {
		Image selectMarker = null;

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
		Image selectMarker = null;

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
		Image selectMarker = null;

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
	 * 현재 이미지 객체가 선택 범위내에 있는지 검사 한다
	 * 
	 * @param  mapLayout 맵 레이아웃 <br>
	 * @param  x         선택한 x좌표(pixel) <br>
	 * @param  y         선택한 y좌표(pixel) <br>
	 * @return boolean   현재 영역이면 true, 아니면 false를 반환한다 <br>
	 */
	private boolean isSelect(KMap mapLayout, float x, float y) {

		if (!isVisible) {
			return false;
		}

		// Hit testing uses bounds from the last draw and widens them by 10 px on each side; an
		// image never drawn keeps the zero bounds.
		if ((x > imageBounds.left - 10 && x < imageBounds.right + 10)
				&& (y > imageBounds.top - 10 && y < imageBounds.bottom + 10)) {
			return true;
		} else {
			return false;
		}
	}

}
