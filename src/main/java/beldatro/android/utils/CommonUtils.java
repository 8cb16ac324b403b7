/*
 * Downloads images and raw bytes over HTTP, reports storage space, and holds per-instance
 * placeholder tile bitmaps and marker drawables fetched from fixed URLs. getBaseResource fills
 * those fields through initBitmap and initDrawable, which both open connections via
 * getInputStream. getNullImage then picks one of the four placeholder tiles by map type and zoom
 * level, and clearData recycles the bitmaps and nulls the fields. The static download helpers each
 * open and close their own connection and share no state. getBaseResource must run before
 * getNullImage, since the fields start as null.
 */
package beldatro.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommonUtils {
	public final static String RESOURCE_NULL_TILE_ROAD_6_UNDER = "http://tiles.example/TileResource/defaultImg/nodata_n6.png";
	public final static String RESOURCE_NULL_TILE_ROAD_7_UPPER = "http://tiles.example/TileResource/defaultImg/nodata_n7.png";
	public final static String RESOURCE_NULL_TILE_SATELLITE_6_UNDER = "http://tiles.example/TileResource/defaultImg/nodata_s6.png";
	public final static String RESOURCE_NULL_TILE_SATELLITE_7_UPPER = "http://tiles.example/TileResource/defaultImg/nodata_s7.png";
	public final static String RESOURCE_PIN_URL = "http://tiles.example/TileResource/defaultImg/marker1.png";
	public final static String RESOURCE_DEFAULT_BG_256_URL = "http://tiles.example/TileResource/defaultImg/default_tile_256.png";
	public final static String RESOURCE_DEFAULT_BG_128_URL = "http://tiles.example/TileResource/defaultImg/default_tile_128.png";
	public final static String INNER_AUTHORIZATION_URL = "http://tiles.example/TileResource/Auth.jsp";
	public final static String COMMMON_AUTHORIZATION_URL = "http://mapservice.example/TileResource/AuthSDK.jsp";
	public final static String RESOURCE_BALLOON_URL = "http://tiles.example/TileResource/defaultImg/defaultBalloon.png";
	
	public final static String TRAFFIC_URL = "http://mapservice.example/TileResource/Traffic/tilemapresource.xml";
	public final static String HYBRID_URL = "http://mapservice.example/TileResource/HybridMap/256/tilemapresource_hd.xml";
	public final static String SATELLITE_URL = "http://mapservice.example/TileResource/ServiceAir/256/tilemapresource_hd.xml";
	public final static String ROADMAP_URL = "http://mapservice.example/TileResource/BaseMap/256/tilemapresource_hd.xml";
	public final static String ELECTION_URL = "http://mapservice.example/TileResource/ElectionMap/256/tilemapresource.xml";
	
	public final static String RP_URL = "http://portal.example/lbsportal/provider.jsp?coordtype=7";
	public final static String AUTH_TYPE = "authType"; 
	public final static String AUTH_INNER = "auth_inner";
	public final static String AUTH_COMMON = "auth_common";
	public final static String APP_ID = "appID";
	public final static String USER_KEY = "userKey";
	/**
	 * These public fields stay null until getBaseResource assigns them, and clearData sets all of
	 * them but NULL_IMAGE_DUMMY back to null.
	 */
	public Bitmap NULL_IMAGE_SATELLITE_6_UNDER = null;
	public Bitmap NULL_IMAGE_SATELLITE_7_UPPER = null;
	public Bitmap NULL_IMAGE_ROAD_6_UNDER = null;
	public Bitmap NULL_IMAGE_ROAD_7_UPPER = null;
	public Bitmap NULL_IMAGE_DUMMY = null;
	public Bitmap DEFAULT_IMAGE = null;
	public Drawable MARKER_ICON = null;
	public Drawable BALLOON_ICON = null;
	
    /**
     * Decodes the whole response body into a Bitmap using a new DefaultHttpClient per call.
     * BitmapFactory returns null for data it cannot decode, so undecodable content gives null
     * instead of an exception. Every catch rethrows unchanged, and the finally block shuts the
     * connection manager down on both success and failure.
     */
    public static Bitmap getImage(String downloadURL) throws Exception {
    	HttpGet httpRequest = null;
    	HttpClient client = null;
    	HttpResponse response = null;
    	HttpEntity httpEntity = null;
    	BufferedHttpEntity buffHttpEntity = null;
    	BufferedInputStream bInputStream = null;
        Bitmap returnValue = null;
               
        try
        {      	
	    	URL imageURL = new URL(downloadURL);
	
	    	httpRequest = new HttpGet(imageURL.toURI());		 
	    	client = new DefaultHttpClient();    	
			
	    	response = client.execute(httpRequest);
	    	httpEntity = response.getEntity();
	    	buffHttpEntity = new BufferedHttpEntity(httpEntity);
	    	bInputStream = new BufferedInputStream(buffHttpEntity.getContent());
	    
	    	returnValue = BitmapFactory.decodeStream(bInputStream);
            
	        bInputStream.close();
        }
        catch (FileNotFoundException e) { throw e; }
        catch (IOException e) { throw e; }
        catch (Exception e) { throw e; }
        catch (OutOfMemoryError e) { throw e; }
        finally
        {
        	if (client != null) client.getConnectionManager().shutdown();
        }
                
        return returnValue; 
    }
    /**
     * Issues the same request as getImage but returns the body as a stream instead of decoding it.
     */
    public static InputStream getImageStream(String downloadURL) throws Exception {
    	HttpGet httpRequest = null;
    	HttpClient client = null;
    	HttpResponse response = null;
    	HttpEntity httpEntity = null;
    	BufferedHttpEntity buffHttpEntity = null;
        InputStream returnValue = null;
               
        try
        {      	
	    	URL imageURL = new URL(downloadURL);
	
	    	httpRequest = new HttpGet(imageURL.toURI());		 
	    	client = new DefaultHttpClient();    	
			
	    	response = client.execute(httpRequest);
	    	httpEntity = response.getEntity();  	
	    	// BufferedHttpEntity copies a streamed body into memory, so the returned stream can
	    	// still be read after the finally block below shuts the connection manager down.
	    	buffHttpEntity = new BufferedHttpEntity(httpEntity);
	    	returnValue = buffHttpEntity.getContent();
        }
        catch (FileNotFoundException e) { throw e; }
        catch (IOException e) { throw e; }
        catch (Exception e) { throw e; }
        catch (OutOfMemoryError e) { throw e; }
        finally
        {
        	if (client != null) client.getConnectionManager().shutdown();
        }
                
        return returnValue; 
    }
    /**
     * Reads the body in 2048-byte chunks into a byte array. A Content-Length of 0 skips the loop
     * and yields an empty array. A negative length, meaning unknown, reads until end of stream. A
     * stream that ends before the declared length throws IOException.
     */
    public static byte[] get(final String downloadURL) throws Exception {	
		HttpURLConnection connection = null;
		BufferedInputStream inputStream = null;
		byte[] receiveData = null;
		
		try {
			connection = getInputStream(downloadURL);
			inputStream = new BufferedInputStream(connection.getInputStream(), 2048);
			
			final int contentLength = connection.getContentLength();
			
			final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
			int offset = 0;
			final byte[] chunkData = new byte[2048];
				
			while(contentLength < 0 || offset < contentLength) {
				// For a declared length of 5000, the requests are 2048, 2048, then min(2048, 5000
				// - 4096) = 904, so offset reaches exactly 5000 and the loop stops.
				final int requestLength = (contentLength < 0) ? chunkData.length : Math.min(chunkData.length, contentLength - offset);
				final int readLength = inputStream.read(chunkData, 0, requestLength);
				if (readLength < 0) {
					// With an unknown length, end of stream is the normal way the loop finishes
					// rather than an error.
					if (contentLength < 0) break;
					throw new IOException("Unexpected end of stream");
				}
				outputStream.write(chunkData, 0, readLength);
				offset += readLength;
			}
			
			receiveData = outputStream.toByteArray();
			
			inputStream.close();
		} catch (FileNotFoundException e) { throw e;
		} catch (IOException e) { throw e;
		} catch (Exception e) { throw e;
		} catch (OutOfMemoryError e) { throw e;
		} finally {
			if (inputStream != null) inputStream.close();
			if (connection != null) connection.disconnect();
		}

		return receiveData;
	}
    /**
     * Returns an already connected GET connection with 5000 ms connect and read timeouts. The
     * caller then owns it: get closes its stream and disconnects it, while initBitmap and
     * initDrawable only close the stream.
     */
    public static HttpURLConnection getInputStream(final String downloadURL) throws Exception {
    	
    	URL url = new URL(downloadURL);
	
		HttpURLConnection http = (HttpURLConnection)url.openConnection();
		
		http.setDoInput(true);
		http.setRequestMethod("GET");
		http.setConnectTimeout(5000);
		http.setReadTimeout(5000);
		
		http.connect();
	
		return http;
	}
	/** External Memory 사용가능 유무 확인 */
	public static boolean externalMemoryAvailable() {
		// Only the exact MEDIA_MOUNTED state counts, so a read-only mount reports false.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/** Internal Memory 가용 사이즈 */
	public static long getAvailableInternalMemorySize() {
		final File path = Environment.getDataDirectory();
		final StatFs stat = new StatFs(path.getPath());
		final long blockSize = stat.getBlockSize();
		final long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so the product cannot overflow int: for example, 1000 blocks of
		// 4096 bytes gives 4,096,000.
		return availableBlocks * blockSize;
	}

	/** Internal Memory 전체 사이즈 */
	public static long getTotalInternalMemorySize() {
		final File path = Environment.getDataDirectory();
		final StatFs stat = new StatFs(path.getPath());
		final long blockSize = stat.getBlockSize();
		final long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/** External Memory 가용 사이즈 */
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			final File path = Environment.getExternalStorageDirectory();
			final StatFs stat = new StatFs(path.getPath());
			final long blockSize = stat.getBlockSize();
			final long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			// -1 marks unmounted external storage, keeping it distinct from a mounted volume with
			// 0 bytes free.
			return -1;
		}
	}

	/** External Memory 전체 사이즈 */
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			final File path = Environment.getExternalStorageDirectory();
			final StatFs stat = new StatFs(path.getPath());
			final long blockSize = stat.getBlockSize();
			final long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return -1;
		}
	}
	/**
	 * Downloads in order the four null tiles, the 256 default tile, the marker and the balloon.
	 * The first exception stops the rest and returns false, leaving earlier fields set and later
	 * ones unchanged. A null from initBitmap is stored without counting as a failure.
	 */
	public boolean getBaseResource(Context context) {
		boolean resourceInitializeResult = true;
		try {
			NULL_IMAGE_ROAD_6_UNDER = initBitmap(context, RESOURCE_NULL_TILE_ROAD_6_UNDER);
			NULL_IMAGE_ROAD_7_UPPER = initBitmap(context, RESOURCE_NULL_TILE_ROAD_7_UPPER);
			NULL_IMAGE_SATELLITE_6_UNDER = initBitmap(context, RESOURCE_NULL_TILE_SATELLITE_6_UNDER);
			NULL_IMAGE_SATELLITE_7_UPPER = initBitmap(context, RESOURCE_NULL_TILE_SATELLITE_7_UPPER);
			DEFAULT_IMAGE = initBitmap(context, RESOURCE_DEFAULT_BG_256_URL);  	
			MARKER_ICON = initDrawable(context, RESOURCE_PIN_URL);
			BALLOON_ICON = initDrawable(context, RESOURCE_BALLOON_URL);
			
            // Built locally rather than downloaded, and only once every download above has
            // succeeded.
            NULL_IMAGE_DUMMY = Bitmap.createBitmap(3, 3, Bitmap.Config.ALPHA_8);
		} catch(Exception e) {
			resourceInitializeResult = false;
		}
		
		return resourceInitializeResult;
	}
	/**
	 * Recycles each bitmap through GabageMapTile and then nulls the fields, so getNullImage
	 * returns null until getBaseResource runs again. NULL_IMAGE_DUMMY is left as it is.
	 */
	public void clearData() {
		clearResource(NULL_IMAGE_ROAD_6_UNDER);
		clearResource(NULL_IMAGE_ROAD_7_UPPER);
		clearResource(NULL_IMAGE_SATELLITE_6_UNDER);
		clearResource(NULL_IMAGE_SATELLITE_7_UPPER);
		clearResource(DEFAULT_IMAGE);
		clearResource(BALLOON_ICON);
		clearResource(MARKER_ICON);
		
		NULL_IMAGE_ROAD_6_UNDER = null;
		NULL_IMAGE_ROAD_7_UPPER = null;
		NULL_IMAGE_SATELLITE_6_UNDER = null;
		NULL_IMAGE_SATELLITE_7_UPPER = null;
		DEFAULT_IMAGE = null;
		BALLOON_ICON = null;
		MARKER_ICON = null;
	}
	private void clearResource(Bitmap bitmap) {
		// Null and already recycled bitmaps are skipped, so calling clearData twice does nothing
		// more.
		if (bitmap != null && bitmap.isRecycled() != true) {
			new GabageMapTile(bitmap).clear();
		}
	}
	private void clearResource(Drawable drawable) {
	    if (drawable != null) {
	    	// initDrawable always builds a BitmapDrawable, so the cast holds for the values it
	    	// stores.
	    	clearResource(((BitmapDrawable)drawable).getBitmap());

	    	// Detaching the callback stops the drawable from holding a reference to any view it
	    	// was attached to.
	    	drawable.setCallback(null);
	    }
    }
	/**
	 * Weak reference whose clear also recycles the referenced bitmap, used by clearResource to
	 * release pixel memory.
	 */
	class GabageMapTile extends WeakReference<Bitmap> {
		public GabageMapTile(Bitmap bitmap) {
			super(bitmap);
		}
		@Override
		public void clear() {
	    	// The referent must be read before super.clear, after which get would return null and
	    	// nothing would be recycled.
	    	Bitmap b = get();
			super.clear();
	    	if (b != null && b.isRecycled() != true)
		    	b.recycle();
		}
	}
	/**
	 * Decodes the downloaded image into a BitmapDrawable whose target density comes from default
	 * DisplayMetrics, so it is scaled to that density. Only the input stream is closed, not the
	 * connection itself.
	 */
	private Drawable initDrawable(Context mapContext, final String stringResource) throws IOException, Exception {

		InputStream inputStream = getInputStream(stringResource).getInputStream();
		
		BitmapDrawable drawable = new BitmapDrawable(inputStream);
		
		DisplayMetrics defaultMetrics = new DisplayMetrics();
		defaultMetrics.setToDefaults();
		drawable.setTargetDensity(defaultMetrics);
		
		inputStream.close();
		return drawable;
	}
	/**
	 * Returns null when BitmapFactory cannot decode the downloaded data.
	 */
	private Bitmap initBitmap(final Context mapContext, final String stringResource) throws IOException, Exception {
		InputStream inputStream = getInputStream(stringResource).getInputStream();
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		inputStream.close();
		return bitmap;
	}
	/**
	 * mapType 0 selects road tiles, and any other value selects satellite tiles. The switch points
	 * differ: road zoom 5 gives ROAD_6_UNDER and zoom 6 gives ROAD_7_UPPER, while satellite zoom 6
	 * gives SATELLITE_6_UNDER and zoom 7 gives SATELLITE_7_UPPER.
	 */
	public Bitmap getNullImage(int mapType, int m_zoomlevel) {
		Bitmap returnImage;
		if(0 == mapType) { // road map
			if(m_zoomlevel < 6) {
				returnImage = NULL_IMAGE_ROAD_6_UNDER;
			} else {
				returnImage = NULL_IMAGE_ROAD_7_UPPER; 
			}
		} else{ // air map
			if(m_zoomlevel < 7) {
				returnImage = NULL_IMAGE_SATELLITE_6_UNDER;
			} else {
				returnImage = NULL_IMAGE_SATELLITE_7_UPPER;
			}
		}
		return returnImage;		
	}
}
