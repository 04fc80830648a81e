/*
 * Opens order 1001's detail for shop 1, enters a profit and a remark in the dialog behind the
 * profit button, and checks that the server stored both on that order.
 */
package com.belvedor.JYBEForShop;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AddOrder's 利润 button: the input dialog and the profit stored on the order. */
@RunWith(RobolectricTestRunner.class)
public class ProfitTest extends TestSupport {

	@Before
	public void setUp() throws Exception {
		TestSupport.loginAs("1", "shop1", "123456");
	}

	@Test
	public void profitWithRemarkIsStoredOnTheOrder() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOrder.class).putExtra("orderid", "1001");
		AddOrder activity = Robolectric.buildActivity(AddOrder.class, intent).setup().get();
		TextView id = (TextView) activity.findViewById(R.id.addorder_orderid);
		// The order id shows once the detail reply is applied; the profit button is used only
		// after that.
		TestSupport.waitFor(() -> id.getText().toString().contains("1001"));

		activity.findViewById(R.id.btn_profit).performClick();
		// The dialog's et_first takes the amount and et_second the remark.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_first)).setText("12.5");
		((TextView) dialog.findViewById(R.id.et_second)).setText("老顾客");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		TestSupport.waitFor(() -> "提交利润数据成功".equals(ShadowToast.getTextOfLatestToast()));
		// The amount is stored as typed, so 12.5 stays "12.5".
		assertEquals("12.5", server.order("1001").profit);
		assertEquals("老顾客", server.order("1001").remark);
	}
}
