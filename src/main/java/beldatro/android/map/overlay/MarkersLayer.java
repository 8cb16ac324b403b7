package beldatro.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import beldatro.android.map.KMap;

/**
 * @class MarkersLayer
 * @brief 마커레이어 클래스
 */
public abstract class MarkersLayer extends Overlay {

	/**
	 * 현재 마커 레이어 안에 포커스 풍선 show유무 플래그 변수
	 */
	private boolean isShowBalloon = true;
	/**
	 * 현재 마커 레이어 안에 포커스 풍선
	 */
	private Balloon balloon;
	/**
	 * 현재 마커 레이어 안에 포커스 풍선이 선택되었는지의 여부 플래그 변수
	 */
	private boolean isBallonSelect = false;
	/**
	 * 현재 마커 레이어 안에 포커스된 마커 위치 매핑 변수
	 */
	private int currentFocusIndex = -1;
	/**
	 * Holds every index hit by the last touch, but only when two or more markers were hit; a
	 * single hit leaves it empty.
	 */
	private ArrayList<Integer> focusIndexList = new ArrayList<Integer>();

	/**
	 * MarkersLayer 생성자
	 */
	public MarkersLayer() {
		currentOverlayType = OVERLAY_TYPE_MARKER_LAYER;
	}

	/**
	 * Layer 갯수
	 * @return Layer의 갯수를 반환
	 */
	protected abstract int size();

	/**
	 * index에 해당하는 마커
	 * @param i 마커의 index
	 * @return 마커를 반환
	 */
	protected abstract Marker getMarker(int i);

	/**
	 * 마커레이어의 그려주기
	 * @param canvas
	 * @param map KMap
	 */
	public void draw(Canvas canvas, KMap map) {
		// Returns before touching focus state, so a hidden layer keeps its focus index.
		if ( !isVisible ) return;
		
		for (int i = 0; i < size(); i++) {
			Marker marker = getMarker(i);
			if (marker == null) continue;
			marker.draw(canvas, map);
		}

		// 사이즈 0일일때 선택포커스를 없앤다.
		if (size() == 0) currentFocusIndex = -1;
		// No balloon while one is open for touch selection (isBallonSelect), because the touch
		// went to the balloon itself.
		if (!isShowBalloon || currentFocusIndex <= -1 || isBallonSelect) {
			return;
		}
		// Guards against size() shrinking after focus was set; the stale index is kept but not
		// drawn.
		if (size() <= currentFocusIndex) return;

		Marker marker = getMarker(currentFocusIndex);

		Drawable icon = null;
		if (marker != null) icon = marker.getIcon();
		// A focused marker with no icon, or a null marker, clears focus entirely.
		if (icon == null) {
			currentFocusIndex = -1;
			return;
		}

		String msg = marker.getTitle();
		// An empty or null title draws no balloon, but focus is kept.
		if (msg == null || msg.length() == 0 || balloon == null) return;

		// 말풍선을 그려준다.
		balloon.draw(canvas, map);		
	}

	/**
	 * 마커레이어block 말풍선 show여부 설정
	 * @param enable
	 */
	public void setEnableBalloon(boolean enable) {
		isShowBalloon = enable;
	}

	/**
	 * 현재 선택된 마커 테이터 정보를 반환
	 * @return
	 */
	public Marker getFocus() {
		// Can still return null if getMarker yields null for a stale index.
		return (currentFocusIndex == -1) ? null : this.getMarker(currentFocusIndex);
	}

	/**
	 * 현재 마커 레이어 안에 포커스 index 반환
	 * @return
	 */
	public int getFocusIndex() {
		return currentFocusIndex;
	}

	/**
	 * 현재 마커 레이어 안에 포커스 index array 반환
	 * @return
	 */
	public int[] getFocusIndexArray() {
		// Returns null rather than an empty array when fewer than two markers overlapped.
		if (focusIndexList.size() == 0) return null;
		int[] list = new int[focusIndexList.size()];
		for (int i=0; i<list.length; i++) {
			list[i] = focusIndexList.get(i).intValue();
		}
		return list;
	}


	/**
	 * override된 onTouch 메소드
	 * @see beldatro.android.map.overlay.Overlay#onTouchEvent(beldatro.android.map.KMap, float, float)
	 */
	@Override
	public Overlay onTouchEvent(KMap map, float screenX, float screenY) {

		Overlay focusOverlay = null;

		// 현재 포커스가 balloon에 있으면 리턴한다.
		if (balloon != null && isShowBalloon && !isBallonSelect) {
			if ( balloon.onTouchEvent(map, screenX, screenY) != null ) {
				if ( listener != null ) listener.onTouch(balloon, screenX, screenY);
				isBallonSelect = true;
				return balloon;
			}
		}

		// Any touch that misses the balloon reopens balloon drawing for the next focus.
		isBallonSelect = false;

		isSelect(map, screenX, screenY, TOUCH);

		// 포커스를 찾으면 balloon으로 메시지를 그려준다.
		if (currentFocusIndex > -1) {
			// Assumes getMarker returns non-null here; isSelect only picks indices whose marker
			// was non-null.
			Marker marker = getMarker(currentFocusIndex);
			focusOverlay = marker;

			// A marker with its own listener gets the event directly, so the layer listener is
			// skipped to avoid a double report.
			if (listener != null && marker.getOverlayEventListener() == null) {
				listener.onTouch(getMarker(currentFocusIndex),
						screenX, screenY);
			}
			if (balloon != null) {
				balloon = null;
			}
			if (isShowBalloon && marker.getTitle() != null) {
				balloon = new Balloon(marker.getTitle(),
						marker.getPoint());
				// Offsets the balloon upward by the icon height so it sits above the marker.
				balloon.setHeightOff(marker.getIconSize().getY().intValue());
			}
		}

		return focusOverlay;
	}

	/**
	 * override된 OverlayEvent 메소드
	 * @see beldatro.android.map.overlay.Overlay#onDoubleTouchEvent(beldatro.android.map.KMap, float, float)
	 */
	@Override
	public Overlay onDoubleTouchEvent(KMap map, float screenX, float screenY) {
		Overlay focusOverlay = null;
		isSelect(map, screenX, screenY, DOUBLE_TOUCH);

		if (currentFocusIndex > -1) {
			Marker marker = getMarker(currentFocusIndex);
			focusOverlay = marker;
			if (listener != null && marker.getOverlayEventListener() == null) {
				listener.onDoubleTouch(marker, screenX, screenY);
			}
		}
		return focusOverlay;
	}

	/**
	 * override된 OverlayEvent 메소드
	 * @see beldatro.android.map.overlay.Overlay#onLongTouchEvent(beldatro.android.map.KMap, float, float)
	 */
	@Override
	public Overlay onLongTouchEvent(KMap map, float screenX, float screenY) {
		Overlay focusOverlay = null;
		isSelect(map, screenX, screenY, LONG_TOUCH);

		if (currentFocusIndex > -1) {
			Marker marker = getMarker(currentFocusIndex);
			focusOverlay = marker;
			if (listener != null && marker.getOverlayEventListener() == null) {
				listener.onLongTouch(marker, screenX, screenY);
			}
		}
		return focusOverlay;
	}

	/**
	 * 마커레이어의 터치에 대한선택
	 * @param map KMap
	 * @param screenX X좌표
	 * @param screenY Y좌표
	 * @param touchKind TOUCH, DOUBLE_TOUCH or LONG_TOUCH, handed on to each marker
	 */
	private void isSelect(KMap map, float screenX, float screenY, int touchKind) {

		// When markers overlap, the last matching index wins, because later entries replace
		// currentFocusIndex.
		currentFocusIndex = -1;
		if (focusIndexList == null) {
			focusIndexList = new ArrayList<Integer>();
		} else {
			focusIndexList.clear();
		}

		for (int i = 0; i < size(); i++) {
			Marker marker = getMarker(i);
			if (marker == null) continue;
			// Any earlier balloon is dropped once the layer has at least one non-null marker; a
			// new one is made only by onTouchEvent.
			balloon = null;
			if (touchItem(marker, touchKind, map, screenX, screenY) != null) {
				currentFocusIndex = i;
				focusIndexList.add(new Integer(i));
			}

		}

		if (focusIndexList.size() == 1) {
			focusIndexList.clear();
		}
	}

}
