/*
 * Stand-in for the outside servers the map library and the map screen call:
 *  - the map key check (sdk.tileserver.example/TileResource/AuthSDK.jsp and
 *    tiles.tileserver.example/TileResource/Auth.jsp). It is a licence check and this stand-in
 *    always refuses it: no key is registered here, so the answer is code 1 (no key given) or
 *    code 2 (key not accepted), never 0.
 *  - the tile server (tiles.example): the seven base images under TileResource/defaultImg, the
 *    five tile resource XMLs and the tiles they name (generated grid cells; 404 outside the grid).
 *  - the place search and reverse geocoding API (api.ktgis.com:10080), answered from the places
 *    list stubs/mapserver/places.txt.
 * The code keeps its fixed host names; stubs/hosts (given to the JVM as jdk.net.hosts.file)
 * points them at 127.0.0.1, where this server listens on ports 80 and 10080.
 */
package mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class MapServerStandIn {

	static final int WEB_PORT = 80;
	static final int API_PORT = 10080;

	/** key under which the running servers are kept in the system properties (one per JVM) */
	private static final String RUNNING = "mapserver.standin.running";

	/** places list, relative to the project directory (the tests' working directory) */
	private static final String PLACES_FILE = "stubs/mapserver/places.txt";

	/** extent of every tile set in UTM-K metres: minx, miny, maxx, maxy */
	static final double MIN_X = 600000, MIN_Y = 1300000, MAX_X = 1400000, MAX_Y = 2100000;
	static final int TILE_SIZE = 256;
	/** levels 0..14 are served; units per pixel halve at each level starting at 2048 */
	static final int LEVELS = 15;
	static final int MAX_LEVEL = 13;

	private static final String[] BASE_IMAGES = { "nodata_n6.png", "nodata_n7.png", "nodata_s6.png", "nodata_s7.png",
			"default_tile_256.png", "marker1.png", "defaultBalloon.png" };

	/** the five tile sets: folder under TileResource, resource XML name, tile colour, overlay or not */
	static final String[][] TILE_SETS = {
			{ "BaseMap/256", "tilemapresource_hd.xml", "f2efe6", "base" },
			{ "ServiceAir/256", "tilemapresource_hd.xml", "4b6b3a", "base" },
			{ "HybridMap/256", "tilemapresource_hd.xml", "ffd54f", "overlay" },
			{ "Traffic", "tilemapresource.xml", "e53935", "overlay" },
			{ "ElectionMap/256", "tilemapresource.xml", "3949ab", "overlay" } };

	private static final Pattern TILE_PATH = Pattern.compile(
			"/TileResource/(.+)/(normal|hd)/([lL])(\\d{2})/([rR])([0-9a-f]{8})/([cC])([0-9a-f]{8})\\.(\\w+)");

	static ArrayList<Place> places;

	static class Place {
		String name, sido, sgg, dong, beonji;
		double x, y;
	}

	/**
	 * Starts the servers unless this JVM already runs them (tests in several Robolectric sandboxes
	 * share the one pair of ports).
	 */
	public static synchronized void start() throws IOException {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(RUNNING) != null) {
				return;
			}
			System.setProperty("java.awt.headless", "true");
			places = readPlaces(new File(PLACES_FILE));

			HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", WEB_PORT), 50);
			web.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					handleWeb(exchange);
				}
			});
			HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", API_PORT), 50);
			api.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					handleApi(exchange);
				}
			});
			web.start();
			api.start();
			System.getProperties().put(RUNNING, new HttpServer[] { web, api });
		}
	}

	// ---------------------------------------------------------------- port 80

	static void handleWeb(HttpExchange exchange) throws IOException {
		try {
			String host = host(exchange);
			String path = exchange.getRequestURI().getRawPath();
			HashMap<String, String> query = rawQuery(exchange);

			if (host.equals("sdk.tileserver.example") && path.equals("/TileResource/AuthSDK.jsp")) {
				reply(exchange, 200, "text/xml", authAnswer(appKey(query.get("userKey"))).getBytes("US-ASCII"));
			} else if (host.equals("tiles.tileserver.example") && path.equals("/TileResource/Auth.jsp")) {
				reply(exchange, 200, "text/xml", authAnswer(query.get("userKey")).getBytes("US-ASCII"));
			} else if (host.equals("tiles.example")) {
				byte[] body = tileServer(path);
				if (body == null) {
					reply(exchange, 404, "text/plain", "no data".getBytes("US-ASCII"));
				} else {
					reply(exchange, 200, path.endsWith(".xml") ? "text/xml" : "image/png", body);
				}
			} else {
				reply(exchange, 404, "text/plain", "not found".getBytes("US-ASCII"));
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** The key part of the common check's userKey, Base64("appID:key"); null when it is not readable. */
	static String appKey(String userKey) {
		if (userKey == null) {
			return null;
		}
		try {
			String pair = new String(Base64.getDecoder().decode(userKey), "UTF-8");
			int colon = pair.indexOf(':');
			return colon < 0 ? null : pair.substring(colon + 1);
		} catch (IOException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** No key is registered with this stand-in: a missing key gets code 1, any other key code 2. */
	static String authAnswer(String key) {
		int code = (key == null || key.length() == 0 || key.equals("null")) ? 1 : 2;
		return "<?xml version=\"1.0\"?><Response><Result code=\"" + code + "\"/></Response>";
	}

	/** Base images, resource XMLs and tiles; null for anything the tile server does not hold. */
	static byte[] tileServer(String path) throws IOException {
		String defaultImg = "/TileResource/defaultImg/";
		if (path.startsWith(defaultImg)) {
			String name = path.substring(defaultImg.length());
			for (int i = 0; i < BASE_IMAGES.length; i++) {
				if (BASE_IMAGES[i].equals(name)) {
					return png(baseImage(name));
				}
			}
			return null;
		}
		for (int i = 0; i < TILE_SETS.length; i++) {
			if (path.equals("/TileResource/" + TILE_SETS[i][0] + "/" + TILE_SETS[i][1])) {
				return resourceXml(TILE_SETS[i]).getBytes("US-ASCII");
			}
		}
		Matcher m = TILE_PATH.matcher(path);
		if (!m.matches()) {
			return null;
		}
		String[] set = null;
		for (int i = 0; i < TILE_SETS.length; i++) {
			if (TILE_SETS[i][0].equals(m.group(1))) {
				set = TILE_SETS[i];
			}
		}
		boolean hd = m.group(2).equals("hd");
		// normal tiles are named in lower case, HD tiles in upper case (caseType "uppercase")
		String letters = m.group(3) + m.group(5) + m.group(7);
		if (set == null || !letters.equals(hd ? "LRC" : "lrc") || !m.group(9).equals("png")) {
			return null;
		}
		// an HD tile of level L is 256 px at half the units per pixel of L, i.e. the grid of L + 1
		int level = Integer.parseInt(m.group(4)) + (hd ? 1 : 0);
		long row = Long.parseLong(m.group(6), 16);
		long column = Long.parseLong(m.group(8), 16);
		if (level >= LEVELS || column >= tilesAcross(level, MAX_X - MIN_X) || row >= tilesAcross(level, MAX_Y - MIN_Y)) {
			return null;
		}
		return png(tile(set, Integer.parseInt(m.group(4)), (int) column, (int) row));
	}

	static double unitsPerPixel(int level) {
		return 2048.0 / (1 << level);
	}

	static long tilesAcross(int level, double extent) {
		return (long) Math.ceil(extent / (TILE_SIZE * unitsPerPixel(level)));
	}

	static String resourceXml(String[] set) {
		String base = "http://tiles.example/TileResource/" + set[0];
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n");
		xml.append("<TileMap version=\"1.0.0\" tilemapservice=\"").append(base).append("\">\n");
		xml.append("  <Title>").append(set[0]).append("</Title>\n");
		xml.append("  <SRS>UTMK</SRS>\n");
		xml.append("  <BoundingBox minx=\"").append(MIN_X).append("\" miny=\"").append(MIN_Y)
				.append("\" maxx=\"").append(MAX_X).append("\" maxy=\"").append(MAX_Y).append("\"/>\n");
		xml.append("  <Origin x=\"").append(MIN_X).append("\" y=\"").append(MAX_Y).append("\"/>\n");
		xml.append("  <TileFormat width=\"").append(TILE_SIZE).append("\" height=\"").append(TILE_SIZE)
				.append("\" mime-type=\"image/png\" extension=\"png\" minlevel=\"0\" maxlevel=\"").append(MAX_LEVEL).append("\"/>\n");
		xml.append("  <TileSets profile=\"").append(base).append("/normal\">\n");
		for (int level = 0; level < LEVELS; level++) {
			xml.append("    <TileSet href=\"").append(level).append("\" units-per-pixel=\"").append(unitsPerPixel(level))
					.append("\" order=\"").append(level).append("\"/>\n");
		}
		xml.append("  </TileSets>\n");
		xml.append("  <HDResolution profile=\"").append(base).append("/hd\" extension=\"png\" minlevel=\"0\" maxlevel=\"")
				.append(MAX_LEVEL).append("\" caseType=\"uppercase\"/>\n");
		xml.append("</TileMap>\n");
		return xml.toString();
	}

	// ---------------------------------------------------------------- port 10080

	static void handleApi(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			HashMap<String, String> query = decoded(rawQuery(exchange));
			String answer = null;
			if (!host(exchange).equals("api.ktgis.com")) {
				answer = null;
			} else if (path.equals("/v1/search/GetPoiWithinNearArea.xml")) {
				answer = search(query.get("name"), number(query.get("x")), number(query.get("y")), query.get("resultCnt"));
			} else if (path.equals("/v1/rest/geocode/Rgeocode.xml")) {
				answer = address(number(query.get("x")), number(query.get("y")));
			}
			if (answer == null) {
				reply(exchange, 400, "text/plain", "bad request".getBytes("US-ASCII"));
			} else {
				reply(exchange, 200, "text/xml; charset=UTF-8", answer.getBytes("UTF-8"));
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/**
	 * Places whose name holds the searched text, nearest to (x, y) first when the point is a
	 * number, at most resultCnt of them (10 when not given).
	 */
	static String search(String name, double x, double y, String resultCnt) {
		if (name == null || name.trim().length() == 0) {
			return null;
		}
		ArrayList<Place> found = new ArrayList<Place>();
		for (int i = 0; i < places.size(); i++) {
			if (places.get(i).name.contains(name.trim())) {
				found.add(places.get(i));
			}
		}
		if (!Double.isNaN(x) && !Double.isNaN(y)) {
			Collections.sort(found, nearestTo(x, y));
		}
		int count = resultCnt == null ? 10 : Integer.parseInt(resultCnt);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RESULT>");
		xml.append("<COUNT>").append(Math.min(count, found.size())).append("</COUNT><POI>");
		for (int i = 0; i < found.size() && i < count; i++) {
			Place p = found.get(i);
			xml.append("<DATA><NAME>").append(p.name).append("</NAME>");
			xml.append("<X>").append(String.format(Locale.US, "%.1f", p.x)).append("</X>");
			xml.append("<Y>").append(String.format(Locale.US, "%.1f", p.y)).append("</Y>");
			xml.append("<SIDO>").append(p.sido).append("</SIDO><SGG>").append(p.sgg).append("</SGG>");
			xml.append("<DONG>").append(p.dong).append("</DONG><BEONJI>").append(p.beonji).append("</BEONJI></DATA>");
		}
		xml.append("</POI></RESULT>\n");
		return xml.toString();
	}

	/** The address of the place nearest to (x, y); null (bad request) when the point is not a number. */
	static String address(double x, double y) {
		if (Double.isNaN(x) || Double.isNaN(y) || places.isEmpty()) {
			return null;
		}
		Place nearest = Collections.min(places, nearestTo(x, y));
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RESULT><ADDRESS>" + nearest.sido + " " + nearest.sgg + " "
				+ nearest.dong + " " + nearest.beonji + "</ADDRESS><NAME>" + nearest.name + "</NAME></RESULT>\n";
	}

	/** Orders places by their distance from (x, y), nearest first. */
	static Comparator<Place> nearestTo(final double x, final double y) {
		return new Comparator<Place>() {
			public int compare(Place a, Place b) {
				return Double.compare(distance(a, x, y), distance(b, x, y));
			}
		};
	}

	static double distance(Place p, double x, double y) {
		return Math.hypot(p.x - x, p.y - y);
	}

	/** NaN when the value is missing or not a finite number */
	static double number(String value) {
		try {
			double d = Double.parseDouble(value);
			return Double.isInfinite(d) ? Double.NaN : d;
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	/**
	 * Reads the places list: one place a line, tab separated: name, longitude, latitude (WGS84
	 * degrees), sido, sgg, dong, beonji. Lines starting with # are comments.
	 */
	static ArrayList<Place> readPlaces(File file) throws IOException {
		ArrayList<Place> list = new ArrayList<Place>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\t");
				Place p = new Place();
				p.name = fields[0];
				double[] utmk = toUtmk(Double.parseDouble(fields[1]), Double.parseDouble(fields[2]));
				p.x = utmk[0];
				p.y = utmk[1];
				p.sido = fields[3];
				p.sgg = fields[4];
				p.dong = fields[5];
				p.beonji = fields[6];
				list.add(p);
			}
		} finally {
			reader.close();
		}
		return list;
	}

	/** WGS84 longitude/latitude to UTM-K metres */
	private static final CoordinateTransform TO_UTMK = new CoordinateTransformFactory().createTransform(
			new CRSFactory().createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs"),
			new CRSFactory().createFromParameters("UTMK", "+proj=tmerc +lat_0=38 +lon_0=127.5 +k=0.9996 +x_0=1000000 +y_0=2000000 +ellps=GRS80 +units=m +no_defs"));

	/** WGS84 longitude/latitude to UTM-K metres, by proj4j. */
	static double[] toUtmk(double lon, double lat) {
		ProjCoordinate utmk = TO_UTMK.transform(new ProjCoordinate(lon, lat), new ProjCoordinate());
		return new double[] { utmk.x, utmk.y };
	}

	// ---------------------------------------------------------------- images

	/** A grid cell in the set's colour (only lines on a clear ground for overlays) with level, column and row written in it. */
	static BufferedImage tile(String[] set, int level, int column, int row) {
		BufferedImage image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		Color colour = new Color(Integer.parseInt(set[2], 16));
		if (set[3].equals("base")) {
			g.setColor(colour);
			g.fillRect(0, 0, TILE_SIZE, TILE_SIZE);
			g.setColor(colour.darker());
		} else {
			g.setColor(colour);
		}
		g.drawRect(0, 0, TILE_SIZE - 1, TILE_SIZE - 1);
		digits(g, String.valueOf(level), 12, 12);
		digits(g, String.valueOf(column), 12, 40);
		digits(g, String.valueOf(row), 12, 68);
		g.dispose();
		return image;
	}

	static BufferedImage baseImage(String name) {
		if (name.equals("marker1.png")) {
			BufferedImage image = new BufferedImage(32, 40, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = smooth(image);
			g.setColor(new Color(0xd32f2f));
			g.fillPolygon(new int[] { 6, 26, 16 }, new int[] { 20, 20, 40 }, 3);
			g.fillOval(2, 0, 28, 28);
			g.setColor(Color.WHITE);
			g.fillOval(10, 8, 12, 12);
			g.dispose();
			return image;
		}
		if (name.equals("defaultBalloon.png")) {
			BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = smooth(image);
			g.setColor(new Color(0x37, 0x47, 0x4f, 0xe0));
			g.fillRoundRect(0, 0, 64, 32, 12, 12);
			g.fillPolygon(new int[] { 24, 40, 32 }, new int[] { 31, 31, 40 }, 3);
			g.dispose();
			return image;
		}
		BufferedImage image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xe0e0e0));
		g.fillRect(0, 0, TILE_SIZE, TILE_SIZE);
		g.setColor(new Color(0xbdbdbd));
		g.drawRect(0, 0, TILE_SIZE - 1, TILE_SIZE - 1);
		if (name.startsWith("nodata")) {
			// "no data here": hatched, darker for the satellite images
			g.setColor(name.startsWith("nodata_s") ? new Color(0x757575) : new Color(0xbdbdbd));
			g.setStroke(new BasicStroke(2));
			for (int d = -TILE_SIZE; d < TILE_SIZE; d += 32) {
				g.drawLine(d, TILE_SIZE, d + TILE_SIZE, 0);
			}
		}
		g.dispose();
		return image;
	}

	static Graphics2D smooth(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		return g;
	}

	/** 3x5 pixel digits, one row of three bits per line, top line first */
	private static final int[] GLYPHS = { 075557, 022227, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717 };

	/** Writes decimal digits with the 3x5 glyphs at 4 px a dot (no font needed). */
	static void digits(Graphics2D g, String text, int left, int top) {
		for (int i = 0; i < text.length(); i++) {
			int glyph = GLYPHS[text.charAt(i) - '0'];
			for (int dot = 0; dot < 15; dot++) {
				if ((glyph & (1 << (14 - dot))) != 0) {
					g.fillRect(left + i * 16 + (dot % 3) * 4, top + (dot / 3) * 4, 4, 4);
				}
			}
		}
	}

	static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- http

	static String host(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) {
			return "";
		}
		int colon = host.indexOf(':');
		return (colon < 0 ? host : host.substring(0, colon)).toLowerCase();
	}

	/** Query parameters as sent (not decoded: the key check's Base64 is sent without URL encoding). */
	static HashMap<String, String> rawQuery(HttpExchange exchange) {
		HashMap<String, String> map = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			String[] pairs = query.split("&");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0) {
					map.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
				}
			}
		}
		return map;
	}

	static HashMap<String, String> decoded(HashMap<String, String> raw) throws IOException {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String key : raw.keySet()) {
			map.put(key, URLDecoder.decode(raw.get(key), "UTF-8"));
		}
		return map;
	}

	static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
