package com.belvedor.JYBEForShop;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

/**
 * The tests' host: does the part of Android that Robolectric leaves undone (the service's binder,
 * the app's task on top, a connected network), then starts the application as it is.
 */
public class TestApplication extends EasyEatApplication {
	/**
	 * Static so that tests reach the service; each onCreate replaces it.
	 */
	public static ShopOrderNoticeService service;

	@Override
	public void onCreate() {
		// The binder is registered before super.onCreate so that binds made during the app's start
		// get this service.
		service = Robolectric.buildService(ShopOrderNoticeService.class).create().get();
		shadowOf(this).setComponentNameAndServiceForBindService(
				new ComponentName(this, ShopOrderNoticeService.class), service.onBind(null));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Login as the top activity of the app's task.
		task.topActivity = new ComponentName(this, Login.class);
		shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Runs last, so the app's start sees the bind target, the task and a connected Wi-Fi
		// network.
		super.onCreate();
	}
}
