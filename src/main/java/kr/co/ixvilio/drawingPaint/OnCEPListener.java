package kr.co.ixvilio.drawingPaint;

public interface OnCEPListener {
	/**
	 * Receives the chosen color as an int.
	 */
	public void onSelectedColor(int color); //색상을 선택하였을때 발생하는 이벤트
}
