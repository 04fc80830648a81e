package com.belvedor.JYBEForShop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.OtherManager;
import com.belvedor.stub.ShopServer;
import com.belvedor.util.HJAppConfig;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the backend stand-in on loopback with HJAppConfig pointed at it, a saved
 * shop, and a bounded wait that idles the main looper.
 */
public class TestSupport {

	public static ShopServer startServer() throws Exception {
		ShopServer server = ShopServer.start();
		HJAppConfig.DOMAIN = "127.0.0.1";
		HJAppConfig.WEBPORT = String.valueOf(server.port());
		HJAppConfig.HOST = HJAppConfig.DOMAIN + ":" + HJAppConfig.WEBPORT;
		HJAppConfig.URL = "http://" + HJAppConfig.HOST;
		return server;
	}

	/** Saves the shop as logged in, as the service does, and makes it the app's user. */
	public static EasyEatApplication loginAs(String userId, String name, String password) {
		EasyEatApplication app = (EasyEatApplication) RuntimeEnvironment.getApplication();
		UserDetail user = new UserDetail();
		user.userId = userId;
		user.userName = name;
		user.password = password;
		OtherManager.saveUserInfo(app, user);
		app.userInfo = OtherManager.getUserInfo(app);
		return app;
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
