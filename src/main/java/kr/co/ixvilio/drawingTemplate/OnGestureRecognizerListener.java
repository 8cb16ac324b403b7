/*
 * Callback interface through which a gesture handler passes on an updated transformation Matrix.
 */
package kr.co.ixvilio.drawingTemplate;

import android.graphics.Matrix;

public interface OnGestureRecognizerListener {
    public void onChangeMatrix(Matrix matrix);
}
