package kr.co.ixvilio.drawingPaint;

import android.graphics.Matrix;

public interface OnPBListener {
	/**
	 * Receives the updated scale matrix.
	 */
	public void onChangeScaleMatrix(Matrix m); //스케일 행렬의 변경을 알림
}
