package beldatro.android.network.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import mapserver.MapServerStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tile resource XMLs as the map server gives them (here the stand-in, stubs/mapserver).
 */
@RunWith(RobolectricTestRunner.class)
public class TileMapResourceParserTest {

	@BeforeClass
	public static void mapServer() throws Exception {
		MapServerStandIn.start();
	}

	@Test
	public void roadMapResourceIsRead() {
		TileMapResourceInfo road = new TileMapResourceParser(0).getXMLData();
		assertEquals("1.0.0", road.getVersion());
		assertEquals("600000.0 1300000.0 1400000.0 2100000.0", road.getMinX() + " " + road.getMinY() + " " + road.getMaxX() + " " + road.getMaxY());
		assertEquals("256", road.getWidth());
		assertEquals("13", road.getNormalMaxLevel());
		// Units per pixel halve at each level. Level 0 gives 2048, level 10 gives 2048 / 2^10 = 2,
		// and level 14 gives 2048 / 2^14 = 0.125, which is past normal max level 13.
		assertEquals(2048f, road.getUnitPerPixel(0), 0);
		assertEquals(2f, road.getUnitPerPixel(10), 0);
		assertEquals(0.125f, road.getUnitPerPixel(14), 0);
		assertEquals("http://tiles.example/TileResource/BaseMap/256/normal", road.getNormalProfile());
		assertEquals("png", road.getNormalImageType());
		assertEquals("http://tiles.example/TileResource/BaseMap/256/hd", road.getHdProfile());
		assertEquals("png", road.getHdImageType());
		assertEquals("uppercase", road.getHdCaseType());
	}

	@Test
	public void eachMapTypeHasItsResourceAndOthersNone() {
		// Map type n reads the resource in folders[n].
		String[] folders = { "BaseMap/256", "ServiceAir/256", "HybridMap/256", "Traffic", "ElectionMap/256" };
		for (int type = 0; type < folders.length; type++) {
			assertEquals("http://tiles.example/TileResource/" + folders[type] + "/normal", new TileMapResourceParser(type).getXMLData().getNormalProfile());
		}
		// Type 5 is past the last type, so the parser gives null rather than throwing.
		assertNull(new TileMapResourceParser(5).getXMLData());
	}
}
