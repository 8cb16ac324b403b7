package kr.co.ixvilio.drawingPaint;

public interface OnCEViewListener {
	/**
	 * Receives the color confirmed by the select button.
	 */
	public void onClickSelect(int color); //선택 버튼이 눌렸을때 발생하는 이벤트
	public void onClickCancel();
}
