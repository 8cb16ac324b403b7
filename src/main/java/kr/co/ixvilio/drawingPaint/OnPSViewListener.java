package kr.co.ixvilio.drawingPaint;

public interface OnPSViewListener {
	/**
	 * Receives the selected pen width.
	 */
	public void onPenSelected(int width); //펜이 선택됐을때 발생하는 이벤트
}
