/*
 * Opens the map screen for shop 2 and checks that it centres on the server's coordinates at zoom
 * 16. The map carries two overlays: the shop marker with its name and the location overlay. A
 * later reply with empty coordinates adds overlays but leaves the centre unchanged.
 */
package com.belvedor.JYBEForShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.belvedor.net.HttpRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowOnMapTest extends TestSupport {

	@Test
	public void centresOnTheShopFromTheServer() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowOnMap.class)
				.putExtra("shopid", "2").putExtra("shopname", "二号店");
		ShowOnMap a = Robolectric.buildActivity(ShowOnMap.class, intent).setup().get();
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		// The centre stays null until the server's reply is applied.
		TestSupport.waitFor(() -> map.getMapCenter() != null);
		assertEquals(30280000, map.getMapCenter().getLatitudeE6());
		assertEquals(120170000, map.getMapCenter().getLongitudeE6());
		assertEquals(16, map.getZoomLevel());
		assertEquals(2, map.getOverlays().size());
		// Overlay 0 holds one item whose snippet is the shop name passed in the intent.
		ShowOnMap.OverItemT shop = (ShowOnMap.OverItemT) map.getOverlays().get(0);
		assertEquals(1, shop.size());
		assertEquals("二号店", shop.createItem(0).getSnippet());
		assertTrue(map.getOverlays().get(1) instanceof MyLocationOverlay);

		// A reply whose coordinates are no numbers leaves the map where it was.
		a.action(HttpRequestListener.EVENT_GET_DATA_SUCCESS, "{\"lat\":\"\",\"lng\":\"\"}", 0);
		// The second reply grows the overlays from two to four, yet the latitude stays as the
		// first reply set it.
		TestSupport.waitFor(() -> map.getOverlays().size() == 4);
		assertEquals(30280000, map.getMapCenter().getLatitudeE6());
	}
}
