/*
 * Callbacks EventView calls, one for each of its three buttons.
 */
package kr.co.ixvilio.drawingtalk_forkakao;

public interface OnEventViewListener
{
	public void onClickMoveDetail();
	public void onClickDont();
	public void onClickClose();
}
