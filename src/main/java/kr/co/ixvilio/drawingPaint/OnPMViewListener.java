package kr.co.ixvilio.drawingPaint;

public interface OnPMViewListener {
	/**
	 * Receives the fixed menu index, 0 to 5.
	 */
	public void onMenuSelected(int pos); // 주어진 메뉴 이벤트를 발생
}
