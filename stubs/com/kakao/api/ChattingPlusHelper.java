/*
 * Stand-in for the Kakao SDK's ChattingPlusHelper (com.kakao.api.ChattingPlusHelper).
 *
 * Reads what KakaoTalk hands over when the app is opened from a chat room's "+" menu.
 * Each key is looked up first as a String extra of the launch intent, then as a query
 * parameter of the intent's data URI (e.g. kakao<client id>://exec?client_token=...):
 *   Key.CLIENT_TOKEN   -> "client_token"
 *   Key.CHATROOM_TITLE -> "chatroom_title"
 * get() returns null when the intent carries neither.
 */
package com.kakao.api;

import android.content.Intent;
import android.net.Uri;

public class ChattingPlusHelper {

	public enum Key {
		CLIENT_TOKEN("client_token"),
		CHATROOM_TITLE("chatroom_title");

		private final String param;

		private Key(String param) {
			this.param = param;
		}
	}

	private final Intent mIntent;

	public ChattingPlusHelper(Intent intent) {
		mIntent = intent;
	}

	public String get(Key key) {
		String value = mIntent.getStringExtra(key.param);
		if (value == null) {
			Uri data = mIntent.getData();
			if (data != null && data.isHierarchical()) {
				value = data.getQueryParameter(key.param);
			}
		}
		return value;
	}
}
