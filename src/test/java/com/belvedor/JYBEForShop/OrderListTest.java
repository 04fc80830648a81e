/*
 * Drives the order list screen under Robolectric against the test server. It checks the redirect
 * to Login before any loginAs call, twenty-row pages extended through the list footer, opening an
 * order from a row, and the reload of page one by both refresh and the new-order broadcast. It
 * also checks a non-JSON reply and how a reloaded page's rows are merged. Replies come either from
 * the server or straight through the activity's action callback, and the main looper is idled
 * because shown rows change only there.
 */
package com.belvedor.JYBEForShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedor.net.HttpRequestListener;
import com.belvedor.util.HJAppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends TestSupport {

	@Test
	public void listPagesRefreshesAndOpensOrders() throws Exception {
		// Built before loginAs in this test, so the screen starts Login and finishes itself.
		OrderList none = Robolectric.buildActivity(OrderList.class).setup().get();
		assertEquals(Login.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		assertTrue(none.isFinishing());

		EasyEatApplication app = TestSupport.loginAs("1", "shop1", "123456");
		OrderList a = Robolectric.buildActivity(OrderList.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.order_listview);
		// The footer is the adapter's last item; its visibility shows whether more pages remain.
		View more = foot(lv);
		// Shop 1 has orders 1001 to 1025 listed by descending id, so page one shows twenty rows
		// headed by 1025 and the footer stays visible.
		TestSupport.waitFor(() -> rows(lv) == 20);
		assertEquals("订单编号:1025", text(lv, 0, R.id.orderitem_orderid));
		assertEquals("一号店", text(lv, 0, R.id.orderitem_shopname));
		assertEquals(View.GONE, a.findViewById(R.id.orderlist_loadingdata_ll).getVisibility());
		assertEquals(View.VISIBLE, more.getVisibility());

		// The page merges into the shown rows off the UI thread; the stand-in holds its reply
		// until the list has laid out after the click.
		synchronized (server) {
			more.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The footer hides once the last page of five rows is merged, giving 25 rows with 1001
		// last.
		TestSupport.waitFor(() -> more.getVisibility() == View.GONE);
		assertEquals(25, rows(lv));
		assertEquals("订单编号:1001", text(lv, 24, R.id.orderitem_orderid));

		// Position 22 holds 1025 minus 22 = 1003, so the detail screen receives that id as its
		// orderid extra.
		lv.performItemClick(null, 22, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(AddOrder.class.getName(), open.getComponent().getClassName());
		assertEquals("1003", open.getStringExtra("orderid"));
		// Position 25 is one past the 25 order rows, i.e. the footer itself, and a click there
		// opens nothing.
		lv.performItemClick(more, 25, 0);
		assertNull(shadowOf(a).getNextStartedActivity());

		// Refresh reloads from page one, so the list falls back to twenty rows headed by the new
		// order and the footer shows again.
		String id = server.addOrder("1").id;
		a.findViewById(R.id.orderlist_btn_refresh).performClick();
		TestSupport.waitFor(() -> text(lv, 0, R.id.orderitem_orderid).equals("订单编号:" + id));
		assertEquals(20, rows(lv));
		assertEquals(View.VISIBLE, more.getVisibility());

		String next = server.addOrder("1").id;
		// The NEW_ORDER_FLUSH broadcast reloads like the refresh button; the new order shows its
		// initial state text.
		app.sendBroadcast(new Intent(HJAppConfig.NEW_ORDER_FLUSH));
		TestSupport.waitFor(() -> text(lv, 0, R.id.orderitem_orderid).equals("订单编号:" + next));
		assertEquals("未接受-未审核", text(lv, 0, R.id.orderitem_state));

		// A non-JSON body delivered as a success event ends in the data-or-network error toast
		// rather than an exception.
		a.action(HttpRequestListener.EVENT_GET_DATA_SUCCESS, "<html>busy</html>", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("数据或网络错误", ShadowToast.getTextOfLatestToast());
	}

	/** The pages come one after another, as from the footer; page 2 then comes again, as on a return to a row of it. */
	@Test
	public void reloadedPageReplacesOnlyItsOwnRows() throws Exception {
		TestSupport.loginAs("1", "shop1", "123456");
		OrderList a = Robolectric.buildActivity(OrderList.class).create().get();
		ListView lv = (ListView) a.findViewById(R.id.order_listview);
		// Each triple is page number, first order id and row count, with a total of 3 pages: ids
		// 100–119, 200–219, 300–304, then page 2 again with 400–419.
		int[][] pages = {{1, 100, 20}, {2, 200, 20}, {3, 300, 5}, {2, 400, 20}};
		for (int[] p : pages) {
			int shown = rows(lv);
			a.action(HttpRequestListener.EVENT_GET_DATA_SUCCESS, page(p[0], 3, p[1], p[2]), 0);
			// The shown rows change only on the UI thread, and the list is told of it.
			assertEquals(shown, rows(lv));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(lv.getAdapter().getCount(), lv.getCount());
		}
		// 20 + 20 + 5 = 45 rows; the repeated page 2 replaces rows 20–39 (200–219 become 400–419)
		// while page 1 at 0–19 and page 3 at 40–44 keep their places.
		assertEquals(45, rows(lv));
		assertEquals("订单编号:119", text(lv, 19, R.id.orderitem_orderid));
		assertEquals("订单编号:400", text(lv, 20, R.id.orderitem_orderid));
		assertEquals("订单编号:419", text(lv, 39, R.id.orderitem_orderid));
		assertEquals("订单编号:300", text(lv, 40, R.id.orderitem_orderid));
	}

	/**
	 * Builds one list reply: page and total go as strings, and n orders get consecutive ids from
	 * firstId with fixed other fields.
	 */
	private static String page(int page, int total, int firstId, int n) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < n; i++) {
			list.put(new JSONObject().put("orderid", String.valueOf(firstId + i)).put("shopname", "一号店")
					.put("address", "").put("addtime", "").put("totalmoney", "1").put("state", 0).put("IsShopSet", 0));
		}
		return new JSONObject().put("page", String.valueOf(page)).put("total", String.valueOf(total))
				.put("orderlist", list).toString();
	}

	private static int rows(ListView lv) {
		// The adapter's count includes the load-more footer, which is subtracted to count order
		// rows only.
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	private static View foot(ListView lv) {
		// The last adapter position is the footer added to the list.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	private static String text(ListView lv, int row, int id) {
		// Binds a fresh row view for the position, so the adapter's data is read even before the
		// list lays out.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}
}
