package beldatro.android.network.coordconvert;

import java.util.HashMap;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Makes a CoordConversion between two coordinate systems. A system is named by "UTMK", by an
 * "EPSG:" code or by a proj4 parameter string starting with "+".
 */
public class CoordConversionFactory {

	/** Korean 1985 (Bessel) to WGS84 datum shift */
	private static final String KOREA_BESSEL_TOWGS84 = "+towgs84=-146.43,507.89,681.46";

	private static final HashMap<String, String> definitions = new HashMap<String, String>();

	static {
		// UTM-K (Korea 2000 Unified CS)
		definitions.put("UTMK", "+proj=tmerc +lat_0=38 +lon_0=127.5 +k=0.9996 +x_0=1000000 +y_0=2000000 +ellps=GRS80 +units=m +no_defs");
		// WGS84 longitude / latitude
		definitions.put("EPSG:4326", "+proj=longlat +datum=WGS84 +no_defs");
		// Korean 1985 (Bessel) longitude / latitude
		definitions.put("EPSG:61626405", "+proj=longlat +ellps=bessel " + KOREA_BESSEL_TOWGS84 + " +no_defs");
		// Korean 1985 TM east / central / west belt
		definitions.put("EPSG:2096", "+proj=tmerc +lat_0=38 +lon_0=129 +k=1 +x_0=200000 +y_0=500000 +ellps=bessel " + KOREA_BESSEL_TOWGS84 + " +units=m +no_defs");
		definitions.put("EPSG:2097", "+proj=tmerc +lat_0=38 +lon_0=127 +k=1 +x_0=200000 +y_0=500000 +ellps=bessel " + KOREA_BESSEL_TOWGS84 + " +units=m +no_defs");
		definitions.put("EPSG:2098", "+proj=tmerc +lat_0=38 +lon_0=125 +k=1 +x_0=200000 +y_0=500000 +ellps=bessel " + KOREA_BESSEL_TOWGS84 + " +units=m +no_defs");
	}

	private static final CRSFactory crsFactory = new CRSFactory();
	private static final CoordinateTransformFactory transformFactory = new CoordinateTransformFactory();

	public static CoordConversion createCoordConversion(String srcCoordSystem, String dstCoordSystem) {
		final CoordinateTransform transform = transformFactory.createTransform(createCRS(srcCoordSystem), createCRS(dstCoordSystem));

		return new CoordConversion() {
			public DPoint Conv(DPoint src) {
				ProjCoordinate result = transform.transform(new ProjCoordinate(src.x, src.y), new ProjCoordinate());

				DPoint dst = new DPoint();
				dst.x = result.x;
				dst.y = result.y;
				return dst;
			}
		};
	}

	private static CoordinateReferenceSystem createCRS(String coordSystem) {
		String definition = definitions.get(coordSystem);

		if (definition == null && coordSystem.startsWith("+")) {
			definition = coordSystem;
			// A Bessel system given without a datum shift is taken to be on the Korean 1985 datum.
			if (definition.contains("+ellps=bessel") && !definition.contains("+towgs84")) {
				definition = definition + " " + KOREA_BESSEL_TOWGS84;
			}
		}

		if (definition != null) {
			return crsFactory.createFromParameters(coordSystem, definition);
		}

		// Other EPSG codes (e.g. the Tokyo datum UTM zones) come from proj4j's EPSG table.
		return crsFactory.createFromName(coordSystem);
	}
}
