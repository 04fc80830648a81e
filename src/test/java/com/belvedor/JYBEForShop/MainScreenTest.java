/*
 * Logs in as shop "1" before each test, then exercises MainActivity and SystemSet. The grid opens
 * OrderList, UserCenterIndex and SystemSet, while with user id "0" the user-center item opens
 * Login with isFinish. Options menus are keyed by the hashCode of string keys, and MainActivity
 * hides "home". The location line reports a simulated fix that reaches the server, and a second
 * connection for the same user kicks this one off with a notice that opens Login. With no network
 * a dialog appears, and pausing while another app is on top finishes the screen and removes its
 * location listener.
 */
package com.belvedor.JYBEForShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;

import com.belvedor.net.WebSocketClient;
import com.belvedor.util.HJAppConfig;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport {
	private EasyEatApplication app;
	/**
	 * The single service instance held by TestApplication, so its state is shared with the app.
	 */
	private ShopOrderNoticeService service = TestApplication.service;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.loginAs("1", "shop1", "123456");
	}

	/**
	 * Clicks the item with a null view and id 0, and consumes the started Intent, so each call
	 * sees only the activity its own click started.
	 */
	private static String clickGrid(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		grid.performItemClick(null, position, 0);
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void gridOpensTheScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(OrderList.class.getName(), clickGrid(main, 0));
		assertEquals(UserCenterIndex.class.getName(), clickGrid(main, 1));
		assertEquals(SystemSet.class.getName(), clickGrid(main, 2));
		// "0" is the not-logged-in id, so the user-center item now leads to Login instead.
		app.userInfo.userId = "0";
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 1, 0);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isFinish", false));
	}

	/**
	 * Menu item ids are key.hashCode(), for example "home".hashCode(). The looper is idled so
	 * posted menu creation runs, and the title is checked before the item is chosen.
	 */
	private static String chooseFromMenu(Activity a, String key, String title) {
		a.openOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(a).getOptionsMenu();
		assertEquals(title, menu.findItem(key.hashCode()).getTitle().toString());
		menu.performIdentifierAction(key.hashCode(), 0);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuOpensTheScreensAndMainHidesHome() {
		SystemSet set = Robolectric.buildActivity(SystemSet.class).setup().get();
		assertEquals(UserCenterIndex.class.getName(), chooseFromMenu(set, "usercenter", "用户中心"));
		assertEquals(Login.class.getName(), chooseFromMenu(set, "login", "登录"));
		// SystemSet shows "home", unlike MainActivity below.
		assertEquals(MainActivity.class.getName(), chooseFromMenu(set, "home", "首页"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.openOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		MenuItem home = shadowOf(main).getOptionsMenu().findItem("home".hashCode());
		assertFalse(home.isVisible());
		assertTrue(shadowOf(main).getOptionsMenu().findItem("usercenter".hashCode()).isVisible());
	}

	@Test
	public void locationLineShowsTheFixAndKickNoticeOpensLogin() throws Exception {
		// connect opens the service's connection to the stub server, which the kick-off step
		// needs.
		TestSupport.connect(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView location = (TextView) main.findViewById(R.id.main_location);
		// The click shows the updating text at once; idling lets the location request register
		// before a fix is simulated.
		location.performClick();
		assertEquals("正在更新您的位置...", location.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Using the best enabled provider makes the fix reach the listener the screen registered.
		Location fix = new Location(lm.getBestProvider(new Criteria(), true));
		fix.setLatitude(30.26);
		fix.setLongitude(120.16);
		shadowOf(lm).simulateLocation(fix);
		// The stub recording "30.26" for shop "1" shows the fix went through the service to the
		// server.
		TestSupport.waitFor(() -> "30.26".equals(server.shop("1").gpsLat));
		assertEquals("您的位置(点击刷新):" + service.addressString, location.getText().toString());
		assertTrue(service.addressString.contains("30.26"));

		// A second client logs in with the same user info; its event callback ignores everything.
		// The server then drops the first connection, whose notice appears in tv_error while the
		// service reports logged out.
		new WebSocketClient(HJAppConfig.DOMAIN, HJAppConfig.WEBPORT, (e, c, t) -> { }).OpenConnect(app.userInfo);
		TextView notice = (TextView) main.findViewById(R.id.tv_error);
		TestSupport.waitFor(() -> "您在其他地方登陆，被踢下线了".equals(notice.getText().toString()));
		assertEquals(false, service.GetLoginState());
		notice.performClick();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noNetworkOpensDialog333AndLeavingTheAppClosesEveryScreen() {
		// With no active network info, the app treats the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前网络不可用，请退出程序，设置网络后重新启动程序?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Exactly one listener, the one MainActivity registered on start.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.example.other", "com.example.other.Home");
		// The top task belongs to another package, so pausing counts as leaving the app.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		controller.pause();
		assertTrue(controller.get().isFinishing());
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
