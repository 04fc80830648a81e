/*
 * Checks the password change screen for shop 1. A correct old password updates the server, the
 * saved user info and the app's in-memory user, and the screen finishes. A mismatched repeat is
 * refused at once; a wrong old password is refused by the server and nothing changes.
 */
package com.belvedor.JYBEForShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belvedor.common.OtherManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ResetPassword: the change on the server and the saved password used by the next login. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends TestSupport {
	private EasyEatApplication app;
	private ResetPassword activity;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.loginAs("1", "shop1", "123456");
		activity = Robolectric.buildActivity(ResetPassword.class).setup().get();
	}

	@Test
	public void changeWithTheRightOldPassword() throws Exception {
		submit("123456", "abc789", "abc789");
		TestSupport.waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("abc789", server.shop("1").password);
		assertEquals("abc789", OtherManager.getUserInfo(app).password);
		assertEquals("abc789", app.userInfo.password);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongOldPasswordOrMismatchIsRefused() throws Exception {
		// Read straight after the click with no wait, so this refusal comes from the screen, not
		// the server.
		submit("123456", "abc789", "abc788");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		submit("000000", "abc789", "abc789");
		TestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal both the server and the saved preferences still hold the login
		// password.
		assertEquals("123456", server.shop("1").password);
		assertEquals("123456", OtherManager.getUserInfo(app).password);
		assertFalse(activity.isFinishing());
	}

	/**
	 * Fills the old, new and repeat fields and presses save.
	 */
	private void submit(String old, String password, String again) {
		((TextView) activity.findViewById(R.id.resetpassword_old_et)).setText(old);
		((TextView) activity.findViewById(R.id.resetpassword_new_et)).setText(password);
		((TextView) activity.findViewById(R.id.resetpassword_again_et)).setText(again);
		activity.findViewById(R.id.resetpassword_save_button).performClick();
	}
}
