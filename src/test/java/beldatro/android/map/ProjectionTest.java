package beldatro.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import beldatro.android.utils.Projection;

/**
 * Projection.transCoordination between the coordinate systems the map names (KMap.getCoordString).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectionTest {

	Projection projection = new KMap(Robolectric.buildActivity(Activity.class).get(), "placeholder", "placeholder").getProjection();

	@Test
	public void wgs84ToUtmk() {
		assertCoord(1000000, 2000000, projection.transCoordination(Projection.WGS84, Projection.UTMK, new Coord(127.5f, 38f)), 0.5);
		assertCoord(953936.6, 1952043.0, projection.transCoordination(Projection.WGS84, Projection.UTMK, new Coord(126.9784f, 37.5666f)), 0.5);
		assertCoord(126.9784, 37.5666, projection.transCoordination(Projection.UTMK, Projection.WGS84, new Coord(953936.6f, 1952043.0f)), 1e-5);
	}

	@Test
	public void everyNamedSystemConvertsBothWays() {
		int[] systems = { Projection.Bessel, Projection.TM_W, Projection.TM_M, Projection.TM_E, Projection.KATEC, Projection.UTM_Zone52,
				Projection.UTM_Zone51, Projection.UTMK };
		Coord cityHall = new Coord(126.9784f, 37.5666f);
		for (int i = 0; i < systems.length; i++) {
			Coord there = projection.transCoordination(Projection.WGS84, systems[i], cityHall);
			assertFalse("system " + systems[i], there.getX() == 0 && there.getY() == 0);
			assertCoord(126.9784, 37.5666, projection.transCoordination(systems[i], Projection.WGS84, there), 1e-5);
		}
		// central belt: about 2 km west of its 127E meridian and 48 km south of 38N
		Coord central = projection.transCoordination(Projection.WGS84, Projection.TM_M, cityHall);
		assertEquals(198000, central.getX(), 1000);
		assertEquals(452000, central.getY(), 1000);
		// an unnamed system fails the conversion, which leaves the point at 0, 0
		assertCoord(0, 0, projection.transCoordination(Projection.WGS84, 2, cityHall), 0);
	}

	static void assertCoord(double x, double y, Coord actual, double delta) {
		assertEquals(x, actual.getX(), delta);
		assertEquals(y, actual.getY(), delta);
	}
}
