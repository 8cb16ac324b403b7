/*
 * Runs map start-up on a background thread in a fixed order: authorization, then base resources,
 * then tile resource info for each map type. The first step that fails marks the shared
 * InitializeDataSet as failed. Whether the run succeeds or fails, the set is posted to the Handler
 * as message 0. Every step first checks the interrupt flag, and interrupt() is also how run ends
 * its single pass.
 */
package beldatro.android.map;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

import beldatro.android.network.Authorization;
import beldatro.android.network.xml.TileMapResourceInfo;
import beldatro.android.network.xml.TileMapResourceParser;
import beldatro.android.utils.CommonUtils;

class InitializeThread extends Thread {

	Context context;

	String appID;
	String apiKey;
	String authType;

	Handler mHandler;
	InitializeDataSet initializeDataSet;

	InitializeThread(Context context, HashMap<String, String> attributes, Handler mHandler) {
		this.context = context;

		// The attribute keys are "appID", "userKey" and "authType". A missing key leaves the field
		// null.
		this.appID = attributes.get("appID");
		this.apiKey = attributes.get("userKey");
		this.authType = attributes.get("authType");
		this.mHandler = mHandler;
		this.initializeDataSet = new InitializeDataSet();
	}

	@Override
	public void run() {
		// The loop makes at most one pass: each path either breaks or calls interrupt(). If the
		// thread is interrupted before run starts, no message is sent at all.
		while (!isInterrupted()) {
			if (!mapAuthorization(appID, apiKey, authType, mHandler)) {
				interrupt();
				initializeDataSet.failInitialize();
				sendInitializeResult();
				break;
			}

			if (!getMapBaseResource(initializeDataSet)) {
				interrupt();
				initializeDataSet.failInitialize();
				sendInitializeResult();
				break;
			}

			if (!getTileResourceInfo(initializeDataSet)) {
				interrupt();
				initializeDataSet.failInitialize();
				sendInitializeResult();
				break;
			}

			sendInitializeResult();
			interrupt();
		}
	}

	// message 0: initialization result
	private void sendInitializeResult() {
		// The Handler receives message 0 with the InitializeDataSet as its obj, after both
		// successful and failed runs.
		mHandler.sendMessage(mHandler.obtainMessage(0, initializeDataSet));
	}

	// map types: 0 road, 1 satellite, 2 hybrid, 3 traffic, 4 election
	private boolean getTileResourceInfo(InitializeDataSet initializeDataSet) {
		// Types are parsed in the order road, satellite, hybrid, traffic, election, and parsing
		// stops at the first null result. Results stored before that point stay in the set.
		if (isInterrupted()) {
			return false;
		} else {
			boolean isSuccess = true;

			isSuccess = parseBaseMapTileResource(KMap.ROAD_MAP, initializeDataSet);
			if (!isSuccess) {
				return false;
			}

			isSuccess = parseBaseMapTileResource(KMap.SATELLITE_MAP, initializeDataSet);
			if (!isSuccess) {
				return false;
			}

			isSuccess = parseBaseMapTileResource(KMap.HYBRID_MAP, initializeDataSet);
			if (!isSuccess) {
				return false;
			}

			isSuccess = parseExtensionMapTileResource(KMap.TRAFFIC_MAP, initializeDataSet);
			if (!isSuccess) {
				return false;
			}

			isSuccess = parseExtensionMapTileResource(KMap.ELECTION_MAP, initializeDataSet);
			if (!isSuccess) {
				return false;
			}
		}

		return true;
	}

	private boolean parseBaseMapTileResource(int MapType, InitializeDataSet initialDataSet) {
		TileMapResourceParser xmlParser = new TileMapResourceParser(MapType);
		TileMapResourceInfo tileResourceInfo = xmlParser.getXMLData();

		if (tileResourceInfo == null) {
			return false;
		} else {
			// The result is stored in this thread's initializeDataSet field.
			initializeDataSet.setBaseTileResourceInfo(MapType, tileResourceInfo);
		}

		return true;
	}

	private boolean parseExtensionMapTileResource(int MapType, InitializeDataSet initialDataSet) {
		TileMapResourceParser xmlParser = new TileMapResourceParser(MapType);
		TileMapResourceInfo tileResourceInfo = xmlParser.getXMLData();

		if (tileResourceInfo == null) {
			return false;
		} else {
			initializeDataSet.setExtensionTileResourceInfo(MapType, tileResourceInfo);
		}

		return true;
	}

	private boolean getMapBaseResource(InitializeDataSet initializeDataSet) {
		boolean result = false;

		if (!isInterrupted()) {
			CommonUtils commonData = new CommonUtils();
			// The CommonUtils is attached before loading, so the set holds it even when
			// getBaseResource fails.
			initializeDataSet.setCommonData(commonData);

			if (commonData.getBaseResource(context)) {
				result = true;
			}
		}

		return result;
	}

	private boolean mapAuthorization(String appID, String apiKey, String authType, Handler mHandler) {
		boolean authorizationResult = false;
		Authorization authorizer = Authorization.getInstance();

		int result;

		if (!isInterrupted()) {
			// Authorization is tried up to two times, and a result of 0 counts as success.
			// authType is compared with equals, so a null "authType" attribute throws
			// NullPointerException.
			for (int i = 0; i < 2; i++) {
				if (authType.equals("auth_common")) {
					result = authorizer.getMapAuthorization(appID, apiKey);
				} else {
					result = authorizer.getMapAuthorization(apiKey);
				}

				if (result == 0) {
					authorizationResult = true;
					break;
				}

				// message 1: authentication failure after the second attempt
				if (i == 1) {
					// When authorization fails, message 1 carries the error text, and run then
					// also posts message 0 with the failed set.
					mHandler.sendMessage(mHandler.obtainMessage(1, authorizer.getErrorMessage(result)));
					authorizationResult = false;
				}
			}
		} else {
			authorizationResult = false;
		}

		return authorizationResult;
	}
}
