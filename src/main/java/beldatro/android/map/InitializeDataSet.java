/*
 * Collects the results of map start-up: a success flag, shared resources and tile resource info
 * for five map types. Base types (road, satellite, hybrid) and extension types (traffic, election)
 * are kept by separate setter and getter pairs, so each pair routes only its own type constants.
 */
package beldatro.android.map;

import beldatro.android.network.xml.TileMapResourceInfo;
import beldatro.android.utils.CommonUtils;

class InitializeDataSet {
	/**
	 * Starts true and only goes false through failInitialize, so a set that has never been filled
	 * still reports success.
	 */
	boolean isSuccess = true;

	TileMapResourceInfo roadMapTileResourceInfo;
	TileMapResourceInfo satelliteMapTileResourceInfo;
	TileMapResourceInfo hybridMapTileResourceInfo;
	TileMapResourceInfo trafficMapTileResourceInfo;
	TileMapResourceInfo electionMapTileResourceInfo;
	CommonUtils commonUtils;

	public void failInitialize() {
		isSuccess = false;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setCommonData(CommonUtils commonData) {
		this.commonUtils = commonData;
	}

	public CommonUtils getCommonData() {
		return commonUtils;
	}

	// map types: 0 road, 1 satellite, 2 hybrid, 3 traffic, 4 election
	public void setBaseTileResourceInfo(int mapType, TileMapResourceInfo tileMapResourceInfo) {
		// Only road, satellite and hybrid are stored here. A traffic or election type, or any
		// unknown value, is silently ignored.
		switch (mapType) {
		case KMap.ROAD_MAP:
			this.roadMapTileResourceInfo = tileMapResourceInfo;
			break;

		case KMap.SATELLITE_MAP:
			this.satelliteMapTileResourceInfo = tileMapResourceInfo;
			break;

		case KMap.HYBRID_MAP:
			this.hybridMapTileResourceInfo = tileMapResourceInfo;
			break;

		default:
			break;
		}
	}

	/**
	 * Returns null for a type that was never set or is not one of the three base types.
	 */
	public TileMapResourceInfo getBaseMapTileResourceInfo(int mapType) {
		TileMapResourceInfo returnResourceInfo = null;

		switch (mapType) {
		case KMap.ROAD_MAP:
			returnResourceInfo = roadMapTileResourceInfo;
			break;

		case KMap.SATELLITE_MAP:
			returnResourceInfo = satelliteMapTileResourceInfo;
			break;

		case KMap.HYBRID_MAP:
			returnResourceInfo = hybridMapTileResourceInfo;
			break;

		default:
			break;
		}

		return returnResourceInfo;
	}

	/**
	 * Only traffic and election are stored here, and base types fall through to the ignored
	 * default.
	 */
	public void setExtensionTileResourceInfo(int mapType, TileMapResourceInfo tileMapResourceInfo) {
		switch (mapType) {
		case KMap.TRAFFIC_MAP:
			this.trafficMapTileResourceInfo = tileMapResourceInfo;
			break;

		case KMap.ELECTION_MAP:
			this.electionMapTileResourceInfo = tileMapResourceInfo;
			break;

		default:
			break;
		}
	}

	public TileMapResourceInfo getExtensionMapTileResourceInfo(int mapType) {
		TileMapResourceInfo returnResourceInfo = null;

		switch (mapType) {
		case KMap.TRAFFIC_MAP:
			returnResourceInfo = trafficMapTileResourceInfo;
			break;

		case KMap.ELECTION_MAP:
			returnResourceInfo = electionMapTileResourceInfo;
			break;
		default:
			break;
		}

		return returnResourceInfo;
	}
}
