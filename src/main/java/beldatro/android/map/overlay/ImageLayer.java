package beldatro.android.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

import beldatro.android.map.KMap;

/**
 * 이미지(Image)를 그룹 하여 표시하는 레이어 클래스 이다.<br>
 *           옵션을 이용하여 그룹 이미지 선택 시 풍선을 표시 할 수 있다.<br>
 */
public abstract class ImageLayer extends Overlay {
	/** 
	 *  선택한 이미지 풍선 변수 <br>
	 */
	private Balloon balloon;

	/** 
	 *  풍선 표시 옵션(Default 표시 - true) <br>
	 */
	private boolean isShowBalloon = true;

	/** 
	 *  풍선을 선택 했는지 여부를 판별해주는 변수 <br>
	 */
	private boolean isBallonSelect = false;

	/** 
	 *  현재 포커스된 이미지 인덱스 번호 <br>
	 */
	private int currentFocusIndex = -1;

	/** 
	 *  같은 좌표에 다수의 이미지가 존재할 경우 미미지를 선택하기 위해 다수의 이미지중 하나만 포커스 되게 하고
	 *    나머지는 포커스 목록을 저장하게 한다.
	 *    (이미지가 한장만있을 경우는 포커스 목록을 저장하지 않는다.) <br>
	 */
	private ArrayList<Integer> focusIndexList = new ArrayList<Integer>();

	/**
	 * ImageLayer 생성자 <br>
	 */
	public ImageLayer() {
		super();
		// The type value 3 marks an image layer, distinct from the single image's 2.
		currentOverlayType = OVERLAY_TYPE_IMAGE_LAYER; // 이미지 레이어 타입
	}

	/**
	 *    Overlay에 이미지를 그린다 <br>
	 * 
	 * @param mapLayout	 - 맵 레이아웃 <br>
	 * @param canvas -	 Bitmap Canvas 객체 <br>
	 */
	@Override
	public void draw(Canvas canvas, KMap mapLayout) {
		if (isVisible) {
			Image image = null;

			for (int i = 0; i < size(); i++) {
				image = getIcon(i);

				if (image != null) {
					image.draw(canvas, mapLayout);
				}
			}

			// An empty layer resets focus after drawing so getFocus() does not index into an empty
			// list.
			if (size() == 0) {
				currentFocusIndex = -1;
				return;
			}

			// The balloon is drawn after all images so it stays on top, and not while the balloon
			// itself holds the selection.
			if (isShowBalloon && currentFocusIndex > -1 && !isBallonSelect
					&& size() > currentFocusIndex) {
				image = getIcon(currentFocusIndex);

				//이미지중 포커스 되었을경우 풍선을 표시한다
				Bitmap icon = null;
				if (image != null) {
					icon = image.getIcon();
				}

				// 이미지가 없을 경우 이미지 포커스 초기화
				if (icon == null) {
					currentFocusIndex = -1;
					return;
				}

				// Images without a title get no balloon, even when focused.
				if (image.getTitle() == null || image.getTitle().length() == 0) {
					return;
				}

				if (balloon != null) {
					balloon.draw(canvas, mapLayout);
				}
			}
		}// End of if
	}

	/**
	 * 선택한 이미지의 풍선을 표시할 지 여부를 설정한다 <br>
	 * @param isShowBalloon 풍선표시 여부(Default 표시 - true) <br>
	 */
	public void setEnableBalloon(boolean isShowBalloon) {
		this.isShowBalloon = isShowBalloon;
	}

	/**
	 * 현재 선택한 이미지 객체를 반환한다<br>
	 *   선택된 이미지가 없을경우 null 값을 반환한다<br>
	 * @return 이미지	- 선택된 이미지 <br>
	 */
	public Image getFocus() {
		return (currentFocusIndex == -1) ? null : getIcon(currentFocusIndex);
	}

	/**
	 * 
	 * 현재 선택한 이미지 객체의 index번호를 반환한다 <br>
	 * @return 이미지index	- 선택된 이미지의 index번호 (선택된 이미지가 없을경우 -1 을 반환한다) <br>
	 */
	public int getFocusIndex() {
		return currentFocusIndex;
	}

	/**
	 * 
	 * 같은 위치에서 함께 선택된 이미지들의 index 목록을 반환한다 <br>
	 * @return 이미지 index 배열	- 선택된 이미지의 index 목록 (목록이 없으면 null) <br>
	 */
	public int[] getFocusIndexArray() {

		if (focusIndexList.size() == 0) {
			return null;
		} else {
			int[] sendIndex = new int[focusIndexList.size()];

			for (int i = 0; i < sendIndex.length; i++) {
				sendIndex[i] = focusIndexList.get(i);
			}

			return sendIndex;
		}
	}

	@Override
	public Overlay onTouchEvent(KMap mapLayout, float x, float y) {
		Overlay selectMarker = null;

		// A touch on the open balloon is handled first and consumes the event, so images under the
		// balloon are not selected by it.
		if (balloon != null && isShowBalloon && !isBallonSelect) {
			Overlay balloonFocus = balloon.onTouchEvent(mapLayout, x, y);

			if (balloonFocus != null) { //풍선을 선택 하였을 경우
				selectMarker = balloon;
				//Overlay Event Listener로 이벤트 통보
				if (listener != null) {
					listener.onTouch(balloon, x, y);
				}
				isBallonSelect = true;
				return selectMarker;
			}
		}

		isBallonSelect = false;
		isSelect(mapLayout, x, y, TOUCH); // 선택 영역인지 검사한다

		// When several images overlap, the focus is the last index hit, which is also the one
		// drawn on top.
		if (currentFocusIndex > -1) {
			selectMarker = getIcon(currentFocusIndex);
			//Overlay Event Listener로 이벤트 통보
			if (listener != null
					&& selectMarker.getOverlayEventListener() == null) {
				listener.onTouch(selectMarker, x, y);
			}

			if (balloon != null) {
				balloon = null;
			}

			// 풍선생성
			if (isShowBalloon && ((Image) selectMarker).getTitle() != null) {
				balloon = new Balloon(((Image) selectMarker).getTitle(),
						((Image) selectMarker).getPoint());
				// The balloon is raised by the icon height so it sits above the icon's top edge.
				balloon.setHeightOff(((Image) selectMarker).getIconSize().getY().intValue());
			}
		}

		return selectMarker;
	}

	@Override
	public Overlay onDoubleTouchEvent(KMap mapLayout, float x, float y) {
		Overlay selectMarker = null;
		isSelect(mapLayout, x, y, DOUBLE_TOUCH); // 선택 영역인지 검사한다

		if (currentFocusIndex > -1) {
			selectMarker = getIcon(currentFocusIndex);
			//Overlay Event Listener로 이벤트 통보
			if (listener != null
					&& selectMarker.getOverlayEventListener() == null) {
				listener.onDoubleTouch(selectMarker, x, y);
			}
		}

		return selectMarker;
	}

	@Override
	public Overlay onLongTouchEvent(KMap mapLayout, float x, float y) {
		Overlay selectMarker = null;
		isSelect(mapLayout, x, y, LONG_TOUCH); // 선택 영역인지 검사한다

		if (currentFocusIndex > -1) {
			selectMarker = getIcon(currentFocusIndex);
			//Overlay Event Listener로 이벤트 통보
			if (listener != null
					&& selectMarker.getOverlayEventListener() == null) {
				listener.onLongTouch(selectMarker, x, y);
			}
		}

		return selectMarker;
	}

	/**
	 * 현재 이미지 객체가 선택 범위내에 있는지 검사 한다
	 * 
	 * @param x
	 *            선택한 x좌표(pixel) <br>
	 * @param y
	 *            선택한 y좌표(pixel) <br>
	 * @param touchKind
	 *            TOUCH, DOUBLE_TOUCH or LONG_TOUCH, handed on to each image <br>
	 */
	private void isSelect(KMap mapLayout, float x, float y, int touchKind) {

		currentFocusIndex = -1;

		if (focusIndexList == null) {
			focusIndexList = new ArrayList<Integer>();
		} else {
			focusIndexList.clear();
		}

		for (int i = 0; i < size(); i++) {
			Image image = getIcon(i);
			if (image != null) {
				// Any old balloon is dropped during the scan, so a touch that misses every image
				// closes it.
				balloon = null;

				if (touchItem(image, touchKind, mapLayout, x, y) != null) {
					currentFocusIndex = i;
					focusIndexList.add(new Integer(i));
				}
			}
		}

		// The list holds indices only when two or more images overlap the touch; a single hit
		// leaves it empty, so getFocusIndexArray returns null.
		if (focusIndexList.size() == 1) {
			focusIndexList.clear();
		}
	}

	/**
	 * 이미지를 추가하거나 표시할때 이미지 객체를 얻는다 <br>
	 * 사용자가 상속받아 구현한다<br>
	 * @param index	 - 이미지 인덱스번호 <br>
	 */
	protected abstract Image getIcon(int index);

	/**
	 *    이미지레이어 리스트 사이즈를 반환한다 <br>
	 * 사용자가 상속받아 구현한다<br>
	 * @return int 이미지레이어 리스트 사이즈<br>
	 */
	protected abstract int size();
}
