/*
 * Declares one permission name string, C2D_MESSAGE, as a constant.
 */
package kr.co.ixvilio.drawingtalk_forkakao;

public final class Manifest { public static final class permission { public static final String C2D_MESSAGE="com.eltarix.baasio.startup.permission.C2D_MESSAGE"; }

}
