/* Stand-in for the Baidu map SDK, which no registry serves: only the members the app calls. A renderer is not rebuilt, so nothing is drawn or fetched. */
package com.baidu.mapapi.map;

public class MyLocationOverlay {
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
	}

	public boolean enableCompass() {
		compass = true;
		return compass;
	}
}
