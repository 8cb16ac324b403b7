package kr.co.ixvilio.drawingPaint;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Image laid out as a grid of tiles; a touch release reports which tile index was hit, counted row
 * by row.
 */
public class CTImageView extends ImageView implements View.OnTouchListener {

	int row; //가로 격자
	int column; //세로 격자
	int iWidth;
	int iHeight; 
	int gap;
	int tag;
	
	public static OnCTImageViewListener listener; //이벤트 리스너
	
	public CTImageView(Context context, int _tag, int _column, int _row, int _iWidth, int _iHeight, int _gap) {
		
		super(context);
		this.setOnTouchListener(this);
		
		column = _column;
		row = _row;
		iWidth = _iWidth;
		iHeight = _iHeight;
		
		tag = _tag;
		gap = _gap;
		
	}
	
	/**
	 * Always returns true so the view keeps receiving the gesture through ACTION_UP.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		
		switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_UP: {
				
				//현재 위치 저장
				float xPoint = event.getX();
				float yPoint = event.getY();
				
				// Touches inside the top gap strip select nothing.
				if(yPoint < gap) return true;
				
				//계산을 위한 타일의 가로 세로 길이
				float imgWidth = (float)iWidth/row;
				float imgHeight = (float)iHeight/column;
				
				//몇번째 타일인지 계산하는 변수
				int divX = (int)(xPoint/imgWidth);
				int divY = (int)((yPoint-gap)/imgHeight);
				
				// A release off the left, right or bottom of the grid selects nothing.
				if(xPoint < 0 || divX >= row || divY >= column) return true;
				
				// Index counts across then down: with row 4, the tile at divX 1, divY 2 is 9.
				int index = divY*row + divX;
				
				if(listener != null){
					listener.onSelectedImage(tag, index);
				}
				
				break;
			}
		}
		
		return true;
	}


}
