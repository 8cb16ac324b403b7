/*
 * Runs the drawing shop screen: a grid of pens, templates or sketches, a detail panel for the
 * tapped item, and two ways to get an item, either by paying locally stored ink points or by
 * launching an in-app billing purchase. onCreate picks a layout by screen width, fills the grid
 * for the tab named in the launching intent and starts billing setup. The inventory query that
 * follows sets the eleven ownership flags, merges them with flags saved in "in_app_pref" and
 * redraws the grid through updateItemInfo. Tapping an item runs viewItem, which records the
 * position and a price code in curPrice; the point and purchase buttons read those together with
 * currentItemTag. Points live in a preferences file named by string resources and change through
 * addPoint and usedPointForPuchase, while remainChatPlus decides whether onStop clears the shared
 * chat token.
 */
package kr.co.ixvilio.drawingShop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.flurry.android.FlurryAgent;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.co.ixvilio.drawingUtil.RecycleUtils;
import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

public class ShopActivity extends Activity {

	public static final String LOG_TAG = "ShopActivity";
	
	/**
	 * Its background image marks the active tab and is swapped for the _800 variant on screens at
	 * least 800 pixels wide.
	 */
	LinearLayout menuShopLayout;
	/**
	 * Detail panel shown by viewItem; every path that hides it (point button, finished purchase,
	 * point purchase, back key) also clears the image and recycles detailBitmap.
	 */
	RelativeLayout shopDetailLayout;
	// 메뉴
	Button menuPenBtn, menuTemplateBtn, menuSketchBtn;
		
	/**
	 * pointBtn pays with ink points when curPrice is 0 and otherwise acts as a cancel button;
	 * purchaseBtn starts a billing purchase; movePointShop opens the free ink charge screen.
	 */
	Button pointBtn, purchaseBtn, movePointShop;
	ImageView shopDetailview, movePointShopNewImg;
	GridView mainGridView;
	ItemListAdapter mItemListAdapter;
	TextView currentPointText;
	
	/**
	 * Drawable base names per tab in grid order; viewItem appends "_detail" to find the large
	 * image. Positions must match the *_TAG constants below, because the price and purchase
	 * switches key on grid position: index 5 here is the pen package and PEN_PACKAGE_TAG is 5.
	 */
	String[] penItems = { "talk_shop_pen_pencil", "talk_shop_pen_neon", 
						  "talk_shop_pen_outline", "talk_shop_pen_crayon", 
						  "talk_shop_pen_highlighter", "talk_shop_pen_package",};
	String[] templateItems = { "talk_shop_template_happyday", "talk_shop_template_springday"};
	String[] sketchItems = { "talk_shop_sketch_jay", "talk_shop_sketch_bory", "talk_shop_sketch_circus" };
	
	/**
	 * Tab codes held in currentItemTag; viewItem and popupPurchaseDialog compare against the
	 * literals 0, 1 and 2, so these values must stay as they are.
	 */
	static final int PEN_ITEM = 0;
	static final int TEMPLATE_ITEM = 1;
	static final int SKETCH_ITEM = 2;
	
	/**
	 * Scratch list rebuilt by updateItemInfo, holding one purchase mark per item in the current
	 * tab's array order.
	 */
	private List<String> purchaseInfo = new ArrayList<String>();
	
	/**
	 * Grid positions within the pen tab, matching the order of penItems and of the marks added in
	 * updateItemInfo.
	 */
	static final int PEN_PACKAGE_TAG = 5;
	static final int PEN_OUTLINE_TAG = 2;
	static final int PEN_CRAYON_TAG = 3;
	static final int PEN_HIGHLIGHTER_TAG = 4;
	static final int PEN_NEON_TAG = 1;
	static final int PEN_PENCIL_TAG = 0;
	
	/**
	 * Grid positions within the template tab, matching templateItems.
	 */
	static final int TEMPLATE_HAPPYDAY_TAG = 0;
	static final int TEMPLATE_SPRINGDAY_TAG = 1;
	
	/**
	 * Grid positions within the sketch tab, matching sketchItems.
	 */
	static final int SKETCH_JAY_TAG = 0;
	static final int SKETCH_BORY_TAG = 1;
	static final int SKETCH_CIRCUS_TAG = 2;
		
	// Package item.
	static final String SKU_PEN_PACKAGE = "pen_package"; 
	// Outline item.
	static final String SKU_PEN_OUTLINE = "pen_outline";
	// Crayon item.
	static final String SKU_PEN_CRAYON = "pen_crayon";
	// Highlighter item.
	static final String SKU_PEN_HIGHLIGHTER = "pen_highlighter";
	// Neon item.
	static final String SKU_PEN_NEON = "pen_neon";
	// Pencil item.
	static final String SKU_PEN_PENCIL = "pen_pencil";
	// Happyday item.
	static final String SKU_TEMPLATE_HAPPYDAY = "template_happyday";
	// Springday item.
	static final String SKU_TEMPLATE_SPRINGDAY = "template_springday";
	// Jay item.
	static final String SKU_SKETCH_JAY = "sketch_jay";
	// Bory item.
	static final String SKU_SKETCH_BORY = "sketch_bory";
	// Circus item.
	static final String SKU_SKETCH_CIRCUS = "sketch_circus";
	
	/**
	 * Price code for the item in the detail panel, set by viewItem: 0 is an unowned single item
	 * (50 points), 1 the unowned pen package (120 points), 3 an item already owned. setPriceBtn,
	 * the point button and usedPointForPuchase read it; the starting 3 means no unowned item is
	 * selected yet.
	 */
	int curPrice = 3;
			
	/**
	 * Pending reward entries; onDidGiveRewardItemResult removes one by key and credits its
	 * quantity.
	 */
	private List<RewardItem> rItems = new ArrayList<RewardItem>();
	
	
	/**
	 * Created together with the activity, so posts run on the main thread; addPoint uses it to
	 * refresh the point text from callbacks.
	 */
	final Handler mHandler = new Handler();

	/**
	 * Billing helper built in onCreate, used by connectStore and onActivityResult, and disposed in
	 * onDestroy.
	 */
	IabHelper mHelper;

	/**
	 * Ownership flags, one per SKU. They start false, are set from the store inventory and saved
	 * flags by the query listener, and are set again by billed or point purchases; updateItemInfo,
	 * viewItem and the purchase button all read them.
	 */
	boolean isPackage = false;
	boolean isOutline = false;
	boolean isCrayon = false;
	boolean isHighlighter = false;
	boolean isNeon = false;
	boolean isPencil = false;
	boolean isHappyday = false;
	boolean isSpringday = false;
	boolean isJay = false;
	boolean isBory= false;
	boolean isCircus = false;
		
	/**
	 * Number of owned single pens, the package not counted; the query listener recomputes it and
	 * each billed single pen adds one, and reaching two unlocks every pen.
	 */
	int penCount = 0;
	
	// 현재 어떤 메뉴가 선택되었는가
	int currentItemTag = PEN_ITEM;
	// 메뉴에서 어떤 아이템이 선택되었는가
	int selectedItemPosition = 0;
	/**
	 * Decoded image for the detail panel; every hide path recycles it and sets it to null.
	 */
	Bitmap detailBitmap;

	// 실제 스크린 사이즈
	public void getCurrentScreenSize(){
		// Stores the default display's pixel size in BasicInfo, which onCreate reads for the
		// layout choice, so this must run before any width check.
		DisplayMetrics displayMetrics = new DisplayMetrics(); 
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics); 
		BasicInfo.screenWidth = displayMetrics.widthPixels; 
		BasicInfo.screenHeight = displayMetrics.heightPixels; 
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getCurrentScreenSize();

		// Layout by width: below 720 uses shop_480, 800 or more uses shop_800, and 720 to 799 uses
		// the default shop layout; a 768-pixel screen, for example, gets shop.
		if( BasicInfo.screenWidth < 720 ){
			setContentView(R.layout.shop_480);
		} else if( BasicInfo.screenWidth >= 800 ){
			// 800
			setContentView(R.layout.shop_800);
		} else {
			setContentView(R.layout.shop);
		}

		
		// Every lookup must follow setContentView, and each of the three layouts has to define
		// these ids.
		menuShopLayout = (LinearLayout) findViewById(R.id.shopMenuLayout);
		shopDetailLayout = (RelativeLayout) findViewById(R.id.shopDetailViewLayout);
		
		menuPenBtn = (Button) findViewById(R.id.menuPenBtn);
		menuTemplateBtn = (Button) findViewById(R.id.menuTemplateBtn);
		menuSketchBtn = (Button) findViewById(R.id.menuSketchBtn);
		
		shopDetailview = (ImageView) findViewById(R.id.shopDetailImageView);
				
		movePointShop = (Button) findViewById(R.id.movePointShopBtn);
		currentPointText = (TextView) findViewById(R.id.currentPointText);
		movePointShopNewImg = (ImageView) findViewById(R.id.movePointShopNewImg);
		
		pointBtn = (Button) findViewById(R.id.shopPointBtn);
		purchaseBtn = (Button) findViewById(R.id.shopPurchaseBtn);
		
		// Shows the stored point total at once, which needs currentPointText found just above.
		setCurrentPoint();
				
		mainGridView = (GridView) findViewById(R.id.shopContentGrid);

		// 화면에 GridView용 adapter 설정/
		mItemListAdapter = new ItemListAdapter(getApplicationContext());
		mainGridView.setAdapter(mItemListAdapter);

		// Tapping a cell opens the detail panel for that position and sets the price code.
		mainGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				viewItem(position);
			}			
		});

		// These rows are temporary: once the inventory query finishes, updateItemInfo replaces
		// them with marks built from the ownership flags.
		String itemP = getResources().getString(R.string.pmark);
		Intent intent = getIntent();
		// The extra stored under the key "Pen" names the tab to open, "Pen", "Template" or
		// "Sketch"; any other value leaves the grid empty with currentItemTag still PEN_ITEM.
		String selectedShop = intent.getStringExtra("Pen");

		if( selectedShop.equals("Pen") ){
			currentItemTag = PEN_ITEM;
			
			if( BasicInfo.screenWidth >= 800 ){
				menuShopLayout.setBackgroundResource(R.drawable.talk_shop_penbg_800);
			} else {
				menuShopLayout.setBackgroundResource(R.drawable.talk_shop_penbg);
			}
			
			// 처음에는 다운로드가 안된 상태이므로 무조건 붙여준다.
			int itemCount = penItems.length;
			for( int i = 0 ; i < itemCount ; i++ ){
				mItemListAdapter.addItem(penItems[i], "not_"+itemP);
			}
			
		} else if( selectedShop.equals( "Template") ){
			currentItemTag = TEMPLATE_ITEM;
			
			if( BasicInfo.screenWidth >= 800 ){
				menuShopLayout.setBackgroundResource(R.drawable.talk_shop_tempbg_800);
			} else {
				menuShopLayout.setBackgroundResource(R.drawable.talk_shop_tempbg);
			}
			
			
			int itemCount = templateItems.length;
			for( int i = 0 ; i < itemCount ; i++ ){
				mItemListAdapter.addItem(templateItems[i], "not_"+itemP);
			}
						
		} else if( selectedShop.equals( "Sketch") ){
			currentItemTag = SKETCH_ITEM;

			if( BasicInfo.screenWidth >= 800 ){
				menuShopLayout.setBackgroundResource(R.drawable.talk_shop_sketchbg_800);
			} else {
				menuShopLayout.setBackgroundResource(R.drawable.talk_shop_sketchbg);
			}

			
			int itemCount = sketchItems.length;
			for( int i = 0 ; i < itemCount ; i++ ){
				mItemListAdapter.addItem(sketchItems[i], "not_"+itemP);
			}
			
		} 
		
		mItemListAdapter.notifyDataSetChanged();
		
		// The billing key joins four string resources with "/" in resource order store0, store1,
		// store2, store3; the local variable numbers differ from the resource numbers, so keep the
		// concatenation order when editing.
		String sId0 = getResources().getString(R.string.store0);
		String sId1 = getResources().getString(R.string.store3);
		String sId2 = getResources().getString(R.string.store1);
		String sId3 = getResources().getString(R.string.store2);
		
		String bId = sId0 + "/" + sId2 + "/" + sId3 + "/" + sId1;
		mHelper = new IabHelper(this, bId);
		
			// 마켓에 연결이 되고, 이 부분에서 아이템 정보를 가져온다.. onCreate에서 불린다.
			mHelper.enableDebugLogging(true);
			// Setup is asynchronous, and only a successful setup queries the inventory for all
			// eleven SKUs; until mQueryFinishedListener runs, every item shows as unowned.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if ( ! result.isSuccess()) {
						Log.i(LOG_TAG, "Problem Setting up In-App Billing : " + result);
					}else{
						Log.i(LOG_TAG, "Success!! Setting up In-App Billing : " + result);
						List<String> additionalSkuList = new ArrayList<String>();
						// Package
						additionalSkuList.add(SKU_PEN_PACKAGE);
						// Pen
						additionalSkuList.add(SKU_PEN_OUTLINE);
						additionalSkuList.add(SKU_PEN_CRAYON);
						additionalSkuList.add(SKU_PEN_NEON);
						additionalSkuList.add(SKU_PEN_PENCIL);
						additionalSkuList.add(SKU_PEN_HIGHLIGHTER);
						// Template
						additionalSkuList.add(SKU_TEMPLATE_HAPPYDAY);
						additionalSkuList.add(SKU_TEMPLATE_SPRINGDAY);
						// Sketch
						additionalSkuList.add(SKU_SKETCH_JAY);
						additionalSkuList.add(SKU_SKETCH_BORY);	
						additionalSkuList.add(SKU_SKETCH_CIRCUS);
						// The first argument false asks for ownership only, not item details.
						mHelper.queryInventoryAsync(false, additionalSkuList, mQueryFinishedListener);
					}
				}
			});
			
			// Each tab button acts only when its tab is not already active: it logs an analytics
			// event, sets currentItemTag, swaps the background and rebuilds the grid from the
			// current flags.
			menuPenBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( currentItemTag != PEN_ITEM ){
						FlurryAgent.logEvent("Shop_Pen");

						currentItemTag = PEN_ITEM;
						
						if( BasicInfo.screenWidth >= 800 ){
							menuShopLayout.setBackgroundResource(R.drawable.talk_shop_penbg_800);
						} else {
							menuShopLayout.setBackgroundResource(R.drawable.talk_shop_penbg);
						}
						
						// Rebuilding from the flags means tabs opened after the inventory query
						// show the real ownership.
						updateItemInfo();
					}
				}
			});
			
			menuTemplateBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( currentItemTag != TEMPLATE_ITEM ){

						FlurryAgent.logEvent("Shop_Template");
						currentItemTag = TEMPLATE_ITEM;
						
						if( BasicInfo.screenWidth >= 800 ){
							menuShopLayout.setBackgroundResource(R.drawable.talk_shop_tempbg_800);
						} else {
							menuShopLayout.setBackgroundResource(R.drawable.talk_shop_tempbg);
						}
						
						
						updateItemInfo();
					}
				}
			});
			
			menuSketchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( currentItemTag != SKETCH_ITEM ){

						FlurryAgent.logEvent("Shop_Sketch");
						currentItemTag = SKETCH_ITEM;
						
						if( BasicInfo.screenWidth >= 800 ){
							menuShopLayout.setBackgroundResource(R.drawable.talk_shop_sketchbg_800);
						} else {
							menuShopLayout.setBackgroundResource(R.drawable.talk_shop_sketchbg);
						}

						updateItemInfo();
					}
				}
			});
			
			
			
			// With curPrice 0 the button buys with points: checkPurchaseItem(50) tests the
			// balance, and the dialog either confirms the spend or offers the charge screen. For
			// any other code it closes the panel and frees its bitmap.
			pointBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( curPrice == 0 ){
						boolean purchaseF = checkPurchaseItem(50);
						popupPurchaseDialog(purchaseF);
					} else {
						shopDetailLayout.setVisibility(View.INVISIBLE);
						shopDetailview.setImageBitmap(null);
						if( detailBitmap != null ){
							detailBitmap.recycle();
							detailBitmap = null;
						}
					}
				}
			});
			
			// Picks the SKU from currentItemTag and selectedItemPosition; an owned item only shows
			// a toast, otherwise connectStore launches billing. Any tab that is neither pen nor
			// template is treated as sketch.
			purchaseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( currentItemTag == PEN_ITEM ){
						switch( selectedItemPosition ){
						case PEN_PENCIL_TAG:
							if( isPencil ){
								// 이미 구매한 경우
								Toast.makeText(ShopActivity.this, getResources().getString(R.string.already_purchased), Toast.LENGTH_LONG).show();
							} else {
								connectStore(SKU_PEN_PENCIL);
							}
							break;
						case PEN_NEON_TAG:
							if( isNeon ){
								// 이미 구매한 경우
								Toast.makeText(ShopActivity.this, getResources().getString(R.string.already_purchased), Toast.LENGTH_LONG).show();
							} else {
								connectStore(SKU_PEN_NEON);
							}
							break;
						case PEN_OUTLINE_TAG:
							if( isOutline ){
								// 이미 구매한 경우
								Toast.makeText(ShopActivity.this, getResources().getString(R.string.already_purchased), Toast.LENGTH_LONG).show();
							} else {
								connectStore(SKU_PEN_OUTLINE);
							}
							break;
						case PEN_CRAYON_TAG:
							if( isCrayon ){
								// 이미 구매한 경우
								Toast.makeText(ShopActivity.this, getResources().getString(R.string.already_purchased), Toast.LENGTH_LONG).show();
							} else {
								connectStore(SKU_PEN_CRAYON);
							}
							break;
						case PEN_HIGHLIGHTER_TAG:
							if( isHighlighter ){
								// 이미 구매한 경우
								Toast.makeText(ShopActivity.this, getResources().getString(R.string.already_purchased), Toast.LENGTH_LONG).show();
							} else {
								connectStore(SKU_PEN_HIGHLIGHTER);
							}
							break;
						case PEN_PACKAGE_TAG:
							if( isPackage ){
								// 이미 구매한 경우
								Toast.makeText(ShopActivity.this, getResources().getString(R.string.already_purchased), Toast.LENGTH_LONG).show();
							} else {
								connectStore(SKU_PEN_PACKAGE);
							}
							break;
						}
					} else if( currentItemTag == TEMPLATE_ITEM ) {
						switch( selectedItemPosition ){
						case TEMPLATE_HAPPYDAY_TAG:
							if( isHappyday ){
								// 이미 구매한 경우
								Toast.makeText(ShopActivity.this, getResources().getString(R.string.already_purchased), Toast.LENGTH_LONG).show();
							} else {
								connectStore(SKU_TEMPLATE_HAPPYDAY);
							}
							break;
						case TEMPLATE_SPRINGDAY_TAG:
							if( isSpringday ){
								// 이미 구매한 경우
								Toast.makeText(ShopActivity.this, getResources().getString(R.string.already_purchased), Toast.LENGTH_LONG).show();
							} else {
								connectStore(SKU_TEMPLATE_SPRINGDAY);
							}
							break;
						}
					} else {
						switch( selectedItemPosition ){
						case SKETCH_JAY_TAG:
							if( isJay ){
								// 이미 구매한 경우
								Toast.makeText(ShopActivity.this, getResources().getString(R.string.already_purchased), Toast.LENGTH_LONG).show();
							} else {
								connectStore(SKU_SKETCH_JAY);
							}
							break;
						case SKETCH_BORY_TAG:
							if( isBory ){
								// 이미 구매한 경우
								Toast.makeText(ShopActivity.this, getResources().getString(R.string.already_purchased), Toast.LENGTH_LONG).show();
							} else {
								connectStore(SKU_SKETCH_BORY);
							}
							break;
						case SKETCH_CIRCUS_TAG:
							if( isCircus ){
								// 이미 구매한 경우
								Toast.makeText(ShopActivity.this, getResources().getString(R.string.already_purchased), Toast.LENGTH_LONG).show();
							} else {
								connectStore(SKU_SKETCH_CIRCUS);
							}
							break;						
						}
					}
				}
			});
			
			// Records the point shop version as seen, which hides the new badge on later visits,
			// then opens the charge screen with request code 1006; remainChatPlus is set first so
			// onStop keeps the chat token.
			movePointShop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Shop_MoveTo_PointShop");
					
					SharedPreferences spref = getSharedPreferences("share_env", MODE_PRIVATE);
					String pointShop = spref.getString("point_shop_info", "version");
					if( !pointShop.contentEquals(BasicInfo.POINT_VERSION_INFO) ){
						SharedPreferences.Editor editor = spref.edit();
						editor.putString("point_shop_info", BasicInfo.POINT_VERSION_INFO);
						editor.commit();
					}					
					
					Intent intent = new Intent(getApplicationContext(), FreeInkChargeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					remainChatPlus = true;
					startActivityForResult(intent, 1006);
				}
			});
			
			
			// Marks the current shop version as seen in "share_env"; a missing key reads as
			// "version" and is overwritten.
			SharedPreferences pref = getSharedPreferences("share_env", MODE_PRIVATE);
			String shopVersion = pref.getString("shop_version_info", "version");
			if( !shopVersion.contentEquals(BasicInfo.SHOP_VERSION_INFO) ){
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("shop_version_info", BasicInfo.SHOP_VERSION_INFO);
				editor.commit();
			}


			// The badge stays visible until the stored point shop version equals
			// BasicInfo.POINT_VERSION_INFO, which the movePointShop click writes.
			String pointShop = getSharedPreferences("share_env", MODE_PRIVATE).getString("point_shop_info", "version");
			if( pointShop.contentEquals(BasicInfo.POINT_VERSION_INFO) ){
				movePointShopNewImg.setVisibility(View.INVISIBLE);
			} else {
				movePointShopNewImg.setVisibility(View.VISIBLE);
			}
		
    		// Starts flurry session.
    		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}
	
	/**
	 * Ends the analytics session, disposes the billing helper and drops the reference, passes the
	 * decor view to RecycleUtils.recursiveRecycle and requests a collection, all before the
	 * superclass call.
	 */
	@Override
	public void onDestroy() {
		// Stops flurry session.
		FlurryAgent.onEndSession(this);

    if (mHelper != null)  {
        mHelper.dispose();
    }
    mHelper = null;
    
    RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    System.gc();

    super.onDestroy();

}	

	/**
	 * Starts billing with request code 1004, so the result reaches the default branch of
	 * onActivityResult and the helper, and the outcome arrives in mPurchaseFinishedListener. The
	 * helper throws IllegalStateException when it cannot start a flow, for example before setup
	 * finishes, and that case becomes a toast.
	 */
	public void connectStore(String SKU_String){
		try{
			mHelper.launchPurchaseFlow(this, SKU_String, 1004, mPurchaseFinishedListener);
		}catch(IllegalStateException ise){
			ise.printStackTrace();
			Toast.makeText(ShopActivity.this, getResources().getString(R.string.fail_to_connect_store), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * flag true means the balance covers 50 points, and the dialog wording follows currentItemTag;
	 * confirming deducts points, records the item and says where to find it. flag false offers the
	 * charge screen instead.
	 */
	public void popupPurchaseDialog(boolean flag){
		if( flag ){
			String message = "선택한 펜을 다운받으시겠습니까?\n(다운로드 시, 잉크가 소모됩니다.)";
			String title = "펜 다운로드";

			// 0 : pen, 1 : template, 2 : sketch
			if( currentItemTag  == 1 ){
				message = "선택한 템플릿을 다운받으시겠습니까?\n(다운로드 시, 잉크가 소모됩니다.)";
				title = "템플릿 다운로드";
			} else if( currentItemTag == 2 ){
				message = "선택한 스케치를 다운받으시겠습니까?\n(다운로드 시, 잉크가 소모됩니다.)";
				title = "스케치 다운로드";
			}
			String confirmStr = "확인";

			AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
			aDialog.setTitle(title);
			aDialog.setMessage(message);
			aDialog.setIcon(R.drawable.icon);
			//수행할 이벤트
			aDialog.setPositiveButton(confirmStr,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Points are deducted before the item is recorded; both steps read the
					// curPrice and selectedItemPosition left by the last viewItem.
					usedPointForPuchase();
					
					setPurchasedItem();
					
					String notiMessage = "다운로드가 완료되었습니다. 다운로드한 아이템은 펜 선택창에서 확인하실 수 있습니다.";
					if( currentItemTag  == 1 ){
						notiMessage = "다운로드가 완료되었습니다. 다운로드한 아이템은 '+ > 템플릿'에서 확인하실 수 있습니다.";
					} else if( currentItemTag == 2 ){
						notiMessage = "다운로드가 완료되었습니다. 다운로드한 아이템은 '+ > 스케치'에서 확인하실 수 있습니다.";
					}
					
					Toast.makeText(getApplicationContext(), notiMessage, Toast.LENGTH_LONG).show();
					
				}
			});
			String cancelStr = "취소";
			aDialog.setNegativeButton(cancelStr,null);

			//null > 이벤트가 없는 null
			aDialog.show(); 
		} else {
			// 잉크가 부족한 경우 잉크 충전소로 이동하도록 권유한다.
			String message = "보유하신 잉크가 부족해요. 무료 잉크 충전소에서 잉크를 충전해 주세요.";
			String title = "잉크 부족";
			String confirmStr = "잉크 충전소로 이동";

			AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
			aDialog.setTitle(title);
			aDialog.setMessage(message);
			aDialog.setIcon(R.drawable.icon);
			//수행할 이벤트
			aDialog.setPositiveButton(confirmStr,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					Intent intent = new Intent(getApplicationContext(), FreeInkChargeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Setting remainChatPlus before leaving keeps onStop from clearing the chat
					// token.
					remainChatPlus = true;
					startActivityForResult(intent, 1006);					
				}
			});
			String cancelStr = "취소";
			aDialog.setNegativeButton(cancelStr,null);

			//null > 이벤트가 없는 null
			aDialog.show();	
		}
	}
	

	/**
	 * Opens a store details page through a market: URI; if no activity can handle it, the
	 * exception is only printed.
	 */
	void setupApp( String packageName ){
		
		Uri marketUri = Uri.parse("market://details?id=" + packageName);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
		try{
			startActivity(marketIntent);
		}catch(Exception e){
			e.printStackTrace(); // 실행 예외 처리
		}
	}
	
	/**
	 * Scans the installed packages, including those flagged GET_UNINSTALLED_PACKAGES, for an exact
	 * name match, where compareTo returning 0 means equal strings. Returns false for no match or
	 * an empty list.
	 */
	public boolean existApp(String name){
		boolean z = false;	
		PackageManager packageManager = getPackageManager();

		// 설치된 패키지 확인
		List<PackageInfo> appinfo = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for(int i=0; i < appinfo.size(); i++) {
			PackageInfo pi = appinfo.get(i);
			String appname = pi.packageName;
			Log.d("== app name ==",appname);
			if( appname.compareTo(name) == 0 ){
				z = true; // 패키지명이 매치되면 루프를 빠져나간다.
				break;
			}
		}

		return z;
	}
	
	/**
	 * Maps curPrice to button images: 0 shows talk_shop_50p with talk_shop_099, 1 shows the cancel
	 * selector with talk_shop_199, and 3 shows cancel with the plain buy image. Any other code
	 * leaves both backgrounds unchanged.
	 */
	public void setPriceBtn(){
		if( curPrice == 0 ){
			pointBtn.setBackgroundResource(R.drawable.talk_shop_50p);
			purchaseBtn.setBackgroundResource(R.drawable.talk_shop_099);
		} else if( curPrice == 1 ){
			pointBtn.setBackgroundResource(R.drawable.talk_shop_cancel_selector);
			purchaseBtn.setBackgroundResource(R.drawable.talk_shop_199);
		} else if( curPrice == 3 ){
			pointBtn.setBackgroundResource(R.drawable.talk_shop_cancel_selector);
			purchaseBtn.setBackgroundResource(R.drawable.talk_shop_purchase_buy);
		}
	}
	
	/**
	 * Reads the item name at the tapped position, loads "<name>_detail" from drawables by name and
	 * shows it. It then sets curPrice from ownership: owned gives 3, the unowned pen package 1,
	 * any other unowned item 0. For example, the pen tab at position 5 with isPackage false gives
	 * 1. setPriceBtn then redraws the buttons.
	 */
	public void viewItem(int position){

		String itemName = (String)mItemListAdapter.getItem(position) + "_detail";
		selectedItemPosition = position;
		shopDetailLayout.setVisibility(View.VISIBLE);
		// getIdentifier returns 0 when no drawable has that name, so every item array entry needs
		// a matching _detail image.
		int rId = getApplicationContext().getResources().getIdentifier(itemName , "drawable", getApplicationContext().getPackageName());
		detailBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), rId);
		shopDetailview.setImageBitmap(detailBitmap);
		
		// Tabs are compared by literal here: 0 pen, 1 template, anything else sketch.
		if( currentItemTag == 0 ){
			switch( selectedItemPosition ){
			case 0:
				if( isPencil ){
					curPrice = 3;
				} else {
					curPrice = 0;
				}	
				
				break;
			case 1:
				if( isNeon ){
					curPrice = 3;
				} else {
					curPrice = 0;
				}
				
				break;
			case 2:
				if( isOutline ){
					curPrice = 3;
				} else {
					curPrice = 0;
				}
				
				break;
			case 3:
				if( isCrayon ){
					curPrice = 3;
				} else {
					curPrice = 0;
				}
				
				break;
			case 4:
				if( isHighlighter ){
					curPrice = 3;
				} else {
					curPrice = 0;
				}
				
				break;
			case 5:
				if( isPackage ){
					curPrice = 3;
				} else {
					curPrice = 1;
				}		
				
				break;
			}
		} else if( currentItemTag == 1 ){
			switch( selectedItemPosition ){
			case 0:
				if( isHappyday ){
					curPrice = 3;
				} else {
					curPrice = 0;
				}
				
				break;
			case 1:
				if( isSpringday ){
					curPrice = 3;
				} else {
					curPrice = 0;
				}
				
				break;
			}
		} else {
			switch( selectedItemPosition ){
			case 0:
				if( isJay ){
					curPrice = 3;
				} else {
					curPrice = 0;
				}
				
				break;
			case 1:
				if( isBory ){
					curPrice = 3;
				} else {
					curPrice = 0;
				}
				
				break;
			case 2:
				if( isCircus ){
					curPrice = 3;
				} else {	
					curPrice = 0;
				}
				
				break;
			}
		}
		
		setPriceBtn();
	}
	
	/**
	 * Rebuilds the grid for currentItemTag with one mark per item, pmark if owned or "not_" plus
	 * pmark if not, added in item array order so purchaseInfo.get(i) lines up with item i.
	 */
	public void updateItemInfo(){
		mItemListAdapter.clear();
		
		purchaseInfo.clear();
		
		String itemP = getResources().getString(R.string.pmark);
							
		switch( currentItemTag ){
		case PEN_ITEM:
			if( isPencil ){
				purchaseInfo.add(itemP);
			} else {
				purchaseInfo.add("not_"+itemP);
			}

			if( isNeon ){
				purchaseInfo.add(itemP);
			} else {
				purchaseInfo.add("not_"+itemP);
			}
			
			if( isOutline ){
				purchaseInfo.add(itemP);
			} else {
				purchaseInfo.add("not_"+itemP);
			}

			if( isCrayon ){
				purchaseInfo.add(itemP);
			} else {
				purchaseInfo.add("not_"+itemP);
			}

			if( isHighlighter ){
				purchaseInfo.add(itemP);
			} else {
				purchaseInfo.add("not_"+itemP);
			}

			if( isPackage ){
				purchaseInfo.add(itemP);
			} else {
				purchaseInfo.add("not_"+itemP);
			}
			
			// itemCount is declared in this case and only assigned in the later ones, which Java
			// allows because all cases share the switch block scope.
			int itemCount = penItems.length;
			for( int i = 0 ; i < itemCount ; i++ ){
				mItemListAdapter.addItem(penItems[i], purchaseInfo.get(i));
			}
			break;
		case TEMPLATE_ITEM:
			if( isHappyday ){
				purchaseInfo.add(itemP);
			} else {
				purchaseInfo.add("not_"+itemP);
			}
			if( isSpringday ){
				purchaseInfo.add(itemP);
			} else {
				purchaseInfo.add("not_"+itemP);
			}

			itemCount = templateItems.length;
			for( int i = 0 ; i < itemCount ; i++ ){
				mItemListAdapter.addItem(templateItems[i], purchaseInfo.get(i));
			}
			break;
		case SKETCH_ITEM:
			if( isJay ){
				purchaseInfo.add(itemP);
			} else {
				purchaseInfo.add("not_"+itemP);
			}
			
			if( isBory ){
				purchaseInfo.add(itemP);
			} else {
				purchaseInfo.add("not_"+itemP);
			}
			
			if( isCircus ){
				purchaseInfo.add(itemP);
			} else {
				purchaseInfo.add("not_"+itemP);
			}
			
			itemCount = sketchItems.length;
			for( int i = 0 ; i < itemCount ; i++ ){
				mItemListAdapter.addItem(sketchItems[i], purchaseInfo.get(i));
			}
			break;		}
		mItemListAdapter.notifyDataSetChanged();
	}
	
	// Listener that's called when we finish querying the items and
    // subscriptions we own
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
       @Override
       public void onQueryInventoryFinished(IabResult result, Inventory inv) {
           // Runs after the setup's inventory query. On failure the flags keep their current
           // values and the grid is not refreshed.
           Log.i(LOG_TAG, "Query inventory finished.");
           
           if (result.isFailure()) {
               Log.i(LOG_TAG, "Failed to query inventory: " + result);
               return;
           }

           Log.i(LOG_TAG, "Query inventory was successful.");
           
           // Store ownership is applied first and overwrites the flags; every later step in this
           // method only turns flags on, never off.
           isPackage = inv.hasPurchase(SKU_PEN_PACKAGE);
           isNeon = inv.hasPurchase(SKU_PEN_NEON);
           isPencil = inv.hasPurchase(SKU_PEN_PENCIL);
           isOutline = inv.hasPurchase(SKU_PEN_OUTLINE);
           isCrayon = inv.hasPurchase(SKU_PEN_CRAYON);
           isHighlighter = inv.hasPurchase(SKU_PEN_HIGHLIGHTER);
           isHappyday = inv.hasPurchase(SKU_TEMPLATE_HAPPYDAY);
           isSpringday = inv.hasPurchase(SKU_TEMPLATE_SPRINGDAY);
           isJay = inv.hasPurchase(SKU_SKETCH_JAY);
           isBory = inv.hasPurchase(SKU_SKETCH_BORY);
           isCircus = inv.hasPurchase(SKU_SKETCH_CIRCUS);

           // Counts owned single pens. With two or more, or with the package, all five pen flags
           // are saved and set; for example, owning neon and crayon gives penCount 2 and also
           // unlocks outline, highlighter and pencil.
           penCount = 0;
           
           if( isOutline ){
        	   penCount++;
           }
           
           if( isCrayon ){
        	   penCount++;
           }
           
           if( isHighlighter ){
        	   penCount++;
           }
           
           if( isNeon ){
        	   penCount++;
           }
           
           if( isPencil ){
        	   penCount++;
           }

           
           // The editor is committed only at the end, so the getString reads below see the stored
           // file, not these pending writes.
           SharedPreferences pref = getSharedPreferences("in_app_pref", MODE_PRIVATE);
           SharedPreferences.Editor editor = pref.edit();
           
           String itemP = getResources().getString(R.string.pmark);
           if( isPackage || penCount > 1 ){
               editor.putString("pen_outline_purchased_flag", itemP);
               editor.putString("pen_crayon_purchased_flag", itemP);
               editor.putString("pen_highlighter_purchased_flag", itemP);
               editor.putString("pen_pencil_purchased_flag", itemP);
               editor.putString("pen_neon_purchased_flag", itemP);
               
        	   isPackage = true;
               isOutline = true;
               isCrayon = true;
               isHighlighter = true;
               isNeon = true;
               isPencil = true;
           }
           
           // Merges flags saved on this device: a saved value equal to pmark turns the flag on,
           // while a missing key defaults to "not_" plus pmark, which can never equal pmark.
           String outlinePurchased = pref.getString("pen_outline_purchased_flag", "not_"+itemP);
           if( outlinePurchased.contentEquals(itemP) ){
        	   isOutline = true;
           } 

           
           String crayonPurchased = pref.getString("pen_crayon_purchased_flag", "not_"+itemP);
           if( crayonPurchased.contentEquals(itemP) ){
        	   isCrayon = true;
           } 
           
           String highlighterPurchased = pref.getString("pen_highlighter_purchased_flag", "not_"+itemP);
           if( highlighterPurchased.contentEquals(itemP) ){
        	   isHighlighter = true;
           } 
           
           String pencilPurchased = pref.getString("pen_pencil_purchased_flag", "not_"+itemP);
           if( pencilPurchased.contentEquals(itemP) ){
        	   isPencil = true;
           } 

           
           String neonPurchased = pref.getString("pen_neon_purchased_flag", "not_"+itemP);
           if( neonPurchased.contentEquals(itemP) ){
        	   isNeon = true;
           } 

           String happydayPurchased = pref.getString("template_happyday_purchased_flag", "not_"+itemP);
           if( happydayPurchased.contentEquals(itemP) ){
        	   isHappyday = true;
           } 

           String springdayPurchased = pref.getString("template_springday_purchased_flag", "not_"+itemP);
           if( springdayPurchased.contentEquals(itemP) ){
        	   isSpringday = true;
           } 

           String jayPurchased = pref.getString("sketch_jay_purchased_flag", "not_"+itemP);
           if( jayPurchased.contentEquals(itemP) ){
        	   isJay = true;
           } 
           
           String boryPurchased = pref.getString("sketch_bory_purchased_flag", "not_"+itemP);
           if( boryPurchased.contentEquals(itemP) ){
        	   isBory = true;
           } 
           
           String circusPurchased = pref.getString("sketch_circus_purchased_flag", "not_"+itemP);
           if( circusPurchased.contentEquals(itemP) ){
        	   isCircus = true;
           } 

           // Writes every true flag back, so items owned in the store are also remembered locally.
           if( isOutline ){
               editor.putString("pen_outline_purchased_flag", itemP);
           }
   
           if( isCrayon ){ 
               editor.putString("pen_crayon_purchased_flag", itemP);
           }
      
           if( isHighlighter ){
               editor.putString("pen_highlighter_purchased_flag", itemP);
           }
                 

           if( isNeon ){
               editor.putString("pen_neon_purchased_flag", itemP);
           }
           
           if( isPencil ){
               editor.putString("pen_pencil_purchased_flag", itemP);
           }
           
           
           if( isHappyday ){
               editor.putString("template_happyday_purchased_flag", itemP);
           }
           
           if( isSpringday ){
               editor.putString("template_springday_purchased_flag", itemP);
           }
           
           if( isCircus ){
               editor.putString("sketch_circus_purchased_flag", itemP);
           }
       
           if( isJay ){
               editor.putString("sketch_jay_purchased_flag", itemP);
           }
     
           if( isBory ){
               editor.putString("sketch_bory_purchased_flag", itemP);
           }

           editor.commit();

           Log.i(LOG_TAG, "Is Purchased Package : "+isPackage);
           Log.i(LOG_TAG, "Is Purchased Outline : "+isOutline);
           Log.i(LOG_TAG, "Is Purchased Neon : "+isNeon);
           Log.i(LOG_TAG, "Is Purchased Pencil : "+isPencil);
           Log.i(LOG_TAG, "Is Purchased Crayon : "+isCrayon);
           Log.i(LOG_TAG, "Is Purchased Highlighter : "+isHighlighter);
           Log.i(LOG_TAG, "Is Purchased Happyday : "+isHappyday);
           Log.i(LOG_TAG, "Is Purchased Springday : "+isSpringday);
           Log.i(LOG_TAG, "Is Purchased Jay's Day : "+isJay);
           Log.i(LOG_TAG, "Is Purchased Bory : "+isBory);
           Log.i(LOG_TAG, "Is Purchased Circus : "+isCircus);
           
           // Redraws the grid with the merged flags, replacing the all-unowned rows placed by
           // onCreate.
           updateItemInfo();
           

       }
	};
	
	/**
	 * Unlocks the package and the five single pens in memory and in "in_app_pref", committing
	 * through its own editor; callers refresh the grid themselves. Used for a package purchase and
	 * when a second single pen is bought.
	 */
	public void openAllPenItem(){
		Toast.makeText(this, getResources().getString(R.string.open_package), Toast.LENGTH_LONG).show();

		isPackage = true;
        isOutline = true;
        isHighlighter = true;
        isCrayon = true;
        isNeon = true;
        isPencil = true;

        SharedPreferences pref = getSharedPreferences("in_app_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("pen_highlighter_purchased_flag", "purchased");
        editor.putString("pen_crayon_purchased_flag", "purchased");
        editor.putString("pen_outline_purchased_flag", "purchased");
        editor.putString("pen_neon_purchased_flag", "purchased");
        editor.putString("pen_pencil_purchased_flag", "purchased");
        editor.commit();
	}
	
	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
       // Called by the billing helper after a flow started by connectStore. On failure it only
       // toasts. On success a single pen adds to penCount and either unlocks all pens at two or
       // more or sets its own flag, the package unlocks all, and a template or sketch sets its
       // flag; then the grid is rebuilt, flags are committed and the panel closes.
       public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
           Log.i(LOG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

           // The purchase argument is used only after this check.
           if (result.isFailure()) {
               Toast.makeText(ShopActivity.this, getResources().getString(R.string.fail_to_purchase), Toast.LENGTH_LONG).show();
               Log.i(LOG_TAG, "Purchase failure.");
               return;
           }
           Log.i(LOG_TAG, "Purchase successful.");
           SharedPreferences pref = getSharedPreferences("in_app_pref", MODE_PRIVATE);
           SharedPreferences.Editor editor = pref.edit();
           
           // 구입하게 되면, purchase가 불린다.
           if (purchase.getSku().equals(SKU_PEN_CRAYON)) {
        	   // Example: penCount is 1 from an owned neon pen; buying crayon makes it 2, so
        	   // openAllPenItem unlocks every pen instead of crayon alone.
        	   penCount++;
        	   
               Log.i(LOG_TAG, "Purchase is Pen(Crayon)");
               
               if( penCount >= 2 ){
            	   openAllPenItem();
               } else {
            	   isCrayon = true;
                   editor.putString("pen_crayon_purchased_flag", "purchased");
               }

               updateItemInfo();
           } else if (purchase.getSku().equals(SKU_PEN_HIGHLIGHTER)) {
        	   penCount++;
        	   
               Log.i(LOG_TAG, "Purchase is Pen(Highlighter)");
               
               if( penCount >= 2 ){
            	   openAllPenItem();
               } else {
            	   isHighlighter = true;
                   editor.putString("pen_highlighter_purchased_flag", "purchased");
               }

               updateItemInfo();
           } else if (purchase.getSku().equals(SKU_PEN_OUTLINE)) {
        	   penCount++;
        	   
               Log.i(LOG_TAG, "Purchase is Pen(Outline)");
               
               if( penCount >= 2 ){
            	   openAllPenItem();
               } else {
            	   isOutline = true;
                   editor.putString("pen_outline_purchased_flag", "purchased");
               }

               updateItemInfo();
           } else if (purchase.getSku().equals(SKU_PEN_NEON)) {
        	   penCount++;
        	   
               Log.i(LOG_TAG, "Purchase is Pen(Neon)");

               if( penCount >= 2 ){
            	   openAllPenItem();
               } else {
            	   isNeon = true;
                   editor.putString("pen_neon_purchased_flag", "purchased");
               }

               updateItemInfo();
           } else if (purchase.getSku().equals(SKU_PEN_PENCIL)) {
        	   penCount++;
        	   
               Log.i(LOG_TAG, "Purchase is Pen(Pencil)");
               
               if( penCount >= 2 ){
            	   openAllPenItem();
               } else {
            	   isPencil = true;
                   editor.putString("pen_pencil_purchased_flag", "purchased");
               }

               updateItemInfo();
           } else if (purchase.getSku().equals(SKU_PEN_PACKAGE)) {
        	   
               // No penCount change is needed here because openAllPenItem sets every pen flag.
               Log.i(LOG_TAG, "Purchase is Pen(Package)");
               openAllPenItem();
               updateItemInfo();
           } else if( purchase.getSku().equals(SKU_TEMPLATE_HAPPYDAY) ){
        	   Log.i(LOG_TAG, "Purchase is Template(Happyday)");

        	   isHappyday = true;
               editor.putString("template_happyday_purchased_flag", "purchased");
               
               updateItemInfo();
           } else if( purchase.getSku().equals(SKU_TEMPLATE_SPRINGDAY) ){
        	   Log.i(LOG_TAG, "Purchase is Template(Springday)");

        	   isSpringday = true;
               editor.putString("template_springday_purchased_flag", "purchased");

               updateItemInfo();
           } else if( purchase.getSku().equals(SKU_SKETCH_JAY) ){
        	   Log.i(LOG_TAG, "Purchase is Sketch(Jay)");

        	   isJay = true;
               editor.putString("sketch_jay_purchased_flag", "purchased");

               updateItemInfo();
           } else if( purchase.getSku().equals(SKU_SKETCH_BORY) ){
        	   Log.i(LOG_TAG, "Purchase is Sketch(Bory)");

        	   isBory = true;
               editor.putString("sketch_bory_purchased_flag", "purchased");

               updateItemInfo();
           } else if( purchase.getSku().equals(SKU_SKETCH_CIRCUS) ){
        	   Log.i(LOG_TAG, "Purchase is Sketch(Circus)");

        	   isCircus = true;
               editor.putString("sketch_circus_purchased_flag", "purchased");

               updateItemInfo();
           }
           
           // Commits the flags set in the branches above; openAllPenItem has already committed its
           // own writes.
           editor.commit();        	   
           
           // curPrice keeps its old code after the panel closes until the next viewItem sets it
           // again.
           shopDetailLayout.setVisibility(View.INVISIBLE);
           shopDetailview.setImageBitmap(null);
           if( detailBitmap != null ){
        	   	detailBitmap.recycle();
           		detailBitmap = null;
           }
       }
   };
   
   /**
    * Records an item paid with points, keyed by currentItemTag and selectedItemPosition: it logs
    * an analytics event, sets the flag and saves it in "in_app_pref", then rebuilds the grid and
    * closes the detail panel.
    */
   public void setPurchasedItem(){
	   SharedPreferences pref = getSharedPreferences("in_app_pref", MODE_PRIVATE);
       SharedPreferences.Editor editor = pref.edit();
	   
       if( currentItemTag == PEN_ITEM ){
    	   switch( selectedItemPosition ) {
    	   case PEN_PENCIL_TAG:
    		   FlurryAgent.logEvent("Shop_Point_Pen_Pencil");
			    isPencil = true;
		        editor.putString("pen_pencil_purchased_flag", "purchased");
			    break;
		   case PEN_NEON_TAG:
			    FlurryAgent.logEvent("Shop_Point_Pen_Neon");

			    isNeon = true;
		        editor.putString("pen_neon_purchased_flag", "purchased");
			    break;
		   case PEN_OUTLINE_TAG:
			    FlurryAgent.logEvent("Shop_Point_Pen_Outline");

			    isOutline = true;
			    editor.putString("pen_outline_purchased_flag", "purchased");
			    break;
		   case PEN_CRAYON_TAG:
			    FlurryAgent.logEvent("Shop_Point_Pen_Crayon");

			    isCrayon = true;
			    editor.putString("pen_crayon_purchased_flag", "purchased");
			    break;
		   case PEN_HIGHLIGHTER_TAG:
			    FlurryAgent.logEvent("Shop_Point_Pen_Highlighter");

			    isHighlighter = true;
			    editor.putString("pen_highlighter_purchased_flag", "purchased");
			    break;
    	   }   	    	   
       } else if( currentItemTag == TEMPLATE_ITEM ){
    	   switch( selectedItemPosition ) {
    	   case TEMPLATE_HAPPYDAY_TAG:
			    FlurryAgent.logEvent("Shop_Point_Template_Happyday");

			    isHappyday = true;
		        editor.putString("template_happyday_purchased_flag", "purchased");
			    break;
		   case TEMPLATE_SPRINGDAY_TAG:
			    FlurryAgent.logEvent("Shop_Point_Template_Springday");

			    isSpringday = true;
		        editor.putString("template_springday_purchased_flag", "purchased");
			    break;
    	   }
		   
       } else {
    	   switch( selectedItemPosition ) {
    	   case SKETCH_JAY_TAG:
			    FlurryAgent.logEvent("Shop_Point_Sketch_Jay");
			    
			    isJay = true;
		        editor.putString("sketch_jay_purchased_flag", "purchased");
			    break;
		   case SKETCH_BORY_TAG:
			    FlurryAgent.logEvent("Shop_Point_Sketch_Bory");
			    
			    isBory = true;
		        editor.putString("sketch_bory_purchased_flag", "purchased");
			    break;
		   case SKETCH_CIRCUS_TAG:
			    FlurryAgent.logEvent("Shop_Point_Sketch_Circus");

			    isCircus = true;
		        editor.putString("sketch_circus_purchased_flag", "purchased");
			    break;
    	   }
       }
       
       editor.commit();
       
       updateItemInfo();
       
       shopDetailLayout.setVisibility(View.INVISIBLE);
       shopDetailview.setImageBitmap(null);
       if( detailBitmap != null ){
    	   detailBitmap.recycle();
           detailBitmap = null;
       }
	   
   }
   
	// 지급이 완료된 리워드 아이템만큼 포인트를 적립하고 목록에서 제거한다.
	public void onDidGiveRewardItemResult(boolean isSuccess, String message, int resultCode, String completedRewardKey){
		// On success, only the first entry whose rewardItemID equals the key is credited and
		// removed; returning right after remove means the iterator is never advanced over the
		// changed list. A key with no match does nothing, and a failure only writes a log line.
		if( isSuccess ){
			Iterator<RewardItem> iterator = rItems.iterator();
			while( iterator.hasNext() ){
				RewardItem rewardItem = iterator.next();
				if( rewardItem.rewardItemID.contentEquals(completedRewardKey) ){
					Log.d("adpopcorn", rewardItem.rewardItemName + " 아이템" + rewardItem.rewardQuantity + "개를 유저에게 지급처리완료 성공");
					addPoint(rewardItem.rewardQuantity);
					rItems.remove(rewardItem);
					return;
				}
			}
			return;
		}
		Log.d("adpopcorn", "Key : " + completedRewardKey + " 아이템을 유저에게 지급처리완료 실패 : " + message);
	}
	
	/**
	 * Adds getP to the stored balance and commits, then posts mUpdateResults so the text is set on
	 * the main thread even from an SDK callback. Example: 30 stored plus 20 gives 50.
	 */
	private void addPoint(int getP){
		String pointPref = getResources().getString(R.string.pPref);
		String pointFlag = getResources().getString(R.string.pFlag);

		SharedPreferences pref = getSharedPreferences(pointPref, MODE_PRIVATE);
		int point = pref.getInt(pointFlag, 0) + getP;

		SharedPreferences.Editor pEditor = pref.edit();
		pEditor.putInt(pointFlag, point);
		pEditor.commit();            		

		mHandler.post(mUpdateResults);            		
	}
	
	/**
	 * Runs on the main thread through mHandler.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			setCurrentPoint();
		}
	};
	
	/**
	 * Shows the stored balance followed by the unit string; a missing key reads as 0.
	 */
	private void setCurrentPoint(){
		String pointPref = getResources().getString(R.string.pPref);
		String pointFlag = getResources().getString(R.string.pFlag);
		String pointUnit = getResources().getString(R.string.pUnit);

		SharedPreferences pref = getSharedPreferences(pointPref, MODE_PRIVATE);
		int point = pref.getInt(pointFlag, 0);
        
        String text = point + pointUnit;
        currentPointText.setText(text);
	}
	
	/**
	 * Deducts by curPrice: 120 for code 1, 50 for code 0, nothing otherwise, updating the text
	 * before the commit. Example: 80 points with code 0 stores and shows 30. The balance is not
	 * checked here; the confirm dialog appears only after checkPurchaseItem passes.
	 */
	private void usedPointForPuchase(){
		String pointPref = getResources().getString(R.string.pPref);
		String pointFlag = getResources().getString(R.string.pFlag);
		String pointUnit = getResources().getString(R.string.pUnit);

		SharedPreferences pref = getSharedPreferences(pointPref, MODE_PRIVATE);
		int minusP = 0;
		if( curPrice == 1 ){
			// 펜 패키지
			minusP = 120;
		} else if( curPrice == 0 ){
			// 아직 보유하지 않은 단품 아이템
			minusP = 50;
		}

		int point = pref.getInt(pointFlag, 0) - minusP;
        String text = point + pointUnit;
        currentPointText.setText(text);

		SharedPreferences.Editor pEditor = pref.edit();
		pEditor.putInt(pointFlag, point);
		pEditor.commit();            		
	}
	
	/**
	 * True when the stored balance is at least itemPoint, so 50 needs 50 or more; a missing
	 * balance counts as 0.
	 */
	private boolean checkPurchaseItem(int itemPoint){
		String pointPref = getResources().getString(R.string.pPref);
		String pointFlag = getResources().getString(R.string.pFlag);

		SharedPreferences pref = getSharedPreferences(pointPref, MODE_PRIVATE);
		int point = pref.getInt(pointFlag, 0);
		
		return (point >= itemPoint);            		
	}

	/**
	 * Request 1006 is the charge screen: the balance is refreshed, and a PATH_SEND value matching
	 * the literal checked below is passed on to this activity's caller before finishing. Every
	 * other code goes to the billing helper, which handles the 1004 purchase flow, and results it
	 * does not handle fall to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		switch( requestCode ){
		case 1006:
			setCurrentPoint();
			String sendImgPath = (data != null) ? data.getStringExtra("PATH_SEND") : null;
			if( sendImgPath != null ){
				if( sendImgPath.contentEquals("RecommandToKakaotalk")){
					Intent intent = new Intent(); 
					intent.putExtra("PATH_SEND", "RecommandToKakaotalk");      
					setResult(RESULT_OK, intent); 
					finish();
				}		
			}
			break;
		default:
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Log.i(LOG_TAG, "onActivityResult handled by IABUtil.");
			}
			break;
		}
    }

	/**
	 * Holds the queried amount until the purchaseItem callback credits it, then the value that
	 * callback returns in ret[0]. Being static, it is shared across instances.
	 */
	static int curRewardPoint = 0;
	/**
	 * Each start asks the reward SDK for earned points; a nonzero amount is spent through
	 * purchaseItem and, when ret[1] is not negative, credited locally through addPoint.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		TnkSession.queryPoint(this, true, new ServiceCallback() {
			public void onReturn(Context context, Object result) {
				Integer n = (Integer) result;
				if (n == 0) {
					// 적립할 포인트가 없는 경우.
				} else {
					curRewardPoint = n;
					Log.i(LOG_TAG, "queryPoint onReturn: " + n);
				// The local credit uses curRewardPoint, the queried amount, not ret[0].
				TnkSession.purchaseItem(getApplicationContext(), n, "item", false, new ServiceCallback() {
					@Override
					public void onReturn(Context context, Object result) {
						long[] ret = (long[]) result;
						if (ret[1] < 0) {
							// ERROR CODE
						} else {
							int point = (int) ret[0];
							// 로컬에 포인트 적립 처리
							addPoint(curRewardPoint);
							Log.i(LOG_TAG, "purchaseItem onReturn: " + curRewardPoint+", Point :"+point);
							curRewardPoint = point;
						}
					}
				});
				}
			}
		});
	}

	/**
	 * remainChatPlus is true only when this activity left on purpose, through the point shop or
	 * the back key; any other stop clears the shared chat token and room title.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if ( (BasicInfo.ClientToken != null) && (!remainChatPlus) ) {
			BasicInfo.ClientToken = null;
    		BasicInfo.ChatRoomTitle = null;
		}
		// Reset after each stop, so a later stop that no button caused clears the token.
		remainChatPlus = false;
		Log.i("", "ShopActivity onStop");
	}
	
	/**
	 * Set before opening the charge screen and before finishing on back; onStop reads it and
	 * resets it.
	 */
	boolean remainChatPlus = false;
	
	/**
	 * A back press first closes an open detail panel and frees its bitmap; a back press with no
	 * panel open sets remainChatPlus and finishes. Other keys and non-down actions go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		boolean result;
		
		if( event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch(KeyCode)
			{
				case KeyEvent.KEYCODE_BACK:	// 뒤로가기 버튼 클릭했을 때
						if( shopDetailLayout.getVisibility() == View.VISIBLE ){
							shopDetailLayout.setVisibility(View.INVISIBLE);
							
							shopDetailview.setImageBitmap(null);
							if( detailBitmap != null ){
								detailBitmap.recycle();
								detailBitmap = null;
							}
						} else {
							remainChatPlus = true;
							finish();	
						}
						result = true;
						break;			
				default :
					result = super.onKeyDown(KeyCode, event);
					break;
			}			
		}
		else
		{
			result = super.onKeyDown(KeyCode, event);
		}
		
		return result;
	}
}
