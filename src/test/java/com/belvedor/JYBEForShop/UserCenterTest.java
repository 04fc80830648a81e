/*
 * Covers the user centre screen for shop 1. It checks the greeting with the server's balance, the
 * links to the order, profile and password screens, the withdrawal dialog with its local and
 * server refusals, and logout. setUp waits for the balance so each test starts on a loaded screen.
 * Logout runs under a SecurityManager that turns System.exit into an exception, so the exit status
 * is checked without ending the test JVM.
 */
package com.belvedor.JYBEForShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.OtherManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The user centre: balance, its links, the withdrawal dialog and logout. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends TestSupport {
	private EasyEatApplication app;
	private UserCenterIndex activity;
	private TextView name;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.loginAs("1", "shop1", "123456");
		activity = Robolectric.buildActivity(UserCenterIndex.class).setup().get();
		name = (TextView) activity.findViewById(R.id.usercenter_index_username);
		// The balance, marked by the yuan sign, arrives only with the server's reply.
		TestSupport.waitFor(() -> name.getText().toString().contains("￥"));
	}

	@Test
	public void showsBalanceAndOpensTheAccountScreens() {
		// Shop 1's balance of 200.0 also sets the upper limit the withdrawal dialog checks.
		assertEquals("您好，shop1 账户余额：￥200.0", name.getText().toString());
		activity.findViewById(R.id.user_center_index_order1_rl).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderList.class.getName(), intent.getComponent().getClassName());
		// The order link opens OrderList with state "-1".
		assertEquals("-1", intent.getStringExtra("state"));
		activity.findViewById(R.id.user_center_index_userinfo_rl).performClick();
		assertEquals(UserInfo.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.user_center_index_resetpassword_rl).performClick();
		assertEquals(ResetPassword.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawalIsStoredByTheServer() throws Exception {
		withdraw("50", "6222000011112222", "13800000001");
		TestSupport.waitFor(() -> "提交申请成功，审核通过后我们将会转账到您指定的账户中".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.withdrawals.size());
		String[] w = server.withdrawals.get(0);
		// The server records shop id, amount, account and phone in that order.
		assertEquals("1|50|6222000011112222|13800000001", String.join("|", w));
	}

	@Test
	public void refusedWithdrawals() throws Exception {
		// Empty or above the balance: refused by the dialog, which stays open.
		for (String amount : new String[] {"", "200.5"}) {
			// An empty amount and 200.5 (above the 200.0 balance) are caught before any request,
			// so the dialog stays open and nothing reaches the server.
			AlertDialog dialog = withdraw(amount, "acc", "138");
			assertTrue(dialog.isShowing());
			assertEquals(amount.isEmpty() ? "请输入金额" : "金额不能大于200.0", ShadowToast.getTextOfLatestToast());
			dialog.dismiss();
		}
		assertTrue(server.withdrawals.isEmpty());
		// Refused by the server: its msg is shown.
		AlertDialog dialog = withdraw("0", "acc", "138");
		assertFalse(dialog.isShowing());
		TestSupport.waitFor(() -> "金额不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.withdrawals.isEmpty());
	}

	@Test
	public void logoutClearsTheLoginStopsTheServiceAndExits() throws Exception {
		// Logout uses the app's service connection, so the test waits until it is bound.
		TestSupport.waitFor(() -> app.webSocketServer != null);
		activity.findViewById(R.id.user_loginout_btn).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// checkExit throws, so System.exit aborts the click with the status in the message;
		// checkPermission is empty so every other check passes.
		SecurityManager exitGuard = new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		};
		System.setSecurityManager(exitGuard);
		// Stays null if the activity finishes without calling exit, which then fails the assertion
		// below.
		String exited = null;
		try {
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestSupport.waitFor(() -> activity.isFinishing());
		} catch (SecurityException e) {
			exited = e.getMessage();
		} finally {
			// Reset in finally so later tests run without the guard, whether or not exit was
			// called.
			System.setSecurityManager(null);
		}
		assertEquals("exit 0", exited);
		UserDetail saved = OtherManager.getUserInfo(app);
		// Logout saves a cleared user: id "0", an empty name and auto-login off.
		assertEquals("0", saved.userId);
		assertEquals("", saved.userName);
		assertFalse(saved.bAutoLogin);
		assertTrue(shadowOf(TestApplication.service).isStoppedBySelf());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Opens the withdrawal dialog, fills amount, account and phone, presses OK and returns the
	 * dialog so callers can check whether it stayed open.
	 */
	private AlertDialog withdraw(String amount, String account, String phone) {
		activity.findViewById(R.id.user_center_index_order3_rl).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_first)).setText(amount);
		((TextView) dialog.findViewById(R.id.et_second)).setText(account);
		((TextView) dialog.findViewById(R.id.et_third)).setText(phone);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}
}
