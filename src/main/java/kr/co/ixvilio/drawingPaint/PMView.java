/*
 * Shows a menu panel of six buttons and turns a tap into a fixed menu index, from 0 to 5, sent to
 * a static listener. One of three layouts is chosen by screen width. Each button gets its own
 * handler that sends only its constant, so the receiver must number the menus the same way.
 */
package kr.co.ixvilio.drawingPaint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

public class PMView extends RelativeLayout {

	/**
	 * Shared by all instances, and the click handlers call it directly, so it must be assigned
	 * before any button can be tapped.
	 */
	public static OnPMViewListener listener; //이벤트 리스너
	
	//메뉴의 Tag값
	private final int MENU_CAMERA = 0;
	/**
	 * These values are the only data passed to onMenuSelected, so reordering them changes which
	 * action the receiver runs.
	 */
	private final int MENU_ALBUM = 1;
	private final int MENU_MAP = 2;
	private final int MENU_BACKGROUND = 3;
	private final int MENU_TEMPLATE = 4;
	private final int MENU_SKETCH = 5;
	
	public PMView(Context context) {
		super(context);

		//레이아웃을 그대로 사용하기 때문에 이렇게 처리한다.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);		
		// The 800 check runs first, so width 900 gets the _800 layout, 600 gets _480, and 750
		// falls through to the default layout.
		if(BasicInfo.screenWidth>=800)
			inflater.inflate(R.layout.paint_sub_paintmenu_800, this, true);
		else if(BasicInfo.screenWidth<720)
			inflater.inflate(R.layout.paint_sub_paintmenu_480, this, true);
		else
			inflater.inflate(R.layout.paint_sub_paintmenu, this, true);
		
		//클릭 이벤트를 받기위해 버튼 설정을 셋팅한다.
		Button camera = (Button)findViewById(R.id.menuCameraBtn);
		// All three layouts must contain these six ids as Buttons, or the cast or the listener
		// setup below fails.
		Button album = (Button)findViewById(R.id.menuAlbumBtn);
		Button map = (Button)findViewById(R.id.menuMapBtn);
		Button background = (Button)findViewById(R.id.menuBackgroundBtn);
		Button template = (Button)findViewById(R.id.menuTemplateBtn);
		Button sketch = (Button)findViewById(R.id.menuSketchBtn);
		
		//클릭이벤트를 생성하고 버튼에 적용한다.
	    camera.setOnClickListener(new View.OnClickListener() {
	    	// Each handler ignores the clicked view and sends only its constant, e.g. tapping the
	    	// album button sends 1.
	    	public void onClick(View v) {
				listener.onMenuSelected(MENU_CAMERA);
	    	}
	    });
	    album.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
				listener.onMenuSelected(MENU_ALBUM);
	    	}
	    });
	    map.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
				listener.onMenuSelected(MENU_MAP);
	    	}
	    });
	    background.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
				listener.onMenuSelected(MENU_BACKGROUND);
	    	}
	    });
	    template.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
				listener.onMenuSelected(MENU_TEMPLATE);
	    	}
	    });
	    sketch.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
				listener.onMenuSelected(MENU_SKETCH);
	    	}
	    });
	}
}
