package beldatro.android.map.overlay;

import android.graphics.Canvas;

import beldatro.android.map.KMap;

/**
 * 라벨을 그룹 하여 표시하는 레이어 클래스 이다<br>
 */
public abstract class LabelsLayer extends Overlay {
	/** 
	 *  현재 선택한 라벨(Pin Index) 값 <br>
	 */
	private int currentFocusIndex = -1;

	/**
	 * LabelsLayer 생성자 <br>
	 */
	public LabelsLayer() {
		super();
		// The type value 5 marks a label layer; a single label uses 4.
		currentOverlayType = OVERLAY_TYPE_LABEL_LAYER; // 라벨 레이어 타입
	}

	/**
	 *  라벨을 Overlay에 표시한다 <br>
	 *  
	 *  @param mapLayout	 - 맵 레이아웃 <br>
	 * @param canvas	-  Bitmap Canvas 객체 <br>
	 */
	@Override
	public void draw(Canvas canvas, KMap mapLayout) {
		if (isVisible) {
			for (int i = 0; i < size(); i++) {
				Label label = getLabel(i);
				if (label != null) {
					label.draw(canvas, mapLayout);
				}
			}

			if (size() == 0) {
				currentFocusIndex = -1;
			}
		}
	}

	/**
	 * 현재 선택한 라벨 객체를 반환한다 <br>
	 * 
	 * @return 현재 선택한  객체	- 선택된 객체 <br>
	 */
	public Label getFocus() {
		return (currentFocusIndex == -1) ? null : getLabel(currentFocusIndex);

	}

	/**
	 * 현재 선택된 라벨 index를 반환한다 <br>
	 * 
	 * @return 현재 선택 index	- 선택된 라벨의 index <br>
	 */
	public int getFocusIndex() {
		return currentFocusIndex;
	}

	/**
	 * Touch Event 처리 <br>
	 */
	@Override
	public Overlay onTouchEvent(KMap mapLayout, float x, float y) {
		Overlay selectLabel = null;

		isSelect(mapLayout, x, y); // 선택 영역인지 검사한다
		if (currentFocusIndex > -1) {
			selectLabel = getLabel(currentFocusIndex);

			//Overlay Event Listener로 이벤트 통보
			if (listener != null
					&& selectLabel.getOverlayEventListener() == null) {
				listener.onTouch(selectLabel, x, y);
			}
		}

		return selectLabel;
	}
	
	@Override
	public Overlay onDoubleTouchEvent(KMap mapLayout, float x, float y) {
		Overlay selectLabel = null;

		isSelect(mapLayout, x, y); // 선택 영역인지 검사한다
		if (currentFocusIndex > -1) {
			selectLabel = getLabel(currentFocusIndex);

			//Overlay Event Listener로 이벤트 통보
			if (listener != null
					&& selectLabel.getOverlayEventListener() == null) {
				listener.onDoubleTouch(getLabel(currentFocusIndex), x, y);
			}
		}

		return selectLabel;
	}
	
	@Override
	public Overlay onLongTouchEvent(KMap mapLayout, float x, float y) {
		Overlay selectLabel = null;

		isSelect(mapLayout, x, y); // 선택 영역인지 검사한다
		if (currentFocusIndex > -1) {
			selectLabel = getLabel(currentFocusIndex);

			//Overlay Event Listener로 이벤트 통보
			if (listener != null
					&& selectLabel.getOverlayEventListener() == null) {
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
	 */
	private void isSelect(KMap mapLayout, float x, float y) {
		currentFocusIndex = -1;

		// All labels are tested, and the last one hit wins. Each label's own listener is also
		// notified during this scan.
		for (int i = 0; i < size(); i++) {
			Label label = getLabel(i);
			if (label != null && label.onTouchEvent(mapLayout, x, y) != null) {
				currentFocusIndex = i;
			}
		}
	}

	/**
	 * 라벨그룹에 라벨 객체를 얻는다 <br>
	 * 사용자가 상속받아 구현한다<br>
	 * @param index	 - 라벨 object index번호 <br>
	 */
	protected abstract Label getLabel(int index);

	/**
	 *    라벨그룹 리스트 사이즈를 반환한다 <br>
	 * 사용자가 상속받아 구현한다<br>
	 * @return int 라벨그룹 리스트 사이즈 <br>
	 */
	protected abstract int size();
}
