/*
 * Pop-up view that inflates event_480 when BasicInfo.screenWidth is below 720 and the event layout
 * otherwise. It then wires its three buttons to the matching callbacks of OnEventViewListener.
 * Apart from the button references it keeps no state, and each tap only calls the listener.
 */
package kr.co.ixvilio.drawingtalk_forkakao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class EventView extends RelativeLayout
{
	Button moveBtn;
	Button dontBtn;
	Button closeBtn;
	
    Context mContext;
    /**
     * This field is static, so one listener serves every EventView. Assign it before any button is
     * tapped, because the click handlers call it without a null check.
     */
    public static OnEventViewListener mListener;
    
	public EventView(Context context) 
	{
		super(context);
		mContext = context;
		LayoutInflater inflater =(LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		
		// Event 팝업창 표시 화면 사이즈에 따라 변경 세팅
		if (BasicInfo.screenWidth < 720)
			inflater.inflate(R.layout.event_480, this, true);
		else 
			inflater.inflate(R.layout.event, this, true);
		
		moveBtn = (Button)findViewById(R.id.eventDetail);
		dontBtn = (Button)findViewById(R.id.eventDontOpen);
		closeBtn = (Button)findViewById(R.id.eventClose);
		
		moveBtn.setOnClickListener(new OnClickListener()  {
			@Override
			public void onClick(View v) {
				mListener.onClickMoveDetail();
			}
		});
		
		dontBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClickDont();
			}
		});
		
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClickClose();
			}
		});
		
	}
    
    
}
