package com.belvedor.JYBEForShop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvedor.stub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the backend stand-in on loopback, the application on its Robolectric host, and the
 * login screen, whose texts are printed. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// This class does not extend TestSupport, so it starts the server and points HJAppConfig
		// at it itself, before Login is built, and stops the server by hand.
		ShopServer server = TestSupport.startServer();
		System.out.println("Backend stand-in on 127.0.0.1:" + server.port());
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		System.out.println("Screen " + login.getClass().getSimpleName() + ":");
		print(login.getWindow().getDecorView());
		server.stop();
	}

	/**
	 * Checks only each TextView's own visibility, not its parents', and prints in child order.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
