package kr.co.ixvilio.drawingPaint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;

/**
 * Hue/saturation colour wheel used by CEPicker. The angle gives the hue and the distance from
 * the centre the saturation; the value is always full, so every colour reported is opaque.
 */
public class CEPSubView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	// Hues 0, 60, ..., 360 in the order SweepGradient runs: clockwise from 3 o'clock.
	private static final int[] HUE_COLORS = {
		0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000
	};

	private OnColorChangedListener listener = null;

	private Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint satPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// Selected colour as hue, saturation, value.
	private float[] hsv = new float[] { 0f, 0f, 1f };

	private float centerX;
	private float centerY;
	private float radius = 1f;
	private float markerRadius;

	public CEPSubView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		markerRadius = 6 * getResources().getDisplayMetrics().density;
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(markerRadius / 3);
	}

	public void setOnColorChangedListener(OnColorChangedListener l) {
		listener = l;
	}

	/**
	 * Moves the selection to the colour's hue and saturation. The listener is not called.
	 */
	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A square as large as the parent allows; without a limit, half the screen width.
		int size = -1;
		if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			size = MeasureSpec.getSize(widthMeasureSpec);
		}
		if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			if(size < 0 || height < size) size = height;
		}
		if(size < 0) size = BasicInfo.screenWidth / 2;
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		centerX = w / 2f;
		centerY = h / 2f;
		radius = Math.min(w, h) / 2f - markerRadius;
		if(radius < 1f) radius = 1f;

		huePaint.setShader(new SweepGradient(centerX, centerY, HUE_COLORS, null));
		// White fading out towards the rim: saturation grows with the distance from the centre.
		satPaint.setShader(new RadialGradient(centerX, centerY, radius,
				0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(centerX, centerY, radius, huePaint);
		canvas.drawCircle(centerX, centerY, radius, satPaint);

		double angle = Math.toRadians(hsv[0]);
		float x = centerX + (float) Math.cos(angle) * hsv[1] * radius;
		float y = centerY + (float) Math.sin(angle) * hsv[1] * radius;

		markerPaint.setColor(Color.BLACK);
		canvas.drawCircle(x, y, markerRadius, markerPaint);
		markerPaint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, markerRadius - markerPaint.getStrokeWidth(), markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - centerX;
			float dy = event.getY() - centerY;

			float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
			if(hue < 0) hue += 360f;
			// A touch outside the wheel picks the colour on its rim.
			float sat = (float) Math.sqrt(dx * dx + dy * dy) / radius;
			if(sat > 1f) sat = 1f;

			hsv[0] = hue;
			hsv[1] = sat;
			hsv[2] = 1f;
			invalidate();

			// HSVToColor gives an opaque colour, so it is never 0.
			if(listener != null) listener.onColorChanged(Color.HSVToColor(hsv));
			break;
		}
		return true;
	}
}
