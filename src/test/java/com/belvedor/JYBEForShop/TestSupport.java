package com.belvedor.JYBEForShop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.OtherManager;
import com.belvedor.stub.ShopServer;
import com.belvedor.util.HJAppConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the backend stand-in on loopback for each test, with HJAppConfig pointed
 * at it and the app's start done, a saved shop, and a bounded wait that idles the main looper.
 */
public abstract class TestSupport {
	protected ShopServer server;
	private Socket heldPort;

	@Before
	public void startStandIn() throws Exception {
		server = startServer();
		// Runs the work the app's start posted before each test begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopStandIn() throws IOException {
		server.stop();
		// heldPort is set only when a test called stopAndHoldPort.
		if (heldPort != null) {
			heldPort.close();
		}
	}

	public static ShopServer startServer() throws Exception {
		ShopServer server = ShopServer.start();
		HJAppConfig.DOMAIN = "127.0.0.1";
		HJAppConfig.WEBPORT = String.valueOf(server.port());
		HJAppConfig.HOST = HJAppConfig.DOMAIN + ":" + HJAppConfig.WEBPORT;
		HJAppConfig.URL = "http://" + HJAppConfig.HOST;
		return server;
	}

	/**
	 * Stops the stand-in and keeps its port bound without listening, so that the app's connections
	 * are refused at once and no other program can start listening on the freed port meanwhile.
	 */
	protected void stopAndHoldPort() throws IOException {
		server.stop();
		heldPort = new Socket();
		// This must be set before bind, so that binding to the port just released is not refused.
		heldPort.setReuseAddress(true);
		heldPort.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.port()));
	}

	/** Saves the shop as logged in, as the service does, and makes it the app's user. */
	public static EasyEatApplication loginAs(String userId, String name, String password) {
		EasyEatApplication app = (EasyEatApplication) RuntimeEnvironment.getApplication();
		UserDetail user = new UserDetail();
		user.userId = userId;
		user.userName = name;
		user.password = password;
		OtherManager.saveUserInfo(app, user);
		// Read back from storage so userInfo matches what a later start of the app would load.
		app.userInfo = OtherManager.getUserInfo(app);
		return app;
	}

	/** Logs the app's shop in through the service, as Login does, and waits for the server's yes. */
	public static ShopOrderNoticeService connect(EasyEatApplication app) throws Exception {
		ShopOrderNoticeService service = TestApplication.service;
		// ConnectServer must accept the request; the login state turns true later, once the server
		// answers.
		assertTrue(service.ConnectServer(HJAppConfig.DOMAIN, HJAppConfig.WEBPORT, app.userInfo));
		waitFor(() -> service.GetLoginState());
		return service;
	}

	/** Idles the main looper until the condition holds, for at most thirty seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round idles the main looper so that callbacks posted from other threads run, then
		// sleeps 20 ms to let those threads progress.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs what was posted in the same round the condition came true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
