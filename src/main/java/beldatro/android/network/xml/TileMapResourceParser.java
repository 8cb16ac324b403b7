/*
 * Downloads a tile map resource XML document over HTTP GET and fills a TileMapResourceInfo from
 * it. The constructor picks one of five fixed resource URLs by an integer type. getXMLData then
 * connects, streams the body into an XmlPullParser as euc-kr text, and copies the attributes of
 * recognized start tags into the info object as strings. A failure before parsing starts returns
 * null, while a parser or read error returns whatever fields were filled so far.
 */
package beldatro.android.network.xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TileMapResourceParser {
	/**
	 * This stays empty for any type outside 0 to 4, and getXMLData then fails to build a URL and
	 * returns null.
	 */
	String mapResourceURL = "";

	// HD지도, 기존타일지도, ServiceAir, 도로상황, 투표소 구분.

	public TileMapResourceParser(int xmlType) {
		if (xmlType == 0) {
			mapResourceURL = "http://tiles.example/TileResource/BaseMap/256/tilemapresource_hd.xml";
		} else if (xmlType == 1) {
			mapResourceURL = "http://tiles.example/TileResource/ServiceAir/256/tilemapresource_hd.xml";
		} else if (xmlType == 2) {
			mapResourceURL = "http://tiles.example/TileResource/HybridMap/256/tilemapresource_hd.xml";
		} else if (xmlType == 3) {
			mapResourceURL = "http://tiles.example/TileResource/Traffic/tilemapresource.xml";
		} else if (xmlType == 4) {
			mapResourceURL = "http://tiles.example/TileResource/ElectionMap/256/tilemapresource.xml";
		}
	}

	public TileMapResourceInfo getXMLData() {
		try {

			URL url = new URL(mapResourceURL);
			HttpURLConnection http = (HttpURLConnection) url.openConnection();

			http.setDoInput(true); // Allow Inputs
			http.setRequestMethod("GET"); // Set HTTP Method to GET.

			// Connecting may wait up to 20 seconds and each read up to 30 seconds before timing
			// out.
			http.setConnectTimeout(20 * 1000);
			http.setReadTimeout(30 * 1000);
			http.connect();

			TileMapResourceInfo tileMapResourceInfo = new TileMapResourceInfo();


			// TileSet 순번을 위해 cnt 변수 선언.
			int cnt = 0;

			// Errors from here on, including failure to open the response stream, are caught below
			// and still return the partly filled info object rather than null.
			try {

				// pull을 활용한 파서 객체 생성
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				// 서버 응답의 InputStream을 입력으로 설정
				xpp.setInput(new BufferedInputStream(http.getInputStream()), "euc-kr");
				int eventType = xpp.getEventType();

				// 문서의 끝까지 읽어들이면서 파싱 수행
				while (eventType != XmlPullParser.END_DOCUMENT) {

					// Only start tags are examined; text, end tags and unrecognized elements just
					// advance through next().
					if (eventType == XmlPullParser.START_TAG) {

						// xml 1행 버전태그명 입력
						if (xpp.getName().equals("TileMap")) {
							tileMapResourceInfo.setVersion(xpp.getAttributeValue(null, "version"));
						}
						// 최대, 최소 Corner
						else if (xpp.getName().equals("BoundingBox")) {
							// BoundingBox and Origin attributes are read by position, not by name,
							// so the stored values depend on attribute order in the document: the
							// first becomes minX, then minY, maxX and maxY.
							tileMapResourceInfo.setMinX(xpp.getAttributeValue(0));
							tileMapResourceInfo.setMinY(xpp.getAttributeValue(1));
							tileMapResourceInfo.setMaxX(xpp.getAttributeValue(2));
							tileMapResourceInfo.setMaxY(xpp.getAttributeValue(3));
						}
						// 원점 Origin의 경우...
						else if (xpp.getName().equals("Origin")) {
							tileMapResourceInfo.setOriginX(xpp.getAttributeValue(0));
							tileMapResourceInfo.setOriginY(xpp.getAttributeValue(1));
						}

						// Tile의 크기 및 이미지 정보
						else if (xpp.getName().equals("TileFormat")) {
							tileMapResourceInfo.setWidth(xpp.getAttributeValue(null, "width"));
							tileMapResourceInfo.setHeight(xpp.getAttributeValue(null, "height"));
							tileMapResourceInfo.setNormalImageType(xpp.getAttributeValue(null, "extension"));
							tileMapResourceInfo.setNormalMinLevel(xpp.getAttributeValue(null, "minlevel"));
							tileMapResourceInfo.setNormalMaxLevel(xpp.getAttributeValue(null, "maxlevel"));
						}

						// TileSet의 기준 Profile값을 추출
						else if (xpp.getName().equals("TileSets")) {
							tileMapResourceInfo.setNormalProfile(xpp.getAttributeValue(null, "profile"));
						}

						// UnitsPerPixel의 경우 추출
						else if (xpp.getName().equals("TileSet")) {
							// cnt numbers TileSet elements in document order from 0, so the third
							// TileSet is stored at index 2.
							tileMapResourceInfo.setTileSet(cnt, xpp.getAttributeValue(null, "units-per-pixel"));
							cnt = cnt + 1;
						}

						// HDResolution : HD지도일시 Profile값을 제외한 기타 정보 추출.
						else if (xpp.getName().equals("HDResolution")) {
							// HD values come from a separate element, so the normal values taken
							// from TileFormat and TileSets stay untouched.
							tileMapResourceInfo.setHdProfile(xpp.getAttributeValue(null, "profile"));
							tileMapResourceInfo.setHdImageType(xpp.getAttributeValue(null, "extension"));
							tileMapResourceInfo.setHdMinLevel(xpp.getAttributeValue(null, "minlevel"));
							tileMapResourceInfo.setHdMaxLevel(xpp.getAttributeValue(null, "maxlevel"));
							tileMapResourceInfo.setHdCaseType(xpp.getAttributeValue(null, "caseType"));
						}
					}

					eventType = xpp.next();
				} // end while
			} // end try

			catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return tileMapResourceInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

}
