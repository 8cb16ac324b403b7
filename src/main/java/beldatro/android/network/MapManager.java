/*
 * Keeps decoded map tiles in two in-memory tables keyed "x:y": one for base tiles and one for an
 * extension overlay layer. It can also write the raw tile bytes to folders split by map type,
 * resolution and two-digit zoom, on external or internal storage. Callers set the map type,
 * resolution and zoom first; setMap and setExtensionMap then accept only tiles whose type and
 * resolution still match, and getMap, existMap and getLocalData read them back from memory or
 * disk. setBoundsTile records the visible tile range, and memoryRecycle uses it to drop off-screen
 * bitmaps and to run MemoryClearThread, which trims the disk cache against a byte budget.
 */
package beldatro.android.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import beldatro.android.map.KMap;
import beldatro.android.map.Pixel;
import beldatro.android.utils.CommonUtils;
import beldatro.android.utils.FileIO;

public class MapManager 
{
	/**
	 * Both tables map "x:y" to a bitmap; removed bitmaps are recycled unless they are the shared
	 * commonUtils.NULL_IMAGE_DUMMY, which several keys can point to at once.
	 */
	Hashtable<String, Bitmap> mapTableBase = new Hashtable<String, Bitmap>();
	Hashtable<String, Bitmap> mapTableExtension = new Hashtable<String, Bitmap>();
	
	boolean isLocalCaching = false;
	boolean isHybrid = false;
	boolean isHDResolution = false;
	boolean isExtension = false;
	
	// 0: road, 1: satellite, 2: hybrid
	int mapType = -1;
	int currentMapResolution;
	int extensionMapType = -1;
	
	/**
	 * Disk cache budget in bytes, 4 MB by default; setSavingSize replaces it, and the cleaners
	 * compare folder sizes against 80% and 60% of it.
	 */
	long avaliableMemorySize = 1024 * 1024 * 4;
	
	/**
	 * Zoom folders are named with two digits, so zoom 7 lives in "07/".
	 */
	NumberFormat zoomlevelFormat = new DecimalFormat("00");
	
	String pathRoadMap = "";
	String pathSatelliteMap = "";
	String pathHybridMap = "";
	String pathRootDirectory = "";
	
	final String externalDirectoryName = "KMap/";
	final String internalDirectoryName = "localdata/";
	
	final String roadMapDirectoryName = "ROAD/";
	final String satelliteMapDirectoryName = "SATELLITE/";
	final String hybridMapDirectoryName = "HYBRID/";
	
	final String postfixNormal = "normal/";
	final String postfixHD = "hd/";
	
	int currentZoomlevel = 0;
	
	int mapSize = 0;
	
	Pixel baseOriPixel = null;
	Pixel baseBndPixel = null;
	
	Pixel extensionOriPixel = null;
	Pixel extensionBndPixel = null;
	
	MemoryClearThread memoryClearThread = new MemoryClearThread();
	
	Context mContext;
	private CommonUtils commonUtils;
	
	BitmapFactory.Options baseOpt;
	BitmapFactory.Options extensionOpt;
	
	public MapManager(Context context, CommonUtils commonUtils,  int mapType, int zoomlevel, boolean isSDCardCache, boolean isLocalCaching, int mapSize)
	{
		mContext = context.getApplicationContext();
		
		this.mapType = mapType;
		this.currentZoomlevel = zoomlevel;
		this.isLocalCaching = isLocalCaching;
		this.mapSize = mapSize;
		this.commonUtils = commonUtils;
		
		// Base tiles decode without alpha in RGB_565, while overlay tiles keep alpha in ARGB_4444
		// so they can be drawn over a base image.
		baseOpt = new BitmapFactory.Options();
		baseOpt.inPreferredConfig = Bitmap.Config.RGB_565;
		
		extensionOpt = new BitmapFactory.Options();
		extensionOpt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		
		// A negative map type or disabled caching skips path setup, so the path fields stay empty
		// until setSaveExternalStorage is called.
		if(mapType >= 0 && isLocalCaching)
		{
			setSaveExternalStorage(isSDCardCache);
			
			memoryClearThread.setPriority(Thread.MIN_PRIORITY);
			initCaching();
		}
	}
	
	private void initCaching()
	{
		FileIO.checkFolder(pathRoadMap+postfixNormal);
		FileIO.checkFolder(pathRoadMap+postfixHD);
		
		FileIO.checkFolder(pathSatelliteMap+postfixNormal);
		FileIO.checkFolder(pathSatelliteMap+postfixHD);
	
		FileIO.checkFolder(pathHybridMap+postfixNormal);
		FileIO.checkFolder(pathHybridMap+postfixHD);
	}
	
	/**
	 * A bitmap that was recycled elsewhere is removed from the table and reported as missing, so
	 * callers only ever receive a drawable bitmap or null.
	 */
	public Bitmap getMap(int x, int y)
	{
		Bitmap returnMap = null;
			returnMap = mapTableBase.get(x+":"+y);
		
		if(returnMap != null)
		{
			if(returnMap.isRecycled())
			{
				returnMap = null;
				mapTableBase.remove(x+":"+y);
			}
		}
		
		if(returnMap == null)
			returnMap = null;
		
		return returnMap;
	}
	
	public void setMap(int x, int y, byte[] baseMapData, byte[] hybridMapData, int mapType_, int mapResolution_)
	{
		Bitmap tempBaseImage=null;
		Bitmap tempHybridImage=null;
		
		String savePath;
		String saveFileName;
		
		// Responses for a map type or resolution that has since been replaced are dropped, so
		// stale tiles never enter the table.
		if(mapType_ != mapType || mapResolution_ != currentMapResolution) return;
		
		if(baseMapData != null)
		{
			saveFileName = x+"_"+y;
		
			if(mapType == KMap.ROAD_MAP)
				savePath = pathRoadMap;
			else
				savePath = pathSatelliteMap;
			
			if(isHDResolution)
				savePath += postfixHD;
			else
				savePath += postfixNormal;
			
			// Raw bytes are saved before decoding, so the disk copy exists even if every decode
			// attempt fails.
			if(isLocalCaching && baseMapData != null)
				FileIO.fileSave(savePath, zoomlevelFormat.format(currentZoomlevel), saveFileName, baseMapData);
			
			// Up to three decode attempts; any Error, including out-of-memory, or Exception is
			// swallowed, and if all three fail nothing is stored for this key.
			for(int lp=0;lp<3;lp++)
			{
				try
				{
					tempBaseImage = BitmapFactory.decodeByteArray(baseMapData, 0, baseMapData.length, baseOpt);
				}
				catch (Error outOfMem)
				{
						
				}
				catch (Exception e)
				{
					
				}
				
				if(tempBaseImage != null)
					break;
			}
			
			if(tempBaseImage != null)
			{
				// In hybrid mode a base tile without overlay data is discarded instead of being
				// shown bare, and no entry is stored for the key.
				if(isHybrid)
				{
					if(hybridMapData != null)
					{
						tempHybridImage = BitmapFactory.decodeByteArray(hybridMapData, 0, hybridMapData.length, extensionOpt);
						
						tempBaseImage = imageMerge(tempBaseImage, tempHybridImage);
		
						savePath = pathHybridMap;
						
						if(isHDResolution)
							savePath += postfixHD;
						else
							savePath += postfixNormal;
		
						if(isLocalCaching && hybridMapData != null)
							FileIO.fileSave(savePath, zoomlevelFormat.format(currentZoomlevel), saveFileName, hybridMapData);
					}
					else
					{
						if(tempBaseImage != null)
							tempBaseImage.recycle();
						
						tempBaseImage = null;
					}
				}
				
				// mapType is a field that setMapType can change, so it is compared with the
				// request's type again after decoding and merging, before the bitmap is stored.
				if(mapType_ != mapType)
				{
					if(tempBaseImage != null)
						tempBaseImage.recycle();
					
					return;
				}
				
				if(tempBaseImage != null)
					mapTableBase.put(x+":"+y, tempBaseImage);
				
				tempBaseImage = null;
			}
		}	
		else
		{
			// Null base data stores the shared placeholder, so existMap reports the tile as in
			// memory (0) and it is not requested again.
			mapTableBase.put(x+":"+y, commonUtils.NULL_IMAGE_DUMMY);
		}	
	}
	
	/**
	 * Copies the base into a mutable RGB_565 bitmap, recycles both inputs and draws the overlay at
	 * 0,0 with a default Paint, so its alpha shows the base through. If either input is null, it
	 * returns null and recycles nothing.
	 */
	private Bitmap imageMerge(Bitmap bottomImage, Bitmap topImage)
	{
		Bitmap tempbackground=null;
		Canvas tempCanvas=null;
		
		if(bottomImage != null && topImage != null)
		{
			tempbackground = bottomImage.copy(baseOpt.inPreferredConfig , true);
			
			bottomImage.recycle();

			tempCanvas = new Canvas(tempbackground);
			
			tempCanvas.drawBitmap(topImage, 0, 0, new Paint());
			
			topImage.recycle();
		}
		
		return tempbackground;
	}
	
	// 0: in memory, 1: cached on disk, -1: not available
	public int existMap(int x, int y, boolean isHybrid)
	{
		Bitmap returnMap = null;
		
		 returnMap = mapTableBase.get(x+":"+y);
		 
		if(returnMap != null)
		{
			if(returnMap.isRecycled())
			{
				returnMap = null;
				mapTableBase.remove(x+":"+y);
			}
		}
		
		// Memory is checked before disk, and the disk check always uses the current zoom, not a
		// zoom passed in.
		return (returnMap != null ? 0 : (getExistFile(x, y, currentZoomlevel, isHybrid) ? 1 : -1));
	}
	
	/**
	 * Builds root + "normal/" or "hd/" + zoom folder + "x_y". The hybrid folder overrides the road
	 * or satellite choice; for example, tile 12,34 at zoom 7 on a normal road map is pathRoadMap +
	 * "normal/07/12_34".
	 */
	private boolean getExistFile(int x, int y, int zoomlevel, boolean isHybrid)
	{
		String localCacheFileName = x+"_"+y;
		String localCachePath;

		if(mapType == KMap.ROAD_MAP)
			localCachePath = pathRoadMap;
		else
			localCachePath = pathSatelliteMap;
		
		if(isHybrid)
			localCachePath = pathHybridMap;
		
		if(isHDResolution)
			localCachePath += postfixHD;
		else
			localCachePath += postfixNormal;

		localCachePath += zoomlevelFormat.format(zoomlevel)+"/";
		
		return FileIO.getExistFile(localCachePath+localCacheFileName);
	}
	
	/**
	 * The mapType parameter picks the folder instead of the field, so a caller can read hybrid
	 * overlay bytes while the base type is road or satellite.
	 */
	public byte[] getLocalData(int x, int y, int mapType) 
	{
		String localCacheFileName = x+"_"+y;
		String localCachePath = null;
			
		if(mapType == KMap.ROAD_MAP)
			localCachePath = pathRoadMap;
		else if(mapType == KMap.SATELLITE_MAP)
			localCachePath = pathSatelliteMap;
		else if(mapType == KMap.HYBRID_MAP)
			localCachePath = pathHybridMap;
		
		if(isHDResolution)
			localCachePath += postfixHD;
		else
			localCachePath += postfixNormal;

		localCachePath += zoomlevelFormat.format(currentZoomlevel)+"/";
		byte[] loadedData = FileIO.fileRead(localCachePath + localCacheFileName);
		if(loadedData != null)
		{
			
		}
		else
		{
			loadedData = null;
		}
		
		return loadedData;
	}
	
	public Bitmap getExtensionMap(int x, int y)
	{
		Bitmap returnMap = mapTableExtension.get(x+":"+y);
		
		if(returnMap != null)
		{
			if(returnMap.isRecycled())
			{
				returnMap = null;
				mapTableExtension.remove(x+":"+y);
			}
		}

		if(returnMap == null)
			returnMap = null;
		
		return returnMap;
	}
	
	/**
	 * The stream is decoded only when the extension type and resolution still match; a failed
	 * decode leaves the table unchanged.
	 */
	public void setExtensionMap(int x, int y, InputStream imageStream,int mapType_, int mapResolution)
	{
		if(imageStream != null && extensionMapType == mapType_ && mapResolution == currentMapResolution)
		{
			Bitmap tileMap = BitmapFactory.decodeStream(imageStream, null, extensionOpt);
			
			if(tileMap != null)
				mapTableExtension.put(x+":"+y, tileMap);
			
			tileMap = null;
		}
	}
	
	public Hashtable<String, Bitmap> getMapinfo()
	{
		// Returns the live table, not a copy, so callers see later puts and removals.
		return mapTableBase;
	}
	
	/**
	 * Tiles of the old zoom are cleared from both tables, since keys carry no zoom.
	 */
	public void levelChange(int currentZoomlevel)
	{
		this.currentZoomlevel = currentZoomlevel;
		
		clearAllMap();
	}
	
	public void clearAllMap()
	{
		clearBaseMap();
		clearExtensionMap();
	}
	
	public void clearBaseMap()
	{
		clear(mapTableBase);
	}
	
	public void clearExtensionMap()
	{
		clear(mapTableExtension);
		isExtension = false;
	}
	
	/**
	 * Interrupts the cache thread first, then removes keys from a snapshot of the key set. Keys
	 * are not read while the table is iterated, and the shared placeholder is never recycled,
	 * since other keys may still point to it.
	 */
	private void clear(Hashtable<String, Bitmap> mapTable)
	{
		if(memoryClearThread != null)
			memoryClearThread.interrupt();
		
		if(mapTable.size() > 0)
		{
			Object[] keyArray = mapTable.keySet().toArray();
			
			String key = null;
			Bitmap clearImage = null;
			
			for(int lp=0; lp <keyArray.length; lp++)
			{
				key = (String) keyArray[lp];
				clearImage = mapTable.remove(key);
				
				if(clearImage != null && clearImage != commonUtils.NULL_IMAGE_DUMMY)
					clearImage.recycle();
				
				clearImage = null;
			}
			
			keyArray = null;
			
			mapTable.clear();
		}
	}
	
	public void setSaveExternalStorage(boolean on)
	{
		if(on)
		{
			// When external storage is not mounted, disk caching is switched off, but the external
			// path is still kept.
			pathRootDirectory = Environment.getExternalStorageDirectory()+"/"+externalDirectoryName;
			
			if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
				setLocalCaching(false);
		}
		else
		{
			pathRootDirectory = mContext.getFilesDir()+"/"+internalDirectoryName;
		}
		
		// The three type folders are derived from the root here, so every later path depends on
		// this having run.
		pathRoadMap = pathRootDirectory+roadMapDirectoryName;
		pathSatelliteMap = pathRootDirectory+satelliteMapDirectoryName;
		pathHybridMap = pathRootDirectory+hybridMapDirectoryName;
	}
	
	public void setLocalCaching(boolean isLocalCaching)
	{
		this.isLocalCaching = isLocalCaching;
		
		// Enabling caching creates the normal and HD folders for all three types; disabling it
		// leaves files on disk.
		if(isLocalCaching)
			initCaching();
	}
	
	/**
	 * Works in two phases. First, whole zoom folders other than the current one are deleted until
	 * usage falls below 60% of the budget. Then, if that is not enough, edge columns or rows of
	 * the current zoom folder are deleted. It returns at once when no visible bounds have been
	 * set.
	 */
	private void deleteLocalData(String localCachePath, String currentZoomlevel)
	{
		if(baseOriPixel == null || baseBndPixel == null) return;
		
		long currentMemoryUsage = FileIO.checkFolderSize(localCachePath);
		
		boolean deleteMore = true;
		
		File[] childFiles;
		
		int i, index;
		
		while(deleteMore) // Level Folder Delete
		{
			index = -1;
			
			childFiles = FileIO.getListFiles(localCachePath, true);
		
			for(i=0;i<childFiles.length;i++)
			{
				
				if(currentZoomlevel.equalsIgnoreCase(childFiles[i].getName()))
					index = i;
			}
			
			// Stops when the current zoom folder is missing or is the only one left; the tile
			// phase then runs only if usage is still at or above 60%.
			if(index == -1 || childFiles.length == 1)
				break;
			
			// The folder list is taken to be ordered by level, and the folder farther from the
			// current level goes. With 6 folders the centre is 2: when the current level is above
			// index 2 the first folder goes, otherwise the last.
			int center = childFiles.length / 2 -1;
			
			if(index > center)
				FileIO.folderDelete(childFiles[0].getAbsolutePath(), true);
			else if(index <= center)
				FileIO.folderDelete(childFiles[childFiles.length - 1].getAbsolutePath(), true);
				
			currentMemoryUsage = FileIO.checkFolderSize(localCachePath);
			
			// With the 4 MB default, deletion stops once usage drops below 2516582 bytes.
			if((float)currentMemoryUsage / (float)avaliableMemorySize < 0.6f)
				deleteMore = false;
		}
		
		if(!deleteMore) return;
		
		if(baseOriPixel == null || baseBndPixel == null) return;

		String name;
		StringTokenizer st;
		int targetLeft;
		int targetTop;
		int targetRight;
		int targetBottom;
		
		while(deleteMore) // File Delete
		{
			targetLeft = Integer.MAX_VALUE;
			targetTop = Integer.MAX_VALUE;
			targetRight = Integer.MIN_VALUE;
			targetBottom = Integer.MIN_VALUE;
			
			childFiles = FileIO.getListFiles(localCachePath+ currentZoomlevel + "/", false);
			
			if(childFiles.length < 1)
				return;
			
			// File names are parsed as "x_y" to find the bounding box of every cached tile at this
			// zoom.
			for(i=0;i<childFiles.length;i++)
			{
				name = childFiles[i].getName();
				
				st = new StringTokenizer(name, "_");
		
				int x = Integer.parseInt(st.nextToken());
				int y = Integer.parseInt(st.nextToken());
				
				if(x < targetLeft)
					targetLeft = x;
				
				if(x > targetRight)
					targetRight = x;
				
				if(y < targetTop)
					targetTop = y;
				
				if(y > targetBottom)
					targetBottom = y;
			}
			
			// Each value is the gap between a visible edge and the cached edge. For example,
			// visible x 10..14 with cached x 5..20 gives left 5 and right 6, and visible y 4..7
			// with cached y 3..8 gives top 1 and bottom 1. The horizontal gap wins and right >
			// left, so column 20 is deleted through the filter "20_".
			int left = Math.abs(baseOriPixel.getX().intValue() - targetLeft);
			int right = Math.abs(baseBndPixel.getX().intValue() - targetRight);
			int top = Math.abs(baseOriPixel.getY().intValue() - targetTop);
			int bottom = Math.abs(baseBndPixel.getY().intValue() - targetBottom);
			
			if((Math.max(left, right) > Math.max(top, bottom)))
			{
				if(left > right)
				{
					// A column filter "5_" matches names that start with it and a row filter "_3"
					// names that end with it, so x 15 or y 30 are not caught.
					childFiles = FileIO.getListFiles(localCachePath+ currentZoomlevel + "/", new SearchFilter(String.valueOf(targetLeft)+"_"));
					
					for(i=0;i<childFiles.length;i++)
					{
						// Usage is tracked by subtracting each file's length instead of measuring
						// the folder again.
						currentMemoryUsage -= childFiles[i].length();
						FileIO.fileDelete(childFiles[i].getAbsolutePath());
					}
				}
				else
				{
					childFiles = FileIO.getListFiles(localCachePath+ currentZoomlevel + "/", new SearchFilter(String.valueOf(targetRight)+"_"));
					
					for(i=0;i<childFiles.length;i++)
					{
						currentMemoryUsage -= childFiles[i].length();
						FileIO.fileDelete(childFiles[i].getAbsolutePath());
					}
				}
			}
			else
			{
				if(top > bottom)
				{
					childFiles = FileIO.getListFiles(localCachePath+ currentZoomlevel + "/", new SearchFilter("_"+String.valueOf(targetTop)));
					
					for(i=0;i<childFiles.length;i++)
					{
						currentMemoryUsage -= childFiles[i].length();
						FileIO.fileDelete(childFiles[i].getAbsolutePath());
					}
				}
				else
				{
					childFiles = FileIO.getListFiles(localCachePath+ currentZoomlevel + "/", new SearchFilter("_"+String.valueOf(targetBottom)));
					
					for(i=0;i<childFiles.length;i++)
					{
						currentMemoryUsage -= childFiles[i].length();
						FileIO.fileDelete(childFiles[i].getAbsolutePath());
					}
				}
			}
			
			if((float)currentMemoryUsage / (float)avaliableMemorySize < 0.6f)
				deleteMore = false;
			else
				deleteMore = true;
		}
	}
	
	public void setSavingSize(int size)
	{
		// Size is in megabytes, so 4 restores the default 4194304 bytes.
		avaliableMemorySize = 1024 * 1024 * size;
	}

	public void clearLocalData(int mapType)
	{
		String localCachePath = null;
		
		if(mapType == KMap.ROAD_MAP)
			localCachePath = pathRoadMap;
		else if(mapType == KMap.SATELLITE_MAP)
			localCachePath = pathSatelliteMap;
		else if(mapType == KMap.HYBRID_MAP)
			localCachePath = pathHybridMap;
		
		// An unrecognised type leaves the path null and deletes nothing.
		if(localCachePath != null)
			FileIO.folderDelete(localCachePath, false);
	}
	
	public void clearLocalDataAll()
	{
		// Deletes the contents of every type folder at once, with the same arguments
		// clearLocalData passes for a single type.
		FileIO.folderDelete(pathRoadMap, false);
		FileIO.folderDelete(pathSatelliteMap, false);
		FileIO.folderDelete(pathHybridMap, false);
	}
	
	/**
	 * The pixels are copied, so later changes to the caller's objects do not move the bounds. A
	 * terminated thread is replaced because a Java Thread cannot be started twice.
	 */
	public void setBoundsTile(Pixel oriTile, Pixel bndTile)
	{
		baseOriPixel = new Pixel(oriTile.getX(), oriTile.getY());
		baseBndPixel = new Pixel(bndTile.getX(), bndTile.getY());
		
		synchronized(memoryClearThread)
		{
			if(memoryClearThread.getState() == Thread.State.TERMINATED)
				memoryClearThread = new MemoryClearThread();
			
			memoryClearThread.setDataSet(baseOriPixel, baseBndPixel);
		}
	}
	
	public void setExtensionBoundsTile(Pixel oriTile, Pixel bndTile)
	{
		extensionOriPixel = new Pixel(oriTile.getX(), oriTile.getY());
		extensionBndPixel = new Pixel(bndTile.getX(), bndTile.getY());
		isExtension = true;
		
		synchronized(memoryClearThread)
		{
			if(memoryClearThread.getState() == Thread.State.TERMINATED)
			{
				memoryClearThread = new MemoryClearThread();
				// A replacement thread also needs the base bounds and paths, which setDataSet
				// derives.
				memoryClearThread.setDataSet(baseOriPixel, baseBndPixel);
			}
			
			memoryClearThread.setExtensionDataSet(extensionOriPixel, extensionBndPixel);
		}
	}
	
	public void setMapType(int mapType)
	{
		this.mapType = mapType;
		
		// isHybrid drives both the overlay merge in setMap and the hybrid folder sweep in
		// MemoryClearThread.
		if(mapType == KMap.HYBRID_MAP)
			isHybrid = true;
		else
			isHybrid = false;
	}
	
	public void setExtensionMapType(int mapType)
	{
		this.extensionMapType = mapType;
	}
	
	public void setMapResolution(int mapResolution)
	{
		currentMapResolution = mapResolution;
		
		// 1002 selects the HD tile set
		switch(mapResolution)
		{
			case KMap.NORMAL_SMALL_FONT:
			case KMap.NORMAL_BIC_FONT:
				isHDResolution = false;
				break;
				
			case KMap.HD_RESOLUTION:
				isHDResolution = true;
				break;				
		}
		
		// Base tiles decoded at the old resolution are dropped; values other than the three listed
		// leave isHDResolution as it was but still clear.
		clearBaseMap();
	}
	
	/**
	 * Runs one disk-cache sweep per start, using the map type and resolution captured when
	 * setDataSet was called.
	 */
	class MemoryClearThread extends Thread
	{
		Pixel baseOriPixel = null;
		Pixel baseBndPixel = null;
		
		Pixel extensionOriPixel = null;
		Pixel extensionBndPixel = null;
		
		String localCachePathBase;
		String localCachePathHybrid;
		ArrayList<String> localCacheFiles;
		
		boolean isStop = false;
		boolean isExtension = false;
		
		public MemoryClearThread()
		{
			
		}
		
		/**
		 * The cache paths are fixed here from the current type and resolution, so a type or
		 * resolution change needs a new call before the next sweep.
		 */
		public void setDataSet(Pixel oriPixel, Pixel bndPixel)
		{
			this.baseOriPixel = new Pixel(oriPixel.getX(), oriPixel.getY());
			this.baseBndPixel = new Pixel(bndPixel.getX(), bndPixel.getY());
			
			if(mapType == KMap.ROAD_MAP)
				localCachePathBase = pathRoadMap;
			else
				localCachePathBase = pathSatelliteMap;
			
			localCachePathHybrid = pathHybridMap;
			
			if(isHDResolution)
			{
				localCachePathBase += postfixHD;
				localCachePathHybrid += postfixHD;
			}
			else
			{
				localCachePathBase += postfixNormal;
				localCachePathHybrid += postfixNormal;
			}
		}
		
		public void setExtensionDataSet(Pixel oriPixel, Pixel bndPixel)
		{
			this.extensionOriPixel = new Pixel(oriPixel.getX(), oriPixel.getY());
			this.extensionBndPixel = new Pixel(bndPixel.getX(), bndPixel.getY());
			
			this.isExtension = true;
		}
		
		@Override
		public void interrupt() 
		{
			super.interrupt();
		}
		
		@Override
		public void run() 
		{
			// The loop body runs once, because the interrupt() at its end sets the flag that ends
			// the loop.
			while(!this.isInterrupted())
			{
				System.gc();
				
				if(isLocalCaching)
				{
					clearCache(localCachePathBase, currentZoomlevel);
					
					
					if(isHybrid)
						clearCache(localCachePathHybrid, currentZoomlevel);
				}

				interrupt();
			}
		}
		
		/**
		 * Trims only when usage is above 80% of the budget, for example above 3355443 bytes with 4
		 * MB. deleteLocalData then uses the outer class's bounds, not this thread's copies.
		 */
		private void clearCache(String cachePath, int currentZoomLevel)
		{
			long currentMemoryUsage = FileIO.checkFolderSize(cachePath);
			double percentMemoryUsage = ((double)currentMemoryUsage / (double)avaliableMemorySize) * 100;
			
			if(percentMemoryUsage > 80.0)
				deleteLocalData(cachePath, zoomlevelFormat.format(currentZoomLevel));
		}
	}
	
	class SearchFilter implements FilenameFilter
	{
		SearchFilter(String searchPart)
		{
			this.searchPart = searchPart;
		}
		
		/**
		 * One filter serves both column prefixes such as "5_" and row suffixes such as "_3".
		 */
		public boolean accept(File dir, String filename) 
		{
			return (filename.startsWith(searchPart) || filename.endsWith(searchPart));
		}
		
		String searchPart;
	}
	
	public void memoryRecycle()
	{
		// Nothing is swept before setBoundsTile() has given the bounds.
		if(baseOriPixel == null || baseBndPixel == null)
			return;
		
		// A terminated thread is only replaced here and is started on a later call, so a disk
		// sweep runs on every other call after the first.
		synchronized(memoryClearThread)
		{
			if(memoryClearThread.getState() == Thread.State.TERMINATED)
			{
				memoryClearThread = new MemoryClearThread();
				memoryClearThread.setDataSet(baseOriPixel, baseBndPixel);
				
				if(isExtension)
					memoryClearThread.setExtensionDataSet(extensionOriPixel, extensionBndPixel);
			}
			else if(memoryClearThread.getState() == Thread.State.NEW)
				memoryClearThread.start();
		}
		
		// The in-memory sweep runs on its own thread on every call, separately from the disk
		// sweep.
		Thread t = new Thread(new Runnable() 
		{
			public void run()
			{
				if(baseOriPixel != null && baseBndPixel != null)
					deleteMapTile(baseOriPixel, baseBndPixel,mapTableBase);
				
				if(isExtension && extensionOriPixel != null && extensionBndPixel != null)
					deleteMapTile(extensionOriPixel, extensionBndPixel,mapTableExtension);
			}
		});
		t.start();
	}	
	
	/**
	 * Keeps tiles inside the inclusive rectangle from oriPixel to bndPixel and removes the rest.
	 * With bounds 10,4 to 14,7, "12:5" stays while "15:5" and "12:8" are removed. Bitmaps are
	 * recycled only after all removals, skipping ones already recycled and the shared placeholder.
	 */
	private void deleteMapTile(Pixel oriPixel, Pixel bndPixel, Hashtable<String, Bitmap> mapTable)
	{
		Object[] keyArray = mapTable.keySet().toArray();
		
		String key = null;
		
		ArrayList<Bitmap> removeMap = new ArrayList<Bitmap>();
		Bitmap removeBitmap = null;
		
		StringTokenizer tok = null;
		
		int tileX, tileY;
		
		int left = oriPixel.getX().intValue();
		int right = bndPixel.getX().intValue();
		
		int top = oriPixel.getY().intValue();
		int bottom = bndPixel.getY().intValue();
		
		System.gc();
		
		for(int lp=0; lp <keyArray.length;lp++)
		{
			key = (String) keyArray[lp];
			
			tok = new StringTokenizer(key, ":");

			
			 tileX = Integer.parseInt(tok.nextToken());
			 tileY = Integer.parseInt(tok.nextToken());
			
			if(tileX >= left && tileX <= right)
			{
				if(tileY < top || tileY > bottom)
					removeMap.add(mapTable.remove(key));	
			}
			else
			{
				removeMap.add(mapTable.remove(key));	
			}
		}
		
		keyArray = null;
		
		for(int lp=0; lp <removeMap.size(); lp++)
		{
			removeBitmap = removeMap.get(lp);
			
			if(removeBitmap != null && !removeBitmap.isRecycled() && removeBitmap != commonUtils.NULL_IMAGE_DUMMY)
				removeBitmap.recycle();
			
			removeBitmap = null;
		}
		
		removeMap.clear();
	}
}
