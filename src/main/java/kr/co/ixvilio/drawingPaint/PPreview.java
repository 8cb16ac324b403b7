/*
 * Shows a miniature of the drawing: a background image and a main image stacked at the same size,
 * with a frame marking the visible area. setPreviewSize sizes and offsets the frame from a scale
 * and translate matrix. Dragging recenters the frame on the finger, keeps it inside the preview
 * and reports its new top-left margins to the static OnPListener. setPreviewBackgroundImg decides
 * which image lies above the other, always keeping the frame on top.
 */
package kr.co.ixvilio.drawingPaint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kr.co.ixvilio.drawingtalk_forkakao.R;

public class PPreview extends RelativeLayout implements View.OnTouchListener{

	ImageView bgView; //뒷배경
	ImageView mainView; //앞쪽그림
	ImageView areaframe; //표시해주는 표시
	
	private PointF start = new PointF();
	
	int previewWidth; //배경 전체
	int previewHeight; //배경 전체
	
	/**
	 * Static and shared by all previews; while it is null, dragging still moves the frame but
	 * reports nothing.
	 */
	public static OnPListener listener;

	public PPreview(Context context, int _previewWidth, int _previewHeight) {
		super(context);
		this.setOnTouchListener(this);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.paint_sub_preview, this, true);
		
		previewWidth = _previewWidth;
		previewHeight = _previewHeight;
		
		bgView = (ImageView)findViewById(R.id.previewBgImage);
		mainView = (ImageView)findViewById(R.id.previewMainImage);
		areaframe = (ImageView)findViewById(R.id.previewAreaCell);

		// All three views get the same preview size, so frame margins line up with both images.
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)bgView.getLayoutParams();
		params1.width = _previewWidth;
		params1.height = _previewHeight;
		bgView.setLayoutParams(params1);
		
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)mainView.getLayoutParams();
		params2.width = _previewWidth;
		params2.height = _previewHeight;
		mainView.setLayoutParams(params2);
		
		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams)areaframe.getLayoutParams();
		params3.width = _previewWidth;
		params3.height = _previewHeight;
		areaframe.setLayoutParams(params3);
		
		// With MATRIX scaling the frame's drawable is drawn through its image matrix instead of
		// being fitted to the view, so resizing the frame does not stretch it.
		areaframe.setScaleType(ImageView.ScaleType.MATRIX);
	}

	//뒷배경 이미지 설정
	public void setPreviewBackgroundImg(Drawable dr, int type){
		bgView.setImageDrawable(dr);

		// Type 1 raises the background above the main image; any other type raises the main image.
		// The frame is raised last in both cases.
		if(type != 1){ //타입이 1이 아니면 앞쪽 그림을 맨 앞으로 가져온다.
			mainView.bringToFront();
			areaframe.bringToFront();
		}else{
			bgView.bringToFront();
			areaframe.bringToFront();
		}
			
	}
	
	//프리뷰 닫기
	public void closePreview(){
		// Only the two images are cleared; the frame keeps its size and position.
		mainView.setImageBitmap(null);
		bgView.setImageDrawable(null);
	}
	
	//메인 이미지 설정
	public void setPreviewMainImg(Bitmap bm){
		mainView.setImageBitmap(bm);
	}
	
	//프리뷰 크기의 조정
	public void setPreviewSize(Matrix matrix){
		float[] value = new float[9];
		
		// A null matrix acts as identity, giving a full-size frame at margin 0.
		if(matrix == null){
			value[Matrix.MSCALE_X] = 1;
			value[Matrix.MSCALE_Y] = 1;
			value[Matrix.MTRANS_X] = 0;
			value[Matrix.MTRANS_Y] = 0;
		}else
			matrix.getValues(value);
				
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)areaframe.getLayoutParams();
		// The size is divided by the scale, e.g. a 200x300 preview at scale 2 gives a 100x150
		// frame.
		params.width = (int)(previewWidth/value[Matrix.MSCALE_X]);
		params.height = (int)(previewHeight/value[Matrix.MSCALE_Y]);
		
		// Both margins divide the negated translation by four times the X scale, e.g. translation
		// -400 at scale 2 gives 400/8 = 50 px.
		params.topMargin = (int)(-value[Matrix.MTRANS_Y]/(value[Matrix.MSCALE_X]*4));
		params.leftMargin = (int)(-value[Matrix.MTRANS_X]/(value[Matrix.MSCALE_X]*4));
				
		areaframe.setLayoutParams(params);
	}

	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN: 
				start.set(event.getX(), event.getY());
				break;		
				
			case MotionEvent.ACTION_MOVE: {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)areaframe.getLayoutParams();
				
				// Centers the frame on the finger, e.g. a touch at (120, 90) with a 100x150 frame
				// gives left 70 and top 15.
				params.topMargin = (int)event.getY()-(params.height/2);
				params.leftMargin = (int)event.getX()-(params.width/2);
				
				// The clamps keep the frame inside the preview, e.g. a 150-high frame in a
				// 300-high preview gets a top of 0 to 150.
				if(params.topMargin < 0) params.topMargin = 0;
				if(params.topMargin > previewHeight - params.height) params.topMargin  = previewHeight - params.height;
				if(params.leftMargin < 0) params.leftMargin = 0;
				if(params.leftMargin > previewWidth - params.width) params.leftMargin  = previewWidth - params.width;
				
				areaframe.setLayoutParams(params);
				
				if(listener != null)
					listener.onChangeTranslate(params.leftMargin, params.topMargin);
				
				break;
			}
		}
		// Consuming every event, including ACTION_DOWN, keeps the move events coming to this view.
		return true;
	}
        
}
