/*
 * Notice pop-up that inflates the notice layout and forwards taps to a static listener. Banner
 * taps go to onClickStore and close taps go to onClickClose.
 */
package kr.co.ixvilio.drawingtalk_forkakao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class NoticeView extends RelativeLayout
{
	Button noticeBtn;
	Button closeBtn;

    Context mContext;
    /**
     * Shared by every NoticeView. Assign it before any tap, since the click handlers call it
     * without a null check.
     */
    public static OnNoticeViewListener mListener;
    
	public NoticeView(Context context) 
	{
		super(context);
		mContext = context;
		LayoutInflater inflater =(LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.notice, this, true);
		
		noticeBtn = (Button)findViewById(R.id.noticeBanner);
		closeBtn = (Button)findViewById(R.id.noticeClose);
		
		noticeBtn.setOnClickListener(new OnClickListener()  {
			@Override
			public void onClick(View v) {
				mListener.onClickStore();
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
