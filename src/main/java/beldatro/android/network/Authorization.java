/*
 * Checks a user key against a remote tile server and turns the reply into an integer result code.
 * Each getMapAuthorization overload builds a GET URL, opens it through CommonUtils.getInputStream,
 * reads the code attribute of a Result element from the XML reply, and returns it. It returns
 * RESULT_CODE_NETWORK_FAIL when no code was read. getErrorMessage maps those codes to user-facing
 * text. getInstance keeps one lazily created shared instance, but the public constructor also
 * allows separate ones.
 */
package beldatro.android.network;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import beldatro.android.utils.Base64Encoder;
import beldatro.android.utils.CommonUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Authorization {
	public static final int RESULT_CODE_NETWORK_FAIL = -1;
	public static final int RESULT_CODE_SUCCESS = 0;
	public static final int RESULT_CODE_USERKEY_NOT_FOUND = 1;
	public static final int RESULT_CODE_AUTHORIZATION_FAIL = 2;
	public static final int RESULT_CODE_UNKNOWN_ERROR = 3;
    
	/**
	 * The message fields are per-instance, not static, so getErrorMessage needs an object, usually
	 * the one from getInstance.
	 */
	public final String RESULT_MESSAGE_NETWORK_FAIL = "네트워크 상태가 좋지 않습니다. 잠시후 다시 시도해 주세요";
	public final String RESULT_MESSAGE_USERKEY_NOT_FOUND = "UserKey를 입력해 주세요";
	public final String RESULT_MESSAGE_AUTHORIZATION_FAIL = "인증에 실패하였습니다. UserKey를 확인해 주세요";
	public final String RESULT_MESSAGE_UNKNOWN_ERROR = "알수 없는 오류가 발생하였습니다. 잠시후 다시 시도해 주세요";
	
	private static Authorization instance;
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards; there is no
	 * locking around the null check.
	 */
	public static Authorization getInstance() {
		if(instance == null) {
			instance = new Authorization();
		}
		
		return instance;
	}
	
	public Authorization() {
		
	}
	
	/**
	 * Returns the server's code as given, so values outside the RESULT_CODE constants pass through
	 * unchanged. It returns -1 when the request, the parse or the Result element fails before a
	 * code is read.
	 */
	public int getMapAuthorization(String packageName, String userKey){
		int result = RESULT_CODE_NETWORK_FAIL;
		String resultCode = null;
		
		// The key sent is "packageName:userKey" passed through Base64Encoder.toEncode; a null
		// package name becomes the text "null" through String.valueOf, and getBytes uses the
		// platform default charset.
		userKey = new StringBuilder(String.valueOf(packageName)).append(":").append(userKey).toString();
		
		userKey = Base64Encoder.toEncode(userKey.getBytes());
		
		StringBuilder url = new StringBuilder("http://sdk.tileserver.example/TileResource/AuthSDK.jsp");
		url.append("?").append("userKey=").append(userKey).append("&").append("osType=").append("2");
		
		HttpURLConnection connection = null;
		
		try {
			connection = CommonUtils.getInputStream(url.toString());
			
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			
			// The reply body is read as EUC-KR text.
			parser.setInput(new BufferedInputStream(connection.getInputStream()), "euc-kr");
			
			int parserEvent = parser.getEventType();
			
			// Every start tag is scanned to the end of the document, so with several Result
			// elements the last one wins, and a later Result without a code attribute resets the
			// value to null.
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch(parserEvent) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("Result")) {
						resultCode = parser.getAttributeValue(null, "code");
					}
					break;
				}
				
				parserEvent = parser.next();
			}
		} catch (XmlPullParserException e) {
			
		} catch (IOException e) {
			
		} catch (Exception e) {
			
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		// Parsing happens after the connection is closed and outside the try, so a non-numeric
		// code attribute throws NumberFormatException to the caller.
		if (resultCode != null) {
			result = Integer.parseInt(resultCode);
		}
		
		return result;
	}
	
	/**
	 * Same request and parse as the other overload, but the user key is sent raw, without the
	 * package name or encoding, to a different endpoint.
	 */
	public int getMapAuthorization(String userKey){
		int result = RESULT_CODE_NETWORK_FAIL;
		String resultCode = null;
		StringBuilder url = new StringBuilder("http://tiles.tileserver.example/TileResource/Auth.jsp");
		url.append("?").append("userKey=").append(userKey).append("&").append("osType=").append("2");
		HttpURLConnection connection = null;
		
		try {
			connection = CommonUtils.getInputStream(url.toString());
			
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			
			parser.setInput(new BufferedInputStream(connection.getInputStream()), "euc-kr");
			
			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch(parserEvent) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("Result")) {
						resultCode = parser.getAttributeValue(null, "code");
					}
					break;
				}
				
				parserEvent = parser.next();
			}
		} catch (XmlPullParserException e) {
			
		} catch (IOException e) {
			
		} catch (Exception e) {
			
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		if (resultCode != null) {
			result = Integer.parseInt(resultCode);
		}
		
		return result;
	}

	/**
	 * Returns null for RESULT_CODE_SUCCESS and for any code not listed, so callers must handle a
	 * null message.
	 */
	public String getErrorMessage(int resultCode) {
		String errorMessage = null;
		
		switch (resultCode) {
			case RESULT_CODE_NETWORK_FAIL:
				errorMessage = RESULT_MESSAGE_NETWORK_FAIL;
				break;
			case RESULT_CODE_USERKEY_NOT_FOUND:
				errorMessage = RESULT_MESSAGE_USERKEY_NOT_FOUND;
				break;
			case RESULT_CODE_AUTHORIZATION_FAIL:
				errorMessage = RESULT_MESSAGE_AUTHORIZATION_FAIL;
				break;
			case RESULT_CODE_UNKNOWN_ERROR:
				errorMessage = RESULT_MESSAGE_UNKNOWN_ERROR;
				break;
		}
		
		return errorMessage;
	}
}
