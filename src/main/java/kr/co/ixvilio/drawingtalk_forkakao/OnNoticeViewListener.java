/*
 * Callbacks NoticeView calls for its banner and close buttons.
 */
package kr.co.ixvilio.drawingtalk_forkakao;

public interface OnNoticeViewListener
{
	public void onClickStore();
	public void onClickClose();
}
