/*
 * Schedules background threads that fetch map tiles for the current zoom level and hand them to a
 * MapManager. setBaseMapData and setExtensionMapData create one worker thread per row of tile
 * coordinates. Each worker captures the map type, resolution and zoom level at that moment, so
 * setMapType, setMapResolution and levelChange must come first, and downloadStart then starts
 * every worker. Each worker visits its row from the middle outward, checks MapManager before
 * downloading, stores results there, and asks the UI to redraw through the Handler. cancel, which
 * levelChange also runs, interrupts and drops every worker.
 */
package beldatro.android.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import beldatro.android.map.KMap;
import beldatro.android.map.Pixel;
import beldatro.android.network.xml.TileMapResourceInfo;
import beldatro.android.utils.CommonUtils;

public class DownloadManager {
    /**
     * Shared by every worker; all tile reads and writes go through it from the worker threads.
     */
    MapManager mapManager;
    /**
     * Receives the redraw requests posted by refreshMap.
     */
    Handler handler;
    MapDownloader[] baseDownloader = null;
    ExtensionMapDownloader[] extensionDownloader = null;
    int currentZoomlevel;
    int mapType = KMap.ROAD_MAP;
    int mapResolution = KMap.NORMAL_SMALL_FONT;
    /**
     * Unlike mapType, running MapDownloader threads read this flag at each tile, so changing the
     * map type affects workers already started.
     */
    boolean isHybrid = false;

    TileMapResourceInfo tileInfoRoadMap;
    TileMapResourceInfo tileInfoSatelliteMap;
    TileMapResourceInfo tileInfoHybridMap;

    public DownloadManager(Handler handler, Context context, TileMapResourceInfo tileInfoRoadMap, TileMapResourceInfo tileInfoSatelliteMap, TileMapResourceInfo tileInfoHybridMap, MapManager mapManager) {
        this.handler = handler;

        this.tileInfoRoadMap = tileInfoRoadMap;
        this.tileInfoSatelliteMap = tileInfoSatelliteMap;
        this.tileInfoHybridMap = tileInfoHybridMap;

        this.mapManager = mapManager;

    }

    /**
     * Workers created before this call keep the old zoom level, so the sequence is levelChange,
     * then setBaseMapData or setExtensionMapData, then downloadStart.
     */
    public void levelChange(int level) {
        cancel();

        currentZoomlevel = level;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;

        if (mapType == KMap.HYBRID_MAP) {
            isHybrid = true;
        } else {
            isHybrid = false;
        }
    }

    public void setMapResolution(int mapResolution) {
        this.mapResolution = mapResolution;
    }

    /**
     * Each row baseMapData[i] gets its own thread. Rows must be non-empty, because the start index
     * of an empty row is -1. The array reference is replaced without stopping earlier workers, so
     * cancel must run first for them to be stopped.
     */
    public void setBaseMapData(Pixel[][] baseMapData) {
        baseDownloader = new MapDownloader[baseMapData.length];
        for (int i = 0; i < baseMapData.length; i++) {
            baseDownloader[i] = new MapDownloader(mapManager, mapType, currentZoomlevel, mapResolution, baseMapData[i]);
        }
    }

    public void setExtensionMapData(Pixel[][] extensionMapData, TileMapResourceInfo extensionMapInfo, int currentExtensionMapType, boolean isUpper) {
        extensionDownloader = new ExtensionMapDownloader[extensionMapData.length];
        for (int i = 0; i < extensionMapData.length; i++) {
            extensionDownloader[i] = new ExtensionMapDownloader(mapManager, currentExtensionMapType, currentZoomlevel, mapResolution, extensionMapData[i], extensionMapInfo, isUpper);
        }
    }

    /**
     * Thread.start may be called only once per thread, so a second call without new data arrays
     * throws IllegalThreadStateException.
     */
    public void downloadStart() {
        if (baseDownloader != null) {
            for (int i = 0; i < baseDownloader.length; i++) {
                baseDownloader[i].start();
            }
        }
        if (extensionDownloader != null) {
            for (int i = 0; i < extensionDownloader.length; i++) {
                extensionDownloader[i].start();
            }
        }
    }

    /**
     * Threads are interrupted but not joined, so a worker may still be mid-tile when this returns;
     * workers test isCancel before storing a tile and before each refresh.
     */
    public void cancel() {
        if (baseDownloader != null) {
            for (int i = 0; i < baseDownloader.length; i++) {
                if (baseDownloader[i] != null) {
                    baseDownloader[i].interrupt();
                }
                baseDownloader[i] = null;
            }
        }
        baseDownloader = null;
        if (extensionDownloader != null) {
            for (int i = 0; i < extensionDownloader.length; i++) {
                if (extensionDownloader[i] != null) {
                    extensionDownloader[i].interrupt();
                }
                extensionDownloader[i] = null;
            }
        }
        extensionDownloader = null;
    }

    public void refreshMap() {
        // Only one message with what 0 is queued at a time, and calls made while one is pending
        // are dropped, so many workers finishing tiles produce few redraws.
        if (!handler.hasMessages(0)) {
            handler.sendMessage(handler.obtainMessage(0, "refresh"));
        }
    }

    //앞을 0으로 채운 8자리 16진수 문자열로 변환
    private String ChangeHex(int num) {
        // Integer.toHexString gives lowercase hex and treats negatives as unsigned, so the result
        // is always 8 chars: 26 becomes "1a", written over the last two zeros as "0000001a", and
        // -1 gives "ffffffff".
        String convertedString = Integer.toHexString(num);
        StringBuffer returnStr = new StringBuffer("00000000");

        returnStr.replace(returnStr.length()-convertedString.length(), returnStr.length(), convertedString);

        return returnStr.toString();
    }

    /**
     * A worker for one row of extension tiles; it downloads only tiles MapManager does not already
     * hold and passes each open stream to setExtensionMap.
     */
    private class ExtensionMapDownloader extends Thread {
        MapManager mapManager = null;
        Pixel[] downloadTileArray = null;
        NumberFormat zoomlevelFormat = new DecimalFormat("00");
        boolean isCancel = false;
        boolean isUpper = false;

        int mapType;
        int mapResolution;
        int zoomlevel;

        TileMapResourceInfo extensionMapInfo;

        public ExtensionMapDownloader(MapManager mapManager, int mapType, int zoomlevel, int mapResolution, Pixel[] downloadTileArray, TileMapResourceInfo extensionMapInfo, boolean isUpper) {

            this.mapManager = mapManager;
            this.downloadTileArray = downloadTileArray;
            this.mapType = mapType;
            this.isUpper = isUpper;
            this.extensionMapInfo = extensionMapInfo;
            this.mapResolution = mapResolution;
            this.zoomlevel = zoomlevel;
        }

        /**
         * Sets isCancel alongside the interrupt flag; the loop and the store both test the two
         * flags, so cancellation still holds if the interrupt flag is later cleared.
         */
        public void interrupt() {
            super.interrupt();
            isCancel = true;
        }

        public void run() {
            super.run();
            int tileArrayLength = downloadTileArray.length;
            // Starts at the middle index, ceil(n/2)-1, and alternates right and left by growing
            // steps: for n=5 the order is 2,1,3,0,4 and for n=4 it is 1,2,0,3, after which the
            // index drops to -1 and the loop ends.
            int selectedTile = (tileArrayLength / 2 + tileArrayLength % 2) - 1;
            boolean mapLoadOperator = tileArrayLength % 2 == 0 ? true : false;
            int loadCount = 0;

            while (!isInterrupted() && !isCancel) {
                int x = downloadTileArray[selectedTile].getX().intValue();
                int y = downloadTileArray[selectedTile].getY().intValue();

                //확장맵이 있는지 확인
                Bitmap checkExtensionMap = mapManager.getExtensionMap(x, y);

                //확장맵이 없으면
                if(checkExtensionMap == null) {
                    StringBuilder extersionMapUrl = MapUrlMaker.makeMapUrl(extensionMapInfo.getNormalProfile(), zoomlevelFormat.format(zoomlevel), ChangeHex(x), ChangeHex(y), extensionMapInfo.getNormalImageType(), isUpper);

                    InputStream stream = null;

                    //인터넷에서 다운로드
                    //3회까지 재시도를 한다.
                    for (int j = 0; j < 3 && !isInterrupted() && !isCancel; j++) {
                        // Up to three attempts; FileNotFoundException ends them at once, while
                        // other exceptions retry without delay.
                        try {
                            stream = CommonUtils.getImageStream(extersionMapUrl.toString());
                        } catch (FileNotFoundException e) {
                            break;
                        } catch (Exception e) {

                        } catch (Error e) {
                            SystemClock.sleep(100);          //out of memory 에러가 발생하였을 경우 100ms 를 대기한다.
                        }
                        if (stream != null) {
                            break;
                        }
                    }

                    //스레드가 중지되었을 경우 다운로드를 중지한다.
                    if (isInterrupted() || isCancel) {
                        // A stream opened just before cancellation is closed here because it will
                        // not be passed on.
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    } else {
                        if(stream != null && !isCancel) {
                            // The stream is not closed on this path; the MapManager receives it
                            // open.
                            mapManager.setExtensionMap(x, y, stream, mapType, mapResolution);
                        }
                    }
                }

                // Tiles already held are skipped but still counted, so the visiting order is the
                // same whether or not a download happened.
                loadCount++;
                if (mapLoadOperator) {
                    selectedTile = selectedTile + loadCount;
                    mapLoadOperator = false;
                } else {
                    selectedTile = selectedTile - loadCount;
                    mapLoadOperator = true;
                }

                // A redraw is requested after every tile, cached or not, while the walk is still
                // inside the row.
                if (selectedTile < 0) {
                    break;
                } else {
                    if(!isCancel) {
                        refreshMap();
                    }
                }

                if (selectedTile >= tileArrayLength) {
                    break;
                }
            }

            // The final refresh covers the last tile and is skipped when the walk was cancelled.
            if(!isCancel) {
                refreshMap();
            }
        }

    }

    /**
     * A worker for one row of base tiles, plus matching hybrid overlay tiles while isHybrid is
     * set, passing both to one setMap call per tile.
     */
    private class MapDownloader extends Thread {
        MapManager mapManager = null;
        Pixel[] downloadTileArray = null;
        NumberFormat zoomlevelFormat = new DecimalFormat("00");
        boolean isCancel = false;

        int mapType;
        int mapResolution;
        int zoomlevel;

        public MapDownloader(MapManager mapManager, int mapType, int zoomlevel, int mapResolution, Pixel[] downloadTileArray) {
            this.mapManager = mapManager;
            this.mapType = mapType;
            this.downloadTileArray = downloadTileArray;
            this.mapResolution = mapResolution;
            this.zoomlevel = zoomlevel;
        }

        public void interrupt() {
            super.interrupt();
            isCancel = true;
        }

        public void run() {
            super.run();
            int tileArrayLength = downloadTileArray.length;
            // Same middle-out order as ExtensionMapDownloader; here the loop also stops once
            // loadCount reaches the row length.
            int selectedTile = (tileArrayLength / 2 + tileArrayLength % 2) - 1;
            boolean mapLoadOperator = tileArrayLength % 2 == 0 ? true : false;
            int loadCount = 0;

            while (!isInterrupted() && !isCancel) {
                byte[] baseMapData = null;
                byte[] hybridMapData = null;
                int result;

                int x = downloadTileArray[selectedTile].getX().intValue();
                int y = downloadTileArray[selectedTile].getY().intValue();

                // The existMap result picks the path. A result of 0 only requests a redraw and
                // leaves baseMapData null, so nothing is stored. A result of 1 reads bytes through
                // getLocalData, and any other value downloads.
                result = mapManager.existMap(x, y, false);

                if(result == 0) {
                    refreshMap();
                } else if(result != 1) {
                    String baseMapUrl = getBaseUrl(x, y, mapType, mapResolution, zoomlevel);
                    //인터넷에서 다운로드

                    //3회까지 재시도를 한다.
                    for (int j = 0; j < 3 && !isInterrupted() && !isCancel; j++) {
                        // FileNotFoundException stores a null tile through setMap once and stops
                        // retrying; other exceptions retry, for at most three attempts with no
                        // delay.
                        try {
                            baseMapData = CommonUtils.get(baseMapUrl);
                        } catch (FileNotFoundException e) {
                            baseMapData = null;
                            mapManager.setMap(x, y, null, null, mapType, mapResolution);
                            break;
                        } catch (Exception e) {
                            baseMapData = null;
                        }
                        if (baseMapData != null) {
                            break;
                        }
                    }

                    //스레드가 중지되었을 경우 다운로드를 중지한다.
                    if (isInterrupted() || isCancel) {
                        baseMapData = null;

                        break;
                    }
                } else if(mapType == KMap.ROAD_MAP) {
                    // Any map type other than ROAD_MAP, hybrid included, reads its local base tile
                    // as SATELLITE_MAP.
                    baseMapData = mapManager.getLocalData(x, y, KMap.ROAD_MAP);
                } else {
                    baseMapData = mapManager.getLocalData(x, y, KMap.SATELLITE_MAP);
                }

                // Read from DownloadManager at each tile rather than captured when the worker was
                // built.
                if (isHybrid) {
                    result = mapManager.existMap(x, y, true);

                    if(result == 0) {
                        refreshMap();
                    } else if(result != 1) {
                        String hybridMapUrl = getHybridUrl(x, y, mapType, mapResolution, zoomlevel);

                        //2회까지 재시도를 한다.
                        for (int j = 0; j < 2 && !isInterrupted() && !isCancel; j++) {
                            // Only two attempts for the overlay; on failure hybridMapData stays
                            // null and the base tile is still stored without it.
                            try {
                                hybridMapData = CommonUtils.get(hybridMapUrl);
                            } catch (FileNotFoundException e) {
                                hybridMapData = null;
                                break;
                            } catch (Exception e) {
                                hybridMapData = null;
                            }
                            if (hybridMapData != null) {
                                break;
                            }
                        }

                        if (isInterrupted() || isCancel) {
                            hybridMapData = null;
                            break;
                        }
                    } else {
                        // The local overlay is read under this worker's mapType.
                        hybridMapData = mapManager.getLocalData(x, y, mapType);
                    }
                }

                // Stores only when base bytes exist, so a failed download, a 0 result or the
                // FileNotFoundException case, which already stored null, writes nothing here.
                if (baseMapData != null && !isCancel) {
                    mapManager.setMap(x, y, baseMapData, hybridMapData, mapType, mapResolution);
                }

                loadCount++;
                if (mapLoadOperator) {
                    selectedTile = selectedTile + loadCount;
                    mapLoadOperator = false;
                } else {
                    selectedTile = selectedTile - loadCount;
                    mapLoadOperator = true;
                }

                if (selectedTile < 0) {
                    break;
                } else {
                    if(!isCancel) {
                        refreshMap();
                    }
                }

                // Stops once as many tiles have been visited as the row holds.
                if (loadCount >= tileArrayLength) {
                    break;
                }
            }

            if(!isCancel) {
                refreshMap();
            }
        }

        /**
         * Satellite tiles use the normal profile in both resolutions, and HD asks for the next
         * zoom level, so zoom 7 becomes "08". Road HD tiles take their letter case from the HD
         * case type, while normal tiles always use lowercase prefixes.
         */
        private String getBaseUrl(int x, int y, int mapType, int mapResolution, int zoomlevel) {
            StringBuilder roadUrl = new StringBuilder();

            if (mapType == KMap.ROAD_MAP) {
                if (mapResolution == KMap.HD_RESOLUTION) {
                    roadUrl = MapUrlMaker.makeMapUrl(tileInfoRoadMap.getHdProfile(), zoomlevelFormat.format(zoomlevel), ChangeHex(x), ChangeHex(y), tileInfoRoadMap.getHdImageType(), tileInfoRoadMap.getHdCaseType());
                } else {
                    roadUrl = MapUrlMaker.makeMapUrl(tileInfoRoadMap.getNormalProfile(), zoomlevelFormat.format(zoomlevel), ChangeHex(x), ChangeHex(y), tileInfoRoadMap.getNormalImageType(), false);
                }

            } else {     //위성지도
                if (mapResolution == KMap.HD_RESOLUTION) {
                    roadUrl = MapUrlMaker.makeMapUrl(tileInfoSatelliteMap.getNormalProfile(), zoomlevelFormat.format(zoomlevel + 1), ChangeHex(x), ChangeHex(y), tileInfoSatelliteMap.getNormalImageType(), false);
                } else {
                    roadUrl = MapUrlMaker.makeMapUrl(tileInfoSatelliteMap.getNormalProfile(), zoomlevelFormat.format(zoomlevel), ChangeHex(x), ChangeHex(y), tileInfoSatelliteMap.getNormalImageType(), false);
                }
            }

            return roadUrl.toString();
        }

        /**
         * Ignores the mapType argument and picks the hybrid profile only by resolution.
         */
        private String getHybridUrl(int x, int y, int mapType, int mapResolution, int zoomlevel) {
            StringBuilder hybridUrl = new StringBuilder();

            if (mapResolution == KMap.HD_RESOLUTION) {
                hybridUrl = MapUrlMaker.makeMapUrl(tileInfoHybridMap.getHdProfile(), zoomlevelFormat.format(zoomlevel), ChangeHex(x), ChangeHex(y), tileInfoHybridMap.getHdImageType(), tileInfoHybridMap.getHdCaseType());
            } else {
                hybridUrl = MapUrlMaker.makeMapUrl(tileInfoHybridMap.getNormalProfile(), zoomlevelFormat.format(zoomlevel), ChangeHex(x), ChangeHex(y), tileInfoHybridMap.getNormalImageType(), false);
            }
            return hybridUrl.toString();
        }
    }


}
