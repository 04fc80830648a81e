/*
 * Checks the AddOrder screen against stub-server orders for shop "1". Opened by id, it shows the
 * order's fields and food rows, and accepting sets isShopSet 1. A chosen interval with okButton
 * sets state 4 and interval "50", tapping the phone places a call, and a confirmed cancel sets
 * isShopSet 2. Opened with the whole order string under "ordermodel", it shows that order. Each
 * server round trip is awaited with waitFor.
 */
package com.belvedor.JYBEForShop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedor.common.NetManager;
import com.belvedor.stub.ShopServer;
import com.belvedor.util.HJAppConfig;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest extends TestSupport {

	@Before
	public void setUp() throws Exception {
		// Every test runs logged in as shop 1, so AddOrder's requests are made as that shop.
		TestSupport.loginAs("1", "shop1", "123456");
	}

	@Test
	public void showsAcceptsUpdatesCallsAndRejects() throws Exception {
		// The expected texts below are what the stub server holds for a newly added order.
		ShopServer.Order o = server.addOrder("1");
		AddOrder a = open(o.id);
		// The order id line reads "订单编号：" once, from the code, with no label before it.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.addorder_orderid).getParent()).getChildCount());
		assertEquals("一号店", text(a, R.id.addorder_shopname));
		assertEquals("王五", text(a, R.id.addorder_username));
		assertEquals("13900000009", text(a, R.id.addorder_userphone));
		assertEquals("新地址9号", text(a, R.id.addorder_address));
		// The total carries the "(客户总价)" suffix after the number.
		assertEquals("45.0(客户总价)", text(a, R.id.addorder_totalprice));
		assertEquals("尽快送达", text(a, R.id.addorder_senttime));
		assertEquals("货到付款", text(a, R.id.addorder_paymode));
		assertEquals("0", text(a, R.id.addorder_paystate));
		// The state text is "<acceptance>-<review>"; a new order reads "未接受-未审核".
		assertEquals("未接受-未审核", text(a, R.id.addorder_state));
		ViewGroup foods = (ViewGroup) a.findViewById(R.id.addorder_ll_foodlist);
		// Two food rows; only the first is checked in detail.
		assertEquals(2, foods.getChildCount());
		assertEquals("酸菜鱼", ((TextView) foods.getChildAt(0).findViewById(R.id.addorder_foodname)).getText().toString());
		assertEquals("1", ((TextView) foods.getChildAt(0).findViewById(R.id.addorder_foodcount)).getText().toString());
		assertEquals("38.0", ((TextView) foods.getChildAt(0).findViewById(R.id.addorder_foodprice)).getText().toString());

		a.findViewById(R.id.addorder_bt_update_5).performClick();
		// The state text changing to "已接受-…" shows the server's reply has been applied.
		TestSupport.waitFor(() -> text(a, R.id.addorder_state).startsWith("已接受-"));
		assertEquals(1, server.order(o.id).isShopSet);
		assertEquals("订单已经更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The interval chosen in the picker goes with the okButton's update.
		a.findViewById(R.id.btn_filter1).performClick();
		// Idling 100 ms lets the picker dialog show and lay out its rows before child 2 is
		// clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView picker = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		picker.performItemClick(picker.getChildAt(2), 2, 2);
		// Row 2 is "50分钟", and the button label shows the choice.
		assertEquals("50分钟", text(a, R.id.btn_filter1));
		a.findViewById(R.id.addorder_bt_ok).performClick();
		// The progress dialog closes when the reply arrives; the server then holds state 4 and the
		// interval as the bare number "50".
		TestSupport.waitFor(() -> !a.progressDialog.isShowing());
		assertEquals(4, server.order(o.id).state);
		assertEquals("50", server.order(o.id).interval);

		a.findViewById(R.id.addorder_userphone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// ACTION_CALL with a tel: URI built from the shown phone number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000009", call.getDataString());

		ShopServer.Order other = server.addOrder("1");
		AddOrder b = open(other.id);
		b.findViewById(R.id.addorder_bt_cancel).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定取消订单", shadowOf(confirm).getMessage().toString());
		// Only the positive button sends the rejection; the state then reads "已拒绝-…" and the
		// server holds isShopSet 2.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> text(b, R.id.addorder_state).startsWith("已拒绝-"));
		assertEquals(2, server.order(other.id).isShopSet);
	}

	/** The calling screen may hand on the whole order, in the server's form, instead of its id. */
	@Test
	public void showsAnOrderHandedOnWhole() throws Exception {
		EasyEatApplication app = (EasyEatApplication) RuntimeEnvironment.getApplication();
		// Fetches order 1026 as the raw server string and hands it on, so the screen parses it
		// instead of requesting by id.
		String order = NetManager.getInstance(app).dogetAsString(HJAppConfig.URL + "/App/shop/GetOrderDetailByOrderId.aspx?orderid=1026");
		AddOrder a = Robolectric.buildActivity(AddOrder.class, new Intent(app, AddOrder.class).putExtra("ordermodel", order)).setup().get();
		assertEquals("二号店", text(a, R.id.addorder_shopname));
		assertEquals("已接受-等待审核", text(a, R.id.addorder_state));
		// For this order the togo fields read "堂食" and "3".
		assertEquals("堂食", text(a, R.id.addorder_togoaddress));
		assertEquals("3", text(a, R.id.addorder_togotel));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.addorder_ll_foodlist)).getChildCount());
	}

	/**
	 * Opens AddOrder with the orderid extra and waits until the id line is filled, meaning the
	 * detail reply has been shown.
	 */
	private AddOrder open(String orderId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOrder.class).putExtra("orderid", orderId);
		AddOrder a = Robolectric.buildActivity(AddOrder.class, intent).setup().get();
		TestSupport.waitFor(() -> text(a, R.id.addorder_orderid).equals("订单编号：" + orderId));
		return a;
	}

	private static String text(AddOrder a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
