/*
 * Stand-in for the Kakao SDK's KakaoLink (com.kakao.api.KakaoLink).
 *
 * Each builder turns what it was given into an ACTION_VIEW intent for the KakaoTalk app
 * (package com.kakao.talk) on a kakaolink:// URI, with every field set as a query parameter
 * URL-encoded in the builder's encoding (UTF-8 unless setEncoding says otherwise):
 *   Builder      -> kakaolink://chatroom?client_token=...                 (back to the chat room)
 *   BuilderV2    -> kakaolink://message?app_id=&app_name=&app_version=&encoding=&message=&metainfo=
 *                   (metainfo: the metadata maps as a JSON array)
 *   BuilderV2_1  -> kakaolink://object?app_id=&app_name=&app_version=&encoding=&client_token=
 *                   &object_path=&object_type=                            (a file for the chat room)
 * Fields never set (or set to null) are left out. isAvailable() is true only when an installed KakaoTalk
 * resolves the intent.
 */
package com.kakao.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class KakaoLink {
	private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";
	private static final String SCHEME = "kakaolink://";

	private final Context mContext;
	private final Intent mIntent;

	private KakaoLink(Context context, String host, Map<String, String> params, String encoding)
			throws UnsupportedEncodingException {
		StringBuilder uri = new StringBuilder(SCHEME).append(host);
		char separator = '?';
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() == null) {
				continue;
			}
			uri.append(separator).append(param.getKey()).append('=')
					.append(URLEncoder.encode(param.getValue(), encoding));
			separator = '&';
		}
		mContext = context;
		mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
		mIntent.setPackage(KAKAOTALK_PACKAGE);
	}

	public boolean isAvailable() {
		return !mContext.getPackageManager()
				.queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public Intent getIntent() {
		return mIntent;
	}

	/** What every builder keeps: the fields in the order they were set, and the encoding. */
	static abstract class Fields<B extends Fields<B>> {
		final Context mContext;
		final Map<String, String> mParams = new LinkedHashMap<String, String>();
		String mEncoding = "UTF-8";

		Fields(Context context) {
			mContext = context;
		}

		@SuppressWarnings("unchecked")
		B put(String key, String value) {
			mParams.put(key, value);
			return (B) this;
		}

		KakaoLink build(String host) throws UnsupportedEncodingException {
			return new KakaoLink(mContext, host, mParams, mEncoding);
		}
	}

	/** The fields that name the sending app, shared by the message and object links. */
	static abstract class AppFields<B extends AppFields<B>> extends Fields<B> {
		AppFields(Context context) {
			super(context);
		}

		public B setAppId(String appId) {
			return put("app_id", appId);
		}

		public B setAppName(String appName) {
			return put("app_name", appName);
		}

		public B setAppVersion(String appVersion) {
			return put("app_version", appVersion);
		}

		public B setEncoding(String encoding) {
			mEncoding = encoding;
			return put("encoding", encoding);
		}
	}

	public static class Builder extends Fields<Builder> {
		public Builder(Context context) {
			super(context);
		}

		public Builder setClientToken(String clientToken) {
			return put("client_token", clientToken);
		}

		public KakaoLink build() throws UnsupportedEncodingException {
			return build("chatroom");
		}
	}

	public static class BuilderV2 extends AppFields<BuilderV2> {
		public BuilderV2(Context context) {
			super(context);
		}

		public BuilderV2 setMessage(String message) {
			return put("message", message);
		}

		public BuilderV2 setMetadata(List<Map<String, String>> metadata) {
			JSONArray metainfo = new JSONArray();
			for (Map<String, String> info : metadata) {
				metainfo.put(new JSONObject(info));
			}
			return put("metainfo", metainfo.toString());
		}

		public KakaoLink build() throws UnsupportedEncodingException {
			return build("message");
		}
	}

	public static class BuilderV2_1 extends AppFields<BuilderV2_1> {
		public BuilderV2_1(Context context) {
			super(context);
		}

		public BuilderV2_1 setClientToken(String clientToken) {
			return put("client_token", clientToken);
		}

		public BuilderV2_1 setObjectData(String filePath, String mimeType) {
			put("object_path", filePath);
			return put("object_type", mimeType);
		}

		public KakaoLink build() throws UnsupportedEncodingException {
			return build("object");
		}
	}
}
