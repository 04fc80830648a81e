/*
 * Pushes orders for shop "1" from the stub server while the service is connected, in three
 * situations. With no screen running, a notification opens MainActivity with isNewOrder, which
 * forwards to OrderList. With MainActivity running, it opens OrderList itself, and with OrderList
 * open, the list reloads with the newest order first. OrderCount rises by one for each push.
 */
package com.belvedor.JYBEForShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewOrderTest extends TestSupport {

	private static Notification orderNotice(NotificationManager nm) {
		// Returns the notification whose content Intent targets MainActivity, skipping any others,
		// or null while none has been posted.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			Intent i = shadowOf(n.contentIntent).getSavedIntent();
			if (i.getComponent().getClassName().equals(MainActivity.class.getName())) {
				return n;
			}
		}
		return null;
	}

	private static String firstOrderId(ListView list) {
		// Builds row 0 through the adapter; row 0 holds the newest order.
		TextView id = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.orderitem_orderid);
		return id.getText().toString();
	}

	@Test
	public void pushedOrderPostsNoticeThenOpensTheListThenRefreshesIt() throws Exception {
		EasyEatApplication app = TestSupport.loginAs("1", "shop1", "123456");
		ShopOrderNoticeService service = TestSupport.connect(app);

		// no screen running: a notification that opens the main screen and then the list
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		server.addOrder("1");
		TestSupport.waitFor(() -> orderNotice(nm) != null);
		assertEquals(1, app.OrderCount);
		Intent open = shadowOf(orderNotice(nm).contentIntent).getSavedIntent();
		// isNewOrder makes MainActivity forward straight to OrderList on start.
		assertTrue(open.getBooleanExtra("isNewOrder", false));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertEquals(OrderList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// main screen running: it opens the list
		server.addOrder("1");
		// peek leaves the Intent queued, so the following getNextStartedActivity still finds it.
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(OrderList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// list open: it reloads and shows the new order first
		OrderList orderList = Robolectric.buildActivity(OrderList.class).setup().get();
		ListView list = (ListView) orderList.findViewById(R.id.order_listview);
		// Waits for the initial load to show both earlier orders before pushing the third.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 1);
		String id = server.addOrder("1").id;
		// The list labels the id with an ASCII colon, "订单编号:", while the detail screen uses the
		// full-width "：".
		TestSupport.waitFor(() -> ("订单编号:" + id).equals(firstOrderId(list)));
		// Three pushes so far, one per situation.
		assertEquals(3, app.OrderCount);
	}
}
