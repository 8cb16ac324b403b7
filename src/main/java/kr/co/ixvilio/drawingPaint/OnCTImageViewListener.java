package kr.co.ixvilio.drawingPaint;

public interface OnCTImageViewListener {
	/**
	 * The index is counted left to right, then top to bottom.
	 */
	public void onSelectedImage(int mainTag, int index);//가로X세로 이미지중 하나를 선택했을때 발생하는 이벤트(메인 태그, 선택된 위치)
}
