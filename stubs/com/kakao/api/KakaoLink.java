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
 * Fields never set are left out. isAvailable() is true only when an installed KakaoTalk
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

	public static class Builder {
		private final Context mContext;
		private String mClientToken;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setClientToken(String clientToken) {
			mClientToken = clientToken;
			return this;
		}

		public KakaoLink build() throws UnsupportedEncodingException {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("client_token", mClientToken);
			return new KakaoLink(mContext, "chatroom", params, "UTF-8");
		}
	}

	public static class BuilderV2 {
		private final Context mContext;
		private String mAppId;
		private String mAppName;
		private String mAppVersion;
		private String mEncoding = "UTF-8";
		private String mMessage;
		private List<Map<String, String>> mMetadata;

		public BuilderV2(Context context) {
			mContext = context;
		}

		public BuilderV2 setAppId(String appId) {
			mAppId = appId;
			return this;
		}

		public BuilderV2 setAppName(String appName) {
			mAppName = appName;
			return this;
		}

		public BuilderV2 setAppVersion(String appVersion) {
			mAppVersion = appVersion;
			return this;
		}

		public BuilderV2 setEncoding(String encoding) {
			mEncoding = encoding;
			return this;
		}

		public BuilderV2 setMessage(String message) {
			mMessage = message;
			return this;
		}

		public BuilderV2 setMetadata(List<Map<String, String>> metadata) {
			mMetadata = metadata;
			return this;
		}

		public KakaoLink build() throws UnsupportedEncodingException {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("app_id", mAppId);
			params.put("app_name", mAppName);
			params.put("app_version", mAppVersion);
			params.put("encoding", mEncoding);
			params.put("message", mMessage);
			if (mMetadata != null) {
				JSONArray metainfo = new JSONArray();
				for (Map<String, String> info : mMetadata) {
					metainfo.put(new JSONObject(info));
				}
				params.put("metainfo", metainfo.toString());
			}
			return new KakaoLink(mContext, "message", params, mEncoding);
		}
	}

	public static class BuilderV2_1 {
		private final Context mContext;
		private String mAppId;
		private String mAppName;
		private String mAppVersion;
		private String mEncoding = "UTF-8";
		private String mClientToken;
		private String mObjectPath;
		private String mObjectType;

		public BuilderV2_1(Context context) {
			mContext = context;
		}

		public BuilderV2_1 setAppId(String appId) {
			mAppId = appId;
			return this;
		}

		public BuilderV2_1 setAppName(String appName) {
			mAppName = appName;
			return this;
		}

		public BuilderV2_1 setAppVersion(String appVersion) {
			mAppVersion = appVersion;
			return this;
		}

		public BuilderV2_1 setEncoding(String encoding) {
			mEncoding = encoding;
			return this;
		}

		public BuilderV2_1 setClientToken(String clientToken) {
			mClientToken = clientToken;
			return this;
		}

		public BuilderV2_1 setObjectData(String filePath, String mimeType) {
			mObjectPath = filePath;
			mObjectType = mimeType;
			return this;
		}

		public KakaoLink build() throws UnsupportedEncodingException {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("app_id", mAppId);
			params.put("app_name", mAppName);
			params.put("app_version", mAppVersion);
			params.put("encoding", mEncoding);
			params.put("client_token", mClientToken);
			params.put("object_path", mObjectPath);
			params.put("object_type", mObjectType);
			return new KakaoLink(mContext, "object", params, mEncoding);
		}
	}
}
