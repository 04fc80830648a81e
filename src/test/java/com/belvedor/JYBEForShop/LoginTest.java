/*
 * Drives the Login screen through its account and password fields and its button against the stub
 * server from TestSupport. It covers a successful login (service logged in, shop online,
 * credentials saved, greeting on MainActivity), a wrong password, empty fields, a missing service,
 * an unreachable server and the register button. It also covers logging in by itself from saved
 * credentials. Replies come back asynchronously, so each network outcome is awaited with
 * TestSupport.waitFor.
 */
package com.belvedor.JYBEForShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.OtherManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {

	/**
	 * Empty strings are passed on purpose to reach the screen's validation dialogs.
	 */
	private static void submit(Login login, String name, String password) {
		((EditText) login.findViewById(R.id.login_account_et)).setText(name);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	private static String dialogMessage() {
		// Validation errors appear as AlertDialog messages, read here from the most recent dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void knownShopLogsInAndIsGreetedOnTheMainScreen() throws Exception {
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		submit(login, "shop1", "123456");
		// Login finishes itself after a successful login, so this is the success signal.
		TestSupport.waitFor(() -> login.isFinishing());

		assertTrue(TestApplication.service.GetLoginState());
		// "1" is the id the stub server holds for shop1.
		assertTrue(server.isOnline("1"));
		UserDetail saved = OtherManager.getUserInfo(login);
		assertEquals("1", saved.userId);
		assertEquals("shop1", saved.userName);
		assertEquals("123456", saved.password);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Built from the Intent that Login started, so its extras reach MainActivity as they would
		// on a device.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("您好，shop1", ((TextView) main.findViewById(R.id.main_location)).getText().toString());
	}

	@Test
	public void refusedEmptyUnreachableAndCancel() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		submit(login, "shop1", "654321");
		TestSupport.waitFor(() -> "账号或者密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(TestApplication.service.GetLoginState());
		// A failed login leaves the saved user id at "0", the value a fresh start has.
		assertEquals("0", OtherManager.getUserInfo(login).userId);

		submit(login, "", "123456");
		// Validation runs synchronously on the click, so no wait is needed.
		assertEquals("用户名不能为空", dialogMessage());
		submit(login, "shop1", "");
		assertEquals("密码不能为空", dialogMessage());
		// Before the notice service is bound there is nothing to log in through.
		EasyEatApplication app = (EasyEatApplication) login.getApplication();
		// Simulates the service not being bound; it is restored afterwards so the following steps
		// log in through the real service.
		app.webSocketServer = null;
		submit(login, "shop1", "123456");
		TestSupport.waitFor(() -> "启动服务失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.progressDialog.isShowing());
		app.webSocketServer = TestApplication.service;

		stopAndHoldPort();
		// Once stopAndHoldPort has run, the same correct credentials produce the network-error
		// toast instead of a reply.
		submit(login, "shop1", "123456");
		TestSupport.waitFor(() -> "网络错误，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));

		// The register button stops the notice service and finishes Login.
		login.findViewById(R.id.login_register_btn).performClick();
		assertTrue(shadowOf(TestApplication.service).isStoppedBySelf());
		assertTrue(login.isFinishing());
	}

	@Test
	public void savedShopLogsInByItself() throws Exception {
		// loginAs saves the credentials before Login is built, so its start-up logs in without any
		// input.
		TestSupport.loginAs("1", "shop1", "123456");
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		TestSupport.waitFor(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.isOnline("1"));
	}
}
