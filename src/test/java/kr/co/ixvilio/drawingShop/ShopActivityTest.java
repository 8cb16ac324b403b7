package kr.co.ixvilio.drawingShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.tnkfactory.ad.TnkSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.ixvilio.drawingtalk_forkakao.BasicInfo;
import kr.co.ixvilio.drawingtalk_forkakao.R;

/**
 * The shop as a user drives it, with the billing stand-in answering unpaid and the offer-wall
 * stand-in holding no points unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
	/**
	 * The five single pens; pen_package is the sixth Pen cell, at position 5.
	 */
	static final String[] PENS = { "pen_pencil", "pen_neon", "pen_outline", "pen_crayon", "pen_highlighter" };

	Context app;
	String mark;
	int width, height;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		mark = app.getString(R.string.pmark);
		width = BasicInfo.screenWidth;
		height = BasicInfo.screenHeight;
		// Billing ownership, offer-wall points and curRewardPoint are static, so they are cleared
		// before and after every test.
		IabHelper.clearOwnedForTest();
		TnkSession.setPointForTest(0);
		ShopActivity.curRewardPoint = 0;
	}

	@After
	public void tearDown() {
		IabHelper.clearOwnedForTest();
		TnkSession.setPointForTest(0);
		ShopActivity.curRewardPoint = 0;
		BasicInfo.screenWidth = width;
		BasicInfo.screenHeight = height;
		BasicInfo.ClientToken = null;
		BasicInfo.ChatRoomTitle = null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	SharedPreferences inkPref() {
		return app.getSharedPreferences(app.getString(R.string.pPref), Context.MODE_PRIVATE);
	}

	void setInk(int ink) {
		inkPref().edit().putInt(app.getString(R.string.pFlag), ink).commit();
	}

	int ink() {
		return inkPref().getInt(app.getString(R.string.pFlag), -1);
	}

	String flag(String item) {
		// An item is owned when its "<item>_purchased_flag" in in_app_pref equals the pmark
		// string; otherwise it is null.
		return app.getSharedPreferences("in_app_pref", Context.MODE_PRIVATE).getString(item + "_purchased_flag", null);
	}

	ActivityController<ShopActivity> build(String tab) {
		// The "Pen" extra names the tab the shop opens on.
		return Robolectric.buildActivity(ShopActivity.class, new Intent(app, ShopActivity.class).putExtra("Pen", tab));
	}

	ShopActivity open(String tab) {
		ShopActivity shop = build(tab).setup().get();
		// Lets work the shop posts while starting run before the caller asserts.
		idle();
		return shop;
	}

	int drawable(String name) {
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}

	static int art(View view) {
		// Compares art by the resource id Robolectric recorded when the bitmap was decoded, not by
		// pixels.
		return shadowOf(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap()).getCreatedFromResId();
	}

	static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.shopContentGrid);
	}

	/**
	 * Idles first so the grid has laid out its children.
	 */
	static int cellArt(Activity a, int position) {
		idle();
		return art(grid(a).getChildAt(position));
	}

	static void tap(Activity a, int position) {
		GridView grid = grid(a);
		// Uses the position as the item id too.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int overlay(Activity a) {
		return a.findViewById(R.id.shopDetailViewLayout).getVisibility();
	}

	@Test
	public void opensOnTheNamedTabWithItemsInkAndPriceButtons() {
		setInk(80);
		// Presetting the flag to the mark makes cell 1 count as owned.
		app.getSharedPreferences("in_app_pref", Context.MODE_PRIVATE).edit().putString("sketch_bory_purchased_flag", mark).commit();
		ShopActivity shop = open("Sketch");

		assertEquals(drawable("talk_shop_sketchbg"), background(shop, R.id.shopMenuLayout));
		assertEquals(3, grid(shop).getCount());
		assertEquals(drawable("talk_shop_sketch_jay"), cellArt(shop, 0));
		assertEquals(drawable("talk_shop_sketch_bory_purchased"), cellArt(shop, 1));
		assertEquals("80" + app.getString(R.string.pUnit), text(shop, R.id.currentPointText));
		assertEquals(BasicInfo.SHOP_VERSION_INFO,
				app.getSharedPreferences("share_env", Context.MODE_PRIVATE).getString("shop_version_info", null));

		tap(shop, 0);
		assertEquals(View.VISIBLE, overlay(shop));
		assertEquals(drawable("talk_shop_sketch_jay_detail"), art(shop.findViewById(R.id.shopDetailImageView)));
		assertEquals(drawable("talk_shop_50p"), background(shop, R.id.shopPointBtn));
		assertEquals(drawable("talk_shop_099"), background(shop, R.id.shopPurchaseBtn));
		// Back with the detail open closes only the detail.
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, overlay(shop));
		assertFalse(shop.isFinishing());

		tap(shop, 1);
		// An owned item swaps both price buttons for cancel and the owned-state art.
		assertEquals(drawable("talk_shop_cancel_selector"), background(shop, R.id.shopPointBtn));
		assertEquals(drawable("talk_shop_purchase_buy"), background(shop, R.id.shopPurchaseBtn));

		shop.findViewById(R.id.menuPenBtn).performClick();
		assertEquals(drawable("talk_shop_penbg"), background(shop, R.id.shopMenuLayout));
		assertEquals(6, grid(shop).getCount());
		assertEquals(drawable("talk_shop_pen_package"), cellArt(shop, 5));
		// The package cannot be bought with ink: its point button is cancel.
		tap(shop, 5);
		assertEquals(drawable("talk_shop_cancel_selector"), background(shop, R.id.shopPointBtn));
		assertEquals(drawable("talk_shop_199"), background(shop, R.id.shopPurchaseBtn));
	}

	@Test
	public void reboundRowsFreeTheBitmapsTheyShowedBefore() {
		ShopActivity shop = open("Pen");
		GridView grid = grid(shop);
		// Rebinding row 0 twenty times onto its own view must leave the bitmap count where it
		// started.
		int held = shop.mItemListAdapter.bitmapManager.size();
		for (int i = 0; i < 20; i++) shop.mItemListAdapter.getView(0, grid.getChildAt(0), grid);
		assertEquals(held, shop.mItemListAdapter.bitmapManager.size());
	}

	@Test
	public void fiftyInkBuysTheItemAndSetsItsFlag() {
		// Exactly the price of 50: the purchase leaves 0 ink.
		setInk(50);
		ShopActivity shop = open("Template");
		tap(shop, 1);
		shop.findViewById(R.id.shopPointBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(0, ink());
		assertEquals("0" + app.getString(R.string.pUnit), text(shop, R.id.currentPointText));
		assertEquals(mark, flag("template_springday"));
		assertNull(flag("template_happyday"));
		assertEquals(View.INVISIBLE, overlay(shop));
		assertEquals(drawable("talk_shop_template_springday_purchased"), cellArt(shop, 1));
	}

	@Test
	public void lessThanFiftyInkOffersTheFreeStation() {
		// One ink below the price: nothing is spent or unlocked, and the free station opens under
		// request 1006.
		setInk(49);
		ShopActivity shop = open("Pen");
		tap(shop, 0);
		shop.findViewById(R.id.shopPointBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		IntentForResult next = shadowOf(shop).getNextStartedActivityForResult();
		assertEquals(FreeInkChargeActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(1006, next.requestCode);
		assertEquals(49, ink());
		assertNull(flag("pen_pencil"));
	}

	@Test
	public void buyingWithMoneyFailsAndUnlocksNothing() {
		ShopActivity shop = open("Sketch");
		tap(shop, 2);
		View buy = shop.findViewById(R.id.shopPurchaseBtn);
		// Two taps. The store's "cannot connect" toast shows first, and the failed purchase toast
		// follows once the looper idles.
		buy.performClick();
		buy.performClick();
		assertEquals(app.getString(R.string.fail_to_connect_store), ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(app.getString(R.string.fail_to_purchase), ShadowToast.getTextOfLatestToast());
		assertNull(flag("sketch_circus"));
		assertEquals(drawable("talk_shop_sketch_circus"), cellArt(shop, 2));
	}

	@Test
	public void anItemOwnedInTheStoreIsRestoredAndSaysAlreadyPurchased() {
		// Ownership found at the store is written to the local flag when the shop opens.
		IabHelper.setOwnedForTest("template_happyday");
		ShopActivity shop = open("Template");

		assertEquals(mark, flag("template_happyday"));
		assertNull(flag("template_springday"));
		assertEquals(drawable("talk_shop_template_happyday_purchased"), cellArt(shop, 0));
		tap(shop, 0);
		assertEquals(drawable("talk_shop_purchase_buy"), background(shop, R.id.shopPurchaseBtn));
		shop.findViewById(R.id.shopPurchaseBtn).performClick();
		assertEquals(app.getString(R.string.already_purchased), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoPensBoughtWithMoneyUnlockAllPens() {
		// One pen bought with money unlocks only itself; a second one unlocks every pen and the
		// package.
		IabHelper.setOwnedForTest("pen_neon");
		open("Pen");
		assertEquals(mark, flag("pen_neon"));
		assertNull(flag("pen_pencil"));

		IabHelper.setOwnedForTest("pen_crayon");
		ShopActivity shop = open("Pen");
		for (String pen : PENS) {
			assertEquals(pen, mark, flag(pen));
		}
		assertEquals(drawable("talk_shop_pen_package_purchased"), cellArt(shop, 5));
	}

	@Test
	public void thePackageUnlocksAllPens() {
		IabHelper.setOwnedForTest("pen_package");
		open("Sketch");
		for (String pen : PENS) {
			assertEquals(pen, mark, flag(pen));
		}
		// The package unlocks pens only, not the Sketch tab's items.
		assertNull(flag("sketch_jay"));
	}

	@Test
	public void offerWallPointsAreSpentAndAddedToInkOnEveryStart() {
		setInk(80);
		// 80 + 30 = 110. The points are spent as they are added, so a later start adds only points
		// that arrived since: 110 + 5 = 115, then 115 again.
		TnkSession.setPointForTest(30);
		ActivityController<ShopActivity> controller = build("Pen").setup();
		idle();
		assertEquals(110, ink());
		assertEquals("110" + app.getString(R.string.pUnit), text(controller.get(), R.id.currentPointText));

		controller.pause().stop();
		TnkSession.setPointForTest(5);
		controller.restart().start().resume();
		idle();
		assertEquals(115, ink());
		controller.pause().stop().restart().start().resume();
		idle();
		assertEquals(115, ink());
	}

	@Test
	public void freeStationClosesBackToTheShopAndItsRecommendGoesUp() {
		setInk(80);
		// The chat room token must survive the shop stopping while the station is open.
		BasicInfo.ClientToken = "chat room token";
		ActivityController<ShopActivity> controller = build("Pen").setup();
		ShopActivity shop = controller.get();
		shop.findViewById(R.id.movePointShopBtn).performClick();
		controller.pause().stop();
		assertEquals("chat room token", BasicInfo.ClientToken);
		IntentForResult next = shadowOf(shop).getNextStartedActivityForResult();
		assertEquals(1006, next.requestCode);
		assertEquals(BasicInfo.POINT_VERSION_INFO,
				app.getSharedPreferences("share_env", Context.MODE_PRIVATE).getString("point_shop_info", null));

		FreeInkChargeActivity free = Robolectric.buildActivity(FreeInkChargeActivity.class, next.intent).setup().get();
		free.findViewById(R.id.freeCloseBtn).performClick();
		assertTrue(free.isFinishing());
		// The ink changed while the shop was away; the close result refreshes the display to 85.
		setInk(85);
		shadowOf(shop).receiveResult(next.intent, shadowOf(free).getResultCode(), shadowOf(free).getResultIntent());
		assertFalse(shop.isFinishing());
		assertEquals("85" + app.getString(R.string.pUnit), text(shop, R.id.currentPointText));
		// A cancel with no data also leaves the shop open.
		shadowOf(shop).receiveResult(next.intent, Activity.RESULT_CANCELED, null);		// the station gone without a result
		assertFalse(shop.isFinishing());

		// With KakaoTalk installed, the event finishes the station with the recommend path, and
		// the shop passes that up by finishing with the same PATH_SEND.
		PackageInfo kakao = new PackageInfo();
		kakao.packageName = "com.kakao.talk";
		kakao.applicationInfo = new ApplicationInfo();
		kakao.applicationInfo.packageName = kakao.packageName;
		shadowOf(app.getPackageManager()).installPackage(kakao);
		free = Robolectric.buildActivity(FreeInkChargeActivity.class, next.intent).setup().get();
		free.findViewById(R.id.freeEventBtn).performClick();
		assertTrue(free.isFinishing());
		shadowOf(shop).receiveResult(next.intent, shadowOf(free).getResultCode(), shadowOf(free).getResultIntent());
		assertTrue(shop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
		assertEquals("RecommandToKakaotalk", shadowOf(shop).getResultIntent().getStringExtra("PATH_SEND"));
	}
}
