package beldatro.android.map;

import android.graphics.Bitmap;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowLooper;

import beldatro.android.network.MapManager;
import beldatro.android.network.xml.TileMapResourceParser;
import beldatro.android.utils.CommonUtils;

/**
 * Map tries behind the key check. The stand-in map server refuses every key, so after the map's
 * own check has ended, the initialisation result is built the way InitializeThread builds it
 * after a successful check (base images and tile resource XMLs fetched through CommonUtils and
 * TileMapResourceParser) and handed to the map's initialisation handler. All after that is the
 * map's own code.
 */
public class MapTries {

	/** Waits for the map's own key check to end and delivers what it sent. */
	public static void keyCheckDone(KMap map) throws Exception {
		((Thread) field(map, "initializeThread")).join(30000);
		ShadowLooper.idleMainLooper();
	}

	public static void passKeyCheck(KMap map) throws Exception {
		keyCheckDone(map);
		InitializeThread thread = (InitializeThread) field(map, "initializeThread");

		InitializeDataSet data = new InitializeDataSet();
		CommonUtils common = new CommonUtils();
		data.setCommonData(common);
		if (!common.getBaseResource(map.getContext())) {
			throw new AssertionError("base images not served");
		}
		for (int type = 0; type <= 2; type++) {
			data.setBaseTileResourceInfo(type, new TileMapResourceParser(type).getXMLData());
		}
		for (int type = 3; type <= 4; type++) {
			data.setExtensionTileResourceInfo(type, new TileMapResourceParser(type).getXMLData());
		}
		thread.mHandler.sendMessage(thread.mHandler.obtainMessage(0, data));
		ShadowLooper.idleMainLooper();
	}

	/** The map's tile (column, row) of the current level and type, waiting up to 10 s for its download. */
	public static Bitmap tile(KMap map, int column, int row) throws Exception {
		MapManager tiles = (MapManager) field(map, "mapManagerBase");
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			Bitmap tile = tiles.getMap(column, row);
			if (tile != null) {
				return tile;
			}
			Thread.sleep(50);
		}
		return null;
	}

	static Object field(KMap map, String name) throws Exception {
		Field f = KMap.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(map);
	}
}
