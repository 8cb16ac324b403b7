package kr.co.ixvilio.drawingtalk_forkakao;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
