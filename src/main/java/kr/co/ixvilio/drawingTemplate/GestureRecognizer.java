package kr.co.ixvilio.drawingTemplate;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent touch layer over the template photo: one finger pans, two fingers pinch-zoom about
 * their midpoint. Every change is handed to the listener as the photo's image matrix.
 */
public class GestureRecognizer extends View {
	private static final int INVALID_MODE = -1;
	//Touch Mode
	private static final int DRAG_MODE = 1;
	private static final int ZOOM_MODE = 2;

	/**
	 * Static, so only the most recently assigned listener gets the matrix.
	 */
	public static OnGestureRecognizerListener listener = null;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	private int touchMode = INVALID_MODE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float startDistance = 1f;

	public GestureRecognizer(Context context) {
		super(context);
	}

	/**
	 * Called for each new photo: the pan and zoom start again from the identity matrix.
	 */
	public void setImageSize(int width, int height) {
		matrix.reset();
		savedMatrix.reset();
		touchMode = INVALID_MODE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			touchMode = DRAG_MODE;
			break;
		// Zoom starts only when the fingers are more than 10px apart, to avoid jitter.
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = spacing(event);
			if(startDistance > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				touchMode = ZOOM_MODE;
			}
			break;
		// When one of two fingers lifts, the other one goes on panning from where it is.
		case MotionEvent.ACTION_POINTER_UP:
			if(event.getPointerCount() == 2) {
				int index = (event.getActionIndex() == 0) ? 1 : 0;
				savedMatrix.set(matrix);
				start.set(event.getX(index), event.getY(index));
				touchMode = DRAG_MODE;
			}
			else touchMode = INVALID_MODE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchMode = INVALID_MODE;
			break;
		case MotionEvent.ACTION_MOVE:
			if(touchMode == DRAG_MODE) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				if(listener != null) listener.onChangeMatrix(matrix);
			}
			else if(touchMode == ZOOM_MODE && event.getPointerCount() >= 2) {
				float distance = spacing(event);
				if(distance > 10f) {
					// Each step is applied to the matrix the pinch started from, so scale error
					// does not build up.
					float scale = distance / startDistance;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
					if(listener != null) listener.onChangeMatrix(matrix);
				}
			}
			break;
		}

		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
