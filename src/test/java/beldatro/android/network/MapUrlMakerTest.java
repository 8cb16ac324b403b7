package beldatro.android.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tile addresses: {profile}/{l}{zoom}/{r}{row}/{c}{column}.{extension}, letters upper case only for
 * the HD case type "uppercase".
 */
public class MapUrlMakerTest {

	@Test
	public void tileUrlLetterCaseFollowsCaseType() {
		String profile = "http://tiles.example/TileResource/BaseMap/256/hd";
		// Row and column are used exactly as given, hex digits included. The case type changes
		// only the l, r and c prefix letters.
		assertEquals(profile + "/L10/R00000130/C000002b9.png", MapUrlMaker.makeMapUrl(profile, "10", "000002b9", "00000130", "png", "uppercase").toString());
		assertEquals(profile + "/l07/r0000000a/cffffffff.jpg", MapUrlMaker.makeMapUrl(profile, "07", "ffffffff", "0000000a", "jpg", "lowercase").toString());
		// A null case type gives the lower-case form.
		assertEquals(profile + "/l07/r0000000a/cffffffff.jpg", MapUrlMaker.makeMapUrl(profile, "07", "ffffffff", "0000000a", "jpg", (String) null).toString());
	}
}
