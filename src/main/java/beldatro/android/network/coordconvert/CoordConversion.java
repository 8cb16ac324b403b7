package beldatro.android.network.coordconvert;

/**
 * Converts a point from one coordinate system to another. Geographic systems take x = longitude
 * and y = latitude in degrees; projected systems take x = easting and y = northing in metres.
 */
public interface CoordConversion {

	public abstract DPoint Conv(DPoint src);
}
