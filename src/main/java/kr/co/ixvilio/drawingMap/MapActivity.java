/*
 * Lets the user pick a point on a map, find its street address or search nearby places over HTTP,
 * then saves the visible map area as a PNG and returns to the calling screen. onCreate wires every
 * control to one shared marker. A long press, the first location fix and the current-location
 * button each move that marker and fill the address label, using getAddressNameFromLocation for
 * the raw XML and addressFromXML to pull out the address. The search button calls goToAddress,
 * which sends the typed text with the current position and fills the result list through
 * arrayPlacesFromXML. remainChatPlus is set on the cancel, choose and back-key paths, so onStop
 * clears the shared chat state only when the screen stops for some other reason.
 */
package kr.co.ixvilio.drawingMap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.ixvilio.drawingUtil.RecycleUtils;
import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

import beldatro.android.map.Bounds;
import beldatro.android.map.Coord;
import beldatro.android.map.KMap;
import beldatro.android.map.MapEventListener;
import beldatro.android.map.Pixel;
import beldatro.android.map.overlay.Marker;
import beldatro.android.map.overlay.MarkersLayer;
import beldatro.android.utils.Projection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MapActivity extends Activity{
	
	public final static String LOG_TAG = "MapActivity";
	
	LocationListener mLocationListener;
	/**
	 * Latest location fix, null until the first one arrives; that null state lets only the first
	 * fix recenter the map, and it keeps the current-location button inactive.
	 */
	Location clocation;
	KMap mapView;
	
	EditText editView;
	InputMethodManager mImm;
	
	ListView listView;
	MapAddressListAdapter m_adapter;
	
	TextView addressLabel;
	
	RelativeLayout addressView;
	/**
	 * Created on first placement and moved with setPoint afterwards, so markerlayer only ever
	 * holds this one marker.
	 */
	Marker marker;
	MarkerLayer markerlayer = new MarkerLayer();
	
	Button satelliteBtn;
	Button hybridBtn;
	Button standardBtn;

	Button pinOnOffBtn;
	Button addrOnOffBtn;
	
	//부착기능 On/Off
	boolean pinFlag = true;
	
	//주소창 열기 On/Off
	boolean addrFlag = false;
	
	//Device back Key처리보정용
	boolean remainChatPlus = false;
	
	/**
	 * The marker is placed from four sources (long press, first fix, current-location button,
	 * search result), and all of them call markerlayer.setVisible(pinFlag) so the pin toggle is
	 * respected.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The address and place lookups below are plain HTTP requests made on this thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitNetwork().build());
		}
		
		//Current Screen size
		getCurrentScreenSize ();
		
		//Container
		if( BasicInfo.screenWidth < 720 ){
			// getCurrentScreenSize must run before this because it fills BasicInfo.screenWidth,
			// which picks both the layout and the map resolution; for example, a 480-pixel-wide
			// screen gets paint_map_480 and NORMAL_SMALL_FONT.
			setContentView(R.layout.paint_map_480);
		}else{
			setContentView(R.layout.paint_map);
		}
		
		
		addressView = (RelativeLayout)findViewById(R.id.addressView);
		addressLabel = (TextView)findViewById(R.id.addressLabel);
		addressView.setVisibility(View.INVISIBLE);
		
		//Map View
		mapView = (KMap)findViewById( R.id.mapBoardLayout );
		if( BasicInfo.screenWidth < 720 ){
			mapView.setMapResolution( KMap.NORMAL_SMALL_FONT );
		}else{
			mapView.setMapResolution( KMap.HD_RESOLUTION );
		}
		mapView.setZoomLevel(10);
		mapView.setSatellite(false);
		// Adding the layer to the overlays is what makes the marker drawn; later placements only
		// change the marker or the layer's visibility.
		mapView.getOverlays().add(markerlayer);
		mapView.dispatchMapEvent( new MapEventListener() {
			
			@Override
			public boolean onTouch(Pixel px) {
				return false;
			}
			
			@Override
			public boolean onMultiTouch(Pixel[] pxs) {
				return false;
			}
			
			@Override
			public boolean onMapInitializing(boolean isInitializing) {
				return false;
			}
			
			@Override
			public boolean onLongTouch(Pixel px) {
				// A long press places the pin only while the pin toggle is on, but the event is
				// consumed (true) either way.
				if( pinFlag ){
					Projection pj = mapView.getProjection();
					
					// Turns the touched screen pixel into a map coordinate with the current
					// projection; that coordinate is used directly for both the marker and the
					// address query.
					Coord coord = pj.toCoord(px);
					Log.i(LOG_TAG, "CoordX : " + coord.getX() + " CoordY : " + coord.getY() );
					if( marker == null ){
						marker = new Marker( coord );
						markerlayer.addItem( marker );
					}else{
						marker.setPoint( coord );
					}
					
					markerlayer.setVisible( pinFlag );
					mapView.AnimateTo( coord.getX(), coord.getY());
					mapView.invalidate();
					
					String addrXML=null;
					try {
						// The request blocks until it completes; a null result (server status 400
						// or above) leaves the label's previous text, and an IOException is only
						// printed.
						addrXML = getAddressNameFromLocation(coord);
						if( addrXML != null ){
							String addr = addressFromXML(addrXML);
							addressLabel.setText( addr );
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}				
				return true;
			}
			
			@Override
			public boolean onDoubleTouch(Pixel px) {
				return false;
			}
			
			@Override
			public boolean onChangeZoomLevel(boolean isVisible, int currentKMapZoomLevel) {
				return false;
			}
			
			@Override
			public boolean onBoundsChange(Bounds bounds) {
				return false;
			}
		});
		
		//Current Location Update
        mLocationListener = new LocationListener() {
            public void onLocationChanged(Location location)
            {
            	Log.i(LOG_TAG, "Current Location is Founded");
            	
            	// Only the first non-null fix moves the marker and recenters the map, so later
            	// fixes never pull the view away from where the user is looking.
            	if( clocation == null && location != null ){
            		
            		Projection pj = mapView.getProjection();
            		
            		double lat = location.getLatitude();
            		double lon = location.getLongitude();
            		// Longitude is x and latitude is y, narrowed to float, then converted with
            		// transCoordination into the coordinates used by the marker and the address
            		// lookup.
            		Coord coord = new Coord((float)lon, (float)lat);
            		
            		Coord coord2 = pj.transCoordination( 1, 9, coord );
            		
            		Log.i(LOG_TAG, "CoordX : " + coord2.getX() + "CoordY : " + coord2.getY() );
            		if( marker == null ){
						marker = new Marker( coord2 );
						markerlayer.addItem( marker );
					}else{
						marker.setPoint( coord2 );
					}
					
            		markerlayer.setVisible( pinFlag );
					mapView.setMapCenter(coord2);
					mapView.invalidate();
					
					String addrXML=null;
					try {
						addrXML = getAddressNameFromLocation(coord2);
						if( addrXML != null ){
							String addr = addressFromXML(addrXML);
							addressLabel.setText( addr );
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}  
                // Every fix is stored, not just the first, so the current-location button and
                // goToAddress use the newest position.
                clocation = location; 
                Log.i(LOG_TAG, "getLatitude : " + location.getLatitude() + "getLongitude : " + location.getLongitude() );
            }
            public void onProviderDisabled(String provider)
            {}
            public void onProviderEnabled(String provider)
            {}
            public void onStatusChanged(String provider, int status, Bundle extras)
            {}
        };
        
      //Location Listner add
        LocationManager locationManager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );
        try{
        	// Both providers report with no minimum time and a 100-metre minimum distance; if the
        	// GPS call throws, the network request inside the same try is skipped as well.
        	locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 100, mLocationListener);
        	locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 100, mLocationListener);
        }catch( IllegalArgumentException e ){
        	e.printStackTrace();
        	Toast.makeText(this, "[오류]현재위치를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
        }
        
        //list view
        listView = (ListView)findViewById( R.id.list);
        m_adapter = new MapAddressListAdapter( this, R.layout.paint_map_sub_addresslist);
        listView.setAdapter(m_adapter);
        listView.setVisibility(View.INVISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    			
    			//editText 초기화
    			editView.setText("");
    			
    			// X and Y come as text from the search XML and are used as map coordinates without
    			// the transCoordination step that location fixes get.
    			MapAddressListItem select = m_adapter.getItem(position);
	        	Coord coord = new Coord( Float.parseFloat(select.getXPoint()), Float.parseFloat(select.getYPoint()));
	        	
	        	if( marker == null ){
					marker = new Marker( coord );
					markerlayer.addItem( marker );
				}else{
					marker.setPoint( coord );
				}
				markerlayer.setVisible( pinFlag );
				mapView.setMapCenter(coord);
				mapView.invalidate();
				
				// Unlike the other placement paths, the label is built from the result's own
				// fields joined by spaces instead of a reverse-geocode request.
				String addr = select.getSido() + " " + select.getSgg() + " " + select.getDong() + " " + select.getBeonji();

				addressLabel.setText( addr );

				// Emptying the adapter and hiding the list closes the result list once a place is
				// chosen.
				m_adapter.clear();
				m_adapter.notifyDataSetChanged();
				listView.setVisibility(View.INVISIBLE);
				
    		}
        });
        
		//키보드 매니저
		mImm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		
		//editText
		editView = (EditText)findViewById(R.id.addrEditView);
		editView.setImeOptions( EditorInfo.IME_ACTION_DONE );
		
		//좌측상단버튼 3개
		standardBtn = (Button)findViewById( R.id.standardBtn );
		satelliteBtn = (Button)findViewById( R.id.satelliteBtn );
		hybridBtn = (Button)findViewById( R.id.hybridBtn );

		// Each mode button shows its pressed drawable and gives the other two their default
		// drawables.
		standardBtn.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				//btn animation
				standardBtn.setBackgroundResource(R.drawable.talk_map_mode_standard_p);
				satelliteBtn.setBackgroundResource(R.drawable.talk_map_mode_satellite_d);
				hybridBtn.setBackgroundResource(R.drawable.talk_map_mode_hybrid_d);
				mapView.setSatellite(false);
			}
		});
		
		satelliteBtn.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				//btn animation
				standardBtn.setBackgroundResource(R.drawable.talk_map_mode_standard_d);
				satelliteBtn.setBackgroundResource(R.drawable.talk_map_mode_satellite_p);
				hybridBtn.setBackgroundResource(R.drawable.talk_map_mode_hybrid_d);
				mapView.setSatellite(true);
			}
		});
		
		hybridBtn.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				//btn animation
				standardBtn.setBackgroundResource(R.drawable.talk_map_mode_standard_d);
				satelliteBtn.setBackgroundResource(R.drawable.talk_map_mode_satellite_d);
				hybridBtn.setBackgroundResource(R.drawable.talk_map_mode_hybrid_p);
				mapView.setHybrid(true);
			}
		});
		
		//하단 cancel, ok btn
		Button cancelBtn = (Button)findViewById( R.id.mapCancelBtn );
		Button chooseBtn = (Button)findViewById( R.id.mapChooseBtn );
		
		//하단 부착기능 On/Off, 주소창 On/Off
		pinOnOffBtn = (Button)findViewById( R.id.pinBtn );
		addrOnOffBtn = (Button)findViewById( R.id.addressBtn );
		
		cancelBtn.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks that the screen is returning to the chat, so onStop keeps ClientToken and
				// ChatRoomTitle; no result is set here, so the caller gets the default canceled
				// result.
				remainChatPlus = true;
				MapActivity.this.finish();
			}
		});
		
		chooseBtn.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				remainChatPlus = true;
				
				Rect rect= new Rect(); 
				Window window= getWindow(); 
				window.getDecorView().getWindowVisibleDisplayFrame(rect); 
				// The top of the visible display frame equals the status bar height, because that
				// frame starts below the status bar.
				int statusBarHeight= rect.top;  

				KMap mapView = (KMap)findViewById(R.id.mapBoardLayout);
				RelativeLayout viewToolbar = (RelativeLayout)findViewById(R.id.mapTopLayout);
				RelativeLayout modeBar = (RelativeLayout)findViewById(R.id.mapModeLayout);
				int w = mapView.getWidth();
				int h = mapView.getHeight();
				
				// The crop starts below the status bar, toolbar and mode bar, on the basis that
				// the map sits directly beneath them; for example, 50 + 96 + 80 gives topPoint
				// 226, so rows 226 to 226 + h are kept.
				int topPoint = viewToolbar.getHeight() + modeBar.getHeight() + statusBarHeight;
				
				View mainScreen = mapView.getRootView();
				// The root view's drawing cache holds the whole screen, which is then cut down to
				// the map's width and height.
				mainScreen.setDrawingCacheEnabled(true);
				Bitmap pureBitmap = mainScreen.getDrawingCache();
				// createBitmap throws IllegalArgumentException if topPoint + h runs past the
				// bottom of the screen bitmap.
				Bitmap cropImg = Bitmap.createBitmap(pureBitmap, 0, topPoint, w, h);

				//이미지 저장
				String imagePath = BasicInfo.FOLDER_PHOTO + "tmp_Photo.png";
				// PNG is lossless, so the quality value 100 has no effect on the output.
				boolean saved = SaveBitmapToFileCache(cropImg, imagePath, 100);
				cropImg.recycle();
				
				// The caller gets RESULT_OK only if the whole file was written, and then reads the
				// image from this fixed path.
				MapActivity.this.setResult(saved ? RESULT_OK : RESULT_CANCELED);
				MapActivity.this.finish();
			}
		});
		
		pinOnOffBtn.setOnClickListener( new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning the pin off only hides the layer and keeps the marker, and long presses
				// are ignored until it is turned back on.
				pinFlag = !pinFlag;
				markerlayer.setVisible( pinFlag );
				mapView.invalidate();

				if( pinFlag ){
					pinOnOffBtn.setBackgroundResource(R.drawable.talk_map_pin_on);
				}else{
					pinOnOffBtn.setBackgroundResource(R.drawable.talk_map_pin_off);
				}
			}
		});
		
		addrOnOffBtn.setOnClickListener( new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// addrFlag starts false to match the panel being hidden in onCreate, and each
				// press flips the flag, the visibility and the icon together.
				addrFlag = !addrFlag;
				if( addrFlag ){
					addressView.setVisibility( View.VISIBLE );
					addrOnOffBtn.setBackgroundResource(R.drawable.talk_map_address_on);
				}else{
					addressView.setVisibility( View.INVISIBLE );
					addrOnOffBtn.setBackgroundResource(R.drawable.talk_map_address_off);
				}
			}
		});
		
		//현재위치, 검색 버튼
		Button currentBtn = (Button)findViewById( R.id.currentPlaceBtn );
		Button searchBtn = (Button)findViewById( R.id.addrSearchBtn );
		
		currentBtn.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a location fix has arrived, and afterwards recenters on the
				// latest fix every time it is pressed.
				if( clocation != null ){
					
					//키보드 내림
					mImm.hideSoftInputFromWindow(editView.getApplicationWindowToken(),0);
		        	
	        		Projection pj = mapView.getProjection();
	        		
	        		double lat = clocation.getLatitude();
	        		double lon = clocation.getLongitude();
	        		Coord coord = new Coord((float)lon, (float)lat);
	        		
	        		Coord coord2 = pj.transCoordination( 1, 9, coord );
	        		
	        		Log.i(LOG_TAG, "CoordX : " + coord2.getX() + "CoordY : " + coord2.getY() );
	        		if( marker == null ){
						marker = new Marker( coord2 );
						markerlayer.addItem( marker );
					}else{
						marker.setPoint( coord2 );
					}
					
	        		markerlayer.setVisible( pinFlag );
					mapView.setMapCenter(coord2);
					mapView.invalidate();
					
					String addrXML=null;
					try {
						addrXML = getAddressNameFromLocation(coord2);
						if( addrXML != null ){
							String addr = addressFromXML(addrXML);
							addressLabel.setText( addr );
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		searchBtn.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Queries shorter than two characters only show a toast; for example, one
				// character never reaches goToAddress.
				if( editView.getText().length() < 2 ){
					Toast.makeText(getApplicationContext(), "검색하실 내용을 두글자 이상 입력해주세요.", Toast.LENGTH_LONG ).show();
				}else{
					
					//키보드 내림
					mImm.hideSoftInputFromWindow(editView.getApplicationWindowToken(),0);
					Log.i(LOG_TAG, "Text : " + editView.getText() );
					
					//주소 검색 xml 호출
					try {
						// An IOException from the request is only printed, and the list keeps what
						// it showed before.
						goToAddress();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	
	
    //---------------------------------------------------------------------------------------
    // function prototype: void getCurrentScreenSize ()
    // function details: 핸드폰 화면 정보를 얻는다.
    //---------------------------------------------------------------------------------------
    public void getCurrentScreenSize () {
    	// Stores the size in the static BasicInfo fields, so other screens read the same values.
    	DisplayMetrics metrics = new DisplayMetrics();
    	WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
    	wm.getDefaultDisplay().getMetrics(metrics);
    	BasicInfo.screenWidth = metrics.widthPixels;
    	BasicInfo.screenHeight = metrics.heightPixels;
    }
	
	public void onDestroy(){
		//Location Listner remove
		LocationManager locationManager = (LocationManager)getSystemService( LOCATION_SERVICE );
		// Removing the listener stops callbacks from reaching a destroyed activity, and the decor
		// view's contents are then passed to RecycleUtils.
		locationManager.removeUpdates( mLocationListener );
		RecycleUtils.recursiveRecycle( getWindow().getDecorView() );
		
		System.gc();
		
		super.onDestroy();
	}
	
	/**
	 * Clears the shared chat state when the screen stops on a path that did not set
	 * remainChatPlus, such as leaving by the home button.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		//채팅 화면으로 돌아가지 않는 경우 채팅 정보 초기화
		if( BasicInfo.ClientToken != null && !remainChatPlus ){
			BasicInfo.ClientToken=null;
			BasicInfo.ChatRoomTitle=null;
		}
		Log.i(LOG_TAG,"MapActivity onStop");
	}
	 
	//Back key 처리
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back-key press is flagged as a return to chat before finishing, and super still
		// receives the event.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				remainChatPlus = true;
				finish();
				break;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//주소 리스트 출력
	public void goToAddress() throws IOException {
		
		// Reads the query text, appends the current position in map coordinates, and passes the
		// XML reply to arrayPlacesFromXML; an empty query sends nothing.
		Coord coord, coord2;
		Projection pj = mapView.getProjection();
		
		String addr = editView.getText().toString();
		
		if ( addr.length() != 0 ) {
			
			Log.i(LOG_TAG, "Addr : " + addr );
			
			double lat,lon;
    		// Before any fix the search is centred on the map's default centre.
    		lat = 37.494; lon = 127.015;
    		try{
    			// Before any fix, clocation is null and the resulting NullPointerException is
    			// caught, so the default coordinates above are kept.
    			lat = clocation.getLatitude();
       		  	lon = clocation.getLongitude();
    		}catch( NullPointerException e ){
    			e.printStackTrace();
    		}
    		
    		
    		coord = new Coord((float)lon, (float)lat);
    		coord2 = pj.transCoordination( 1, 9, coord );
			
			String query = "";
			// The name is URL-encoded as UTF-8, up to 50 results are requested, and x and y are
			// the converted map coordinates.
			query += "name="+URLEncoder.encode( addr, "UTF-8");
			query += "&resultCnt=50";
			query += "&x="+coord2.getX();
			query += "&y="+coord2.getY();
			
			String result = "http://api.ktgis.com:10080/v1/search/GetPoiWithinNearArea.xml?" + query;
			
			URL url = new URL( result );

			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Both the header name and its value come from string resources.
			conn.addRequestProperty(getResources().getString(R.string.map_userkey), getResources().getString(R.string.map_pwd));
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			int resCode = conn.getResponseCode();
			Log.i(LOG_TAG, "Res Code : " + resCode);
			BufferedReader reader;
			StringBuffer response = new StringBuffer();
			// A status of 400 or above leaves the adapter and list as they were, with no message
			// shown.
			if( resCode < 400){
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String line = null;
				while( (line=reader.readLine() ) != null ){
					response.append(line);
				}
				reader.close();
				
				
				//xml 파싱
				arrayPlacesFromXML(response.toString());
			}
		}

	}
	
	/**
	 * Walks every element in document order and collects X, Y, SIDO, SGG, DONG, BEONJI and NAME
	 * into prevItem. After the first POI, each DATA element adds whatever prevItem has gathered so
	 * far, if it has an X, and then resets it. For example, DATA X Y NAME DATA X Y adds the first
	 * place when the second DATA is reached, and the last place after the loop.
	 */
	public void arrayPlacesFromXML(String xml) {
		boolean parseStartFlag=false;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			InputSource inputsource = new InputSource(new StringReader(xml));
			Document doc = db.parse(inputsource);
			// The "*" wildcard returns all elements in document order, which the grouping by DATA
			// depends on.
			NodeList list = doc.getElementsByTagName("*");
			m_adapter.clear();
			listView.setVisibility(View.VISIBLE);
			
			
			// Holds the fields of the place being read; each flush copies it into a new item
			// because prevItem is reset and reused.
			MapAddressListItem prevItem = new MapAddressListItem();
			
			for(int i=0;i<list.getLength();i++){
				Element element = (Element)list.item(i);
				String nodeName = element.getNodeName();
			
				//맨 처음 POI가 나올 때부터 데이터 추출시작
				if( nodeName.equals("POI") ){
					parseStartFlag = true;
				}
				
				// DATA marks the start of the next place, so it closes the one before it.
				if( parseStartFlag == true && nodeName.equals("DATA") ){

					if( prevItem.getXPoint().length() > 0 ){
						
						MapAddressListItem item = new MapAddressListItem();
						item.setXPoint( prevItem.getXPoint() );
						item.setYPoint( prevItem.getYPoint() );
						item.setSido( prevItem.getSido() );
						item.setSgg( prevItem.getSgg() );
						item.setDong( prevItem.getDong() );
						item.setBeonji( prevItem.getBeonji() );
						item.setName( prevItem.getName() );
						m_adapter.addItem( item );
					}
					prevItem.initValues();
				}
				
				if( nodeName.equals("X") ){
					prevItem.setXPoint( element.getTextContent() );
				}else if( nodeName.equals("Y") ){
					prevItem.setYPoint( element.getTextContent() );
				}else if( nodeName.equals("SIDO") ){
					prevItem.setSido( element.getTextContent() );
				}else if( nodeName.equals("SGG") ){
					prevItem.setSgg( element.getTextContent() );
				}else if( nodeName.equals("DONG") ){
					prevItem.setDong( element.getTextContent() );
				}else if( nodeName.equals("BEONJI") ){
					prevItem.setBeonji( element.getTextContent() );
				}else if( nodeName.equals("NAME") ){
					prevItem.setName( element.getTextContent() );
				}
				
			}
			
			// The last place has no DATA after it, so it is added here if it has an X.
			if( list.getLength() > 1 && prevItem.getXPoint().length() != 0 ){
				MapAddressListItem item = new MapAddressListItem();
				item.setXPoint( prevItem.getXPoint() );
				item.setYPoint( prevItem.getYPoint() );
				item.setSido( prevItem.getSido() );
				item.setSgg( prevItem.getSgg() );
				item.setDong( prevItem.getDong() );
				item.setBeonji( prevItem.getBeonji() );
				item.setName( prevItem.getName() );
				m_adapter.addItem( item );
			}
			
			Log.i(LOG_TAG, "AddressList Size :" + m_adapter.getCount() );
			m_adapter.notifyDataSetChanged();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sends a reverse-geocode request for a map coordinate and returns the raw XML reply, or null
	 * if the status is 400 or above.
	 */
	public String getAddressNameFromLocation(Coord location) throws IOException
	{
	    URL url;
	    
		String query = "";
		query += "x="+location.getX();
		query += "&y="+location.getY();
		query += "&isMPoi=0";
		query += "&addrcdtype=0";
		query += "&isJibun=1";
		
		// The fixed flags are sent unchanged with every request, and x and y must already be in
		// map coordinates.
		url = new URL( "http://api.ktgis.com:10080/v1/rest/geocode/Rgeocode.xml?" + query );
		Log.i(LOG_TAG, "opening url : " + url);

		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.addRequestProperty(getResources().getString(R.string.map_userkey), getResources().getString(R.string.map_pwd));
		conn.setRequestMethod("GET");
		conn.setDoInput(true);

		int resCode = conn.getResponseCode();
		Log.i(LOG_TAG, "Res Code : " + resCode);
		BufferedReader reader;
		StringBuffer response = new StringBuffer();
		if( resCode < 400){
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			String line = null;
			while( (line=reader.readLine() ) != null ){
				Log.i(LOG_TAG, line);
				response.append(line);
			}
			reader.close();
		} else {
			return null;
		}
	    
	    return response.toString();
	}
	
	//주소 xml 파싱
	public String addressFromXML(String xml) {
		// Returns the text of the first ADDRESS element; the default message is returned if there
		// is none or if parsing fails.
		String addressName = "주소가 없습니다.";
		
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			InputSource inputsource = new InputSource(new StringReader(xml));
			Document doc = db.parse(inputsource);
			NodeList list = doc.getElementsByTagName("*");
			
			
			for(int i=0;i<list.getLength();i++){
				Element element = (Element)list.item(i);
				String nodeName = element.getNodeName();
				Log.i(LOG_TAG, "Node : " + nodeName );
				
				if( nodeName.equals("ADDRESS")){
					addressName = element.getTextContent();
					return addressName;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return addressName;
	}
		
	/**
	 * Supplies MarkersLayer with its markers from a plain list; the map reads them by index
	 * through getMarker and size.
	 */
	class MarkerLayer extends MarkersLayer{
		
		ArrayList<Marker> list = new ArrayList<Marker>();

		@Override
		protected Marker getMarker(int index) {
			// An index past the end gives null instead of an exception.
			if( index >= list.size() ) return null;
			else return list.get(index);
		}

		@Override
		protected int size() {
			return list.size();
		}
		
		public void addItem( Marker mark ){
			list.add(mark);
		}
		
		/**
		 * Swaps in a new empty list, so the old markers are no longer returned.
		 */
		public void removeAll() {
			list = new ArrayList<Marker>();
		}
		
		@Override
		public void setVisible(boolean isVisible){
			// Only sets the inherited flag; callers invalidate mapView themselves to redraw.
			this.isVisible=isVisible;
		}
	}

	// Returns whether the whole file was written.
	private boolean SaveBitmapToFileCache(Bitmap bitmap, String strFilePath, int nQuality) {
		// Any existing file is deleted first, and the result is false if compress reports failure,
		// any exception occurs, or closing the stream fails.
		File fileCacheItem = new File(strFilePath);

		if( fileCacheItem.exists() ) {
			fileCacheItem.delete();
		}

		OutputStream out = null;
		boolean saved = false;

		try {
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);
			// Keeps compress's own result, so a partial write is reported as false even when no
			// exception is thrown.
			saved = bitmap.compress(Bitmap.CompressFormat.PNG, nQuality, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			saved = false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				saved = false;
			}
		}
		return saved;
	}
}
