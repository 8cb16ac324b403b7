package beldatro.android.utils;

import beldatro.android.map.Coord;
import beldatro.android.map.Pixel;

/**
 * Converts between geographic coordinates and screen pixels, and between the coordinate systems
 * listed by the constants below.
 */
public interface Projection{
	// 위경도 좌표계를 픽셀 좌표로 변환한다.  
	public abstract Pixel toPixel(Coord toGeoPoint); 
	// 픽셀 좌표를 위경도 좌표계로 변환한다.  
	public abstract Coord toCoord(Pixel toPixelPoint);
	
	/**
	 * 두개의 좌표계간 좌표변환
	 * 
	 * @param coordSystem
	 *            좌표계
	 *            <ol>
	 *            <li>Projection.Bessel</li>
	 *            <li>Projection.WGS84</li>
	 *            <li>Projection.TM_W</li>
	 *            <li>Projection.TM_M</li>
	 *            <li>Projection.TM_E</li>
	 *            <li>Projection.KATEC</li>
	 *            <li>Projection.UTM_Zone52</li>
	 *            <li>Projection.UTM_Zone51</li>
	 *            <li>Projection.UTMK</li>
	 *            </ol>
	 * @param converseCoordSystem
	 *            변환될 좌표계
	 *            <ol>
	 *            <li>Projection.Bessel</li>
	 *            <li>Projection.WGS84</li>
	 *            <li>Projection.TM_W</li>
	 *            <li>Projection.TM_M</li>
	 *            <li>Projection.TM_E</li>
	 *            <li>Projection.KATEC</li>
	 *            <li>Projection.UTMK</li>
	 *            <li>Projection.UTM_Zone52</li>
	 *            <li>Projection.UTM_Zone51</li>
	 *            </ol>
	 * @param coord
	 *            좌표값
	 * @return 변환된 좌표
	 */
	public abstract Coord transCoordination(int coordSystem, int converseCoordSystem, Coord coord);

	/** Bessel 경위도 좌표 */
	int Bessel = 0;

	/** WGS84 경위도 좌표 */
	int WGS84 = 1;

	/** 서부원점(TM) 좌표 */
	int TM_W = 3;

	/** 중부원점(TM) 좌표 */
	int TM_M = 4;

	/** 동부원점(TM) 좌표 */
	int TM_E = 5;

	/** Korean Azimuthal Equidistant Conical projection(KATEC) - 중부원점 **/
	int KATEC = 6;

	/** UTM-K Zone52 좌표계 */
	int UTM_Zone52 = 7;

	/** UTM-K Zone51 좌표계 */
	int UTM_Zone51 = 8;

	/** 광역좌표계 */
	int UTMK = 9;
}
