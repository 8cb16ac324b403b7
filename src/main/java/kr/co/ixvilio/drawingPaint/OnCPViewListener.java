package kr.co.ixvilio.drawingPaint;

public interface OnCPViewListener {
	/**
	 * Receives a preset color as a hex string without the "0x" prefix.
	 */
	public void onColorSelected(String colorHex); //하나의 색을 문자열로 보내기 위한 인터페이스
	public void onColorExSelected(); //커스텀 색상을 요청하기 위함
}
