package beldatro.android.map.overlay;

import android.graphics.Canvas;

import beldatro.android.map.KMap;
import beldatro.android.map.Pixel;

/**
 * @class Overlay
 * @brief 오버레이 레이어블록 기본 클래스
 */
public abstract class Overlay {

	/**
	 * Type codes returned by getOverlayType; -1 means no type was set.
	 */
	public static final int OVERLAY_TYPE_BALLOON = 0;
	public static final int OVERLAY_TYPE_CIRCLE = 1;
	public static final int OVERLAY_TYPE_IMAGE = 2;
	public static final int OVERLAY_TYPE_IMAGE_LAYER = 3;
	public static final int OVERLAY_TYPE_LABEL = 4;
	public static final int OVERLAY_TYPE_LABEL_LAYER = 5;
	public static final int OVERLAY_TYPE_MARKER = 6;
	public static final int OVERLAY_TYPE_MARKER_LAYER = 7;
	public static final int OVERLAY_TYPE_POLYGON = 8;
	public static final int OVERLAY_TYPE_POLYLINE = 9;

	/**
	 * The kinds of touch a layer hands on to its items.
	 */
	protected static final int TOUCH = 0;
	protected static final int DOUBLE_TOUCH = 1;
	protected static final int LONG_TOUCH = 2;

	/**
	 * Hands a touch to an item as the kind the layer received, so the item's own listener hears
	 * that kind; returns what the item's handler returns.
	 */
	protected static Overlay touchItem(Overlay item, int touchKind, KMap map, float x, float y) {
		return touchKind == DOUBLE_TOUCH ? item.onDoubleTouchEvent(map, x, y)
				: touchKind == LONG_TOUCH ? item.onLongTouchEvent(map, x, y)
				: item.onTouchEvent(map, x, y);
	}

	protected int currentOverlayType = -1;

	/**
	 * 오버레이 블록의 visible정보 저장 변수
	 */
	protected boolean isVisible = true;
	/**
	 * Set by subclasses after each hit test and left false when a touch misses.
	 */
	protected boolean isFocus = false;
	/**
	 * Package-private so subclasses call it directly; only one listener is kept, and each call to
	 * dispatchOverlayEvent replaces it.
	 */
	OverlayEventListener listener;

	/**
	 * 최종 그려질 고정적인 offset을 위해 사용됨
	 * @return Overlay offset
	 * @deprecated 미구현 메소드
	 */
	@Deprecated
	public Pixel getOffet() {
		// Always null; callers must not rely on an offset.
		return null;
	}

	/**
	 * offset이 최종 그려질 offset을 위해 사용됨
	 * @param offet
	 * @deprecated 미구현 메소드
	 */
	@Deprecated
	public void setOffet(Pixel offet) {}

	/**
	 * 오버레이 레이어를 타입에 따라 그려준다.
	 * @param canvas 
 	 * @param map KMap
 	 */
	public abstract void draw(Canvas canvas, KMap map);

	/**
	 * override된 onTouch 메소드
	 * @param map KMap
	 * @param screenX 스크린 X좌표
	 * @param screenY 스크린 Y좌표
	 * @return Overlay block
	 */
	public abstract Overlay onTouchEvent(KMap map, float screenX, float screenY);

	/**
	 * override된 Double Touch 메소드
	 * @param map KMap
	 * @param screenX 스크린 X좌표
	 * @param screenY 스크린 Y좌표
	 * @return Overlay block
	 */
	public abstract Overlay onDoubleTouchEvent(KMap map, float screenX, float screenY);

	/**
	 * override된 Long Touch 메소드
	 * @param map KMap
	 * @param screenX 스크린 X좌표
	 * @param screenY 스크린 Y좌표
	 * @return Overlay block
	 */
	public abstract Overlay onLongTouchEvent(KMap map, float screenX, float screenY);

	/**
	 * Overlay이벤트 리스너 인터페이스 참조변수
	 * @param listener OverlayEventListener
	 */
	public void dispatchOverlayEvent(OverlayEventListener listener) {
		// Passing null removes the listener; MarkersLayer then reports no events for markers that
		// have none of their own.
		this.listener = listener;
	}
	
	/**
	 * OverlayEventListener 객체 반환
	 * @return OverlayEventListener
	 */
	public OverlayEventListener getOverlayEventListener() {
		return this.listener;
	}

	/**
	 * visible 변경
	 * set visible
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	/**
	 * Overlay의 유형 반환
	 * @return
	 */
	public int getOverlayType() {
		return currentOverlayType;
	}

	/**
	 * Overlay의 유형을 설정
	 * @param currentOverlayType 설정하고자 하는 Overlay의 유형
	 */
	public void setOverlayType(int currentOverlayType) {
		this.currentOverlayType = currentOverlayType;
	}

}
