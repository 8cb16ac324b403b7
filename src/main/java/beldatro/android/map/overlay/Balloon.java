/*
 * Draws a text label on a background drawable above a map coordinate. It remembers the drawn
 * screen rectangle for touch hit-testing. On its first visible draw, it animates the map so a
 * balloon that spills past the left, right or top edge comes into view.
 */
package beldatro.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import beldatro.android.map.Bounds;
import beldatro.android.map.Coord;
import beldatro.android.map.KMap;
import beldatro.android.map.Pixel;

/**
 * Balloon Text Class
 */
public class Balloon extends Overlay {

	protected String title;
	protected Coord coord;
	/**
	 * iconOffset is added to the projected position before the balloon is laid out.
	 */
	protected Pixel iconOffset;
	protected Pixel toPixelPoint;
	protected Bounds balloonBounds;
	protected Drawable balloonIcon;
	protected Paint paint;

	protected int fontSize;
	protected int textColor;

	/**
	 * Set to 1.1 times the measured text width, so the background is slightly wider than the text.
	 */
	private float balloonBackgroundSize;
	private int measuredTextWidth;

	/**
	 * Becomes true after the first visible draw, so the auto-pan check runs only once.
	 */
	private boolean isMove;
	/**
	 * This value is subtracted when computing the balloon's vertical position, and larger values
	 * raise the balloon.
	 */
	protected int heightOff;

	/**
	 * Constructs a Balloon Overlay with the given Title and Coord
	 * 
	 */

	public Balloon(String title, Coord location) {
		fontSize = 18;
		textColor = Color.WHITE;
		measuredTextWidth = 0;
		balloonIcon = null;
		isMove = false;
		heightOff = 0;

		initialize(title, location);
	}

	public Balloon(String title, Coord location, Drawable balloonIcon) {
		fontSize = 18;
		textColor = Color.WHITE;
		measuredTextWidth = 0;
		this.balloonIcon = null;
		isMove = false;
		heightOff = 0;

		// The icon is checked before initialize and assigned after it.
		if (balloonIcon == null) {
			throw new NullPointerException("Balloon Icon is null");
		}

		initialize(title, location);
		this.balloonIcon = balloonIcon;
	}

	private void initialize(String title, Coord location) {
		if (title == null) {
			throw new NullPointerException("Balloon Title is null");
		}

		if (location == null) {
			throw new NullPointerException("Balloon Coord is null");
		}

		this.title = title;
		// The location is copied into a new Coord, so later changes to the caller's Coord do not
		// move the balloon.
		this.coord = new Coord(location.getX(), location.getY());
		this.balloonBounds = new Bounds(0, 0, 0, 0);
		this.iconOffset = new Pixel(0, 0);

		this.paint = new Paint(Paint.DITHER_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setAntiAlias(true);
		paint.setTextSize(fontSize);
		paint.setColor(textColor);
		paint.setStrokeWidth(0);

		if (title != null) {
			this.measuredTextWidth = Math.round(paint.measureText(title));
		}

		this.balloonBackgroundSize = measuredTextWidth * 1.1f;

		// overlay type 0: balloon/POI
		this.currentOverlayType = OVERLAY_TYPE_BALLOON;
	}

	public void draw(Canvas canvas, KMap map) {
		// The projection runs on every draw, even when hidden, so toPixelPoint becomes non-null
		// after the first draw.
		toPixelPoint = map.getProjection().toPixel(coord);

		if (isVisible) {
			if (balloonIcon == null) {
				// The default icon is fetched on the first visible draw, and a fifth of its height
				// is taken off heightOff only at that point.
				balloonIcon = map.commonUtils.BALLOON_ICON;
				heightOff = heightOff - (balloonIcon.getIntrinsicHeight() / 5);

				if (balloonIcon == null) {
					return;
				}
			}

			int currentX = toPixelPoint.getX().intValue() + iconOffset.getX().intValue();
			int currentY = toPixelPoint.getY().intValue() + iconOffset.getY().intValue();


			// Example: with text width 100, fontSize 18, heightOff 0 and anchor (200, 300), the
			// background is 110, giving the rect left 136, top 252, right 264 and bottom 290.
			Rect balloonBound = new Rect((int) (currentX - (balloonBackgroundSize / 2 + 9)), currentY - ((2 * fontSize) + heightOff + 10 + 2), (int) (currentX + (balloonBackgroundSize / 2 + 9)), currentY - (heightOff + 10));
			balloonIcon.setBounds(balloonBound);
			balloonIcon.draw(canvas);

			// Continuing the example, the text starts at x 150 (200 minus 100/2, using integer
			// division) with its baseline at y 272.
			canvas.drawText(title, currentX - (measuredTextWidth / 2), currentY - (fontSize + heightOff + 10), paint);

			// The drawn rectangle is saved so isSelect can hit-test against the last draw.
			this.balloonBounds.left = balloonBound.left;
			this.balloonBounds.top = balloonBound.top;
			this.balloonBounds.right = balloonBound.right;
			this.balloonBounds.bottom = balloonBound.bottom;

			if (!isMove) {
				isMove = true;
				float moveToX = 0;
				float moveToY = 0;

				if (this.balloonBounds.left < 0) {
					moveToX = this.balloonBounds.left;
				}

				// If the balloon overflows both sides, the right-side overflow replaces the left
				// one.
				if (this.balloonBounds.right > map.getWidth()) {
					moveToX = this.balloonBounds.right - map.getWidth();
				}

				if (this.balloonBounds.top < 0) {
					// The extra 10 leaves a margin above the balloon after the pan.
					moveToY = this.balloonBounds.top - 10;

				}

				if (!(moveToX == 0 && moveToY == 0)) {
					// The screen centre is shifted by the overflow, for example 20 px left when
					// left is -20, and converted back to a map coordinate to animate to.
					Coord moveCoord = map.getProjection().toCoord(new Pixel(map.getWidth() / 2 + moveToX, map.getHeight() / 2 + moveToY));
					map.AnimateTo(moveCoord.getX(), moveCoord.getY());
				}
			}
		}
	}

	/**
	 * get Balloon Text
	 */
	public String getTitle() {
		return title;
	}

	public Coord getCoord() {
		return coord;
	}

	/**
	 * Set Object Text Color
	 * 
	 * @param textColor
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		paint.setColor(textColor);
	}

	/**
	 * Set Object Text Font Size
	 * 
	 * @param fontSize
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		paint.setTextSize(fontSize);
		// The text and its background are measured again in the new size.
		this.measuredTextWidth = Math.round(paint.measureText(title));
		this.balloonBackgroundSize = measuredTextWidth * 1.1f;
	}

	/**
	 * If an icon is already present, a fifth of its intrinsic height is subtracted right away.
	 * Otherwise the first draw does it.
	 */
	public void setHeightOff(int heightOff) {
		this.heightOff = heightOff;

		if (balloonIcon != null) {
			this.heightOff = this.heightOff - (balloonIcon.getIntrinsicHeight() / 5);
		}
	}

	public void setIconOffset(Pixel iconOffset) {
		if (iconOffset != null) {
			// The values are copied into the existing Pixel, so the caller's object is not kept.
			this.iconOffset.x = iconOffset.x;
			this.iconOffset.y = iconOffset.y;
		}
	}

	public Overlay onTouchEvent(KMap map, float touchPointX, float touchPointY) {
		// isFocus is overwritten on every touch, so a miss clears an earlier focus. The matched
		// overlay is returned, or null on a miss.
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
		// The test uses the rectangle saved by the last draw, so it returns false before the first
		// draw or while the balloon is hidden.
		if (toPixelPoint != null && isVisible) {
			Rect itemMBR = new Rect();
			itemMBR.set((int) balloonBounds.left, (int) balloonBounds.top, (int) balloonBounds.right, (int) balloonBounds.bottom);

			return itemMBR.contains((int) touchPointX, (int) touchPointY);
		}
		
		return false;
	}

}
