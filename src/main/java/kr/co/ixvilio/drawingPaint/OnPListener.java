package kr.co.ixvilio.drawingPaint;

public interface OnPListener {
	/**
	 * Values are the preview frame's left and top margins in pixels.
	 */
	public void onChangeTranslate(float x, float y); //x,y의 변화값을 알려주기 위함
}
