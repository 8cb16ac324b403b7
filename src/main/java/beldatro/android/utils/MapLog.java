/*
 * Accepts a tag and message at four log levels and discards both, since every body is empty.
 */
package beldatro.android.utils;

public class MapLog {

	public static void d(String tag, String msg) {
	}

	public static void v(String tag, String msg) {
	}

	public static void i(String tag, String msg) {
	}

	public static void e(String tag, String msg) {
	}

}
