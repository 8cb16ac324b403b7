package beldatro.android.map.overlay;

/**
 * @class OverlayEventListener
 * @brief Overlay Event Listener 인터페이스
 */
public interface OverlayEventListener {

	/**
	 * Touch에 대한 OverlayEvent
	 * @param overlay 선택되어진 Overlay 타입
	 * @param screenX 스크린 X좌표
	 * @param screenY 스크린 Y좌표
	 * @return true / false
	 */
	public boolean onTouch(Overlay overlay, float screenX, float screenY);
	/**
	 * Double Touch에 대한 OverlayEvent
	 * @param overlay 선택되어진 Overlay 타입
	 * @param screenX 스크린 X좌표
	 * @param screenY 스크린 Y좌표
	 * @return true / false
	 */
	public boolean onDoubleTouch(Overlay overlay, float screenX, float screenY);
	/**
	 * Long Touch에 대한 OverlayEvent
	 * @param overlay 선택되어진 Overlay 타입
	 * @param screenX 스크린 X좌표
	 * @param screenY 스크린 Y좌표
	 * @return true / false
	 */
	public boolean onLongTouch(Overlay overlay, float screenX, float screenY);

}
