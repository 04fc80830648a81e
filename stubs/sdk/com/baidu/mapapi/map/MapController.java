/* Stand-in for the Baidu map SDK, which no registry serves: only the members the app calls. A renderer is not rebuilt, so nothing is drawn or fetched. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	GeoPoint center;
	int zoom;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public int setZoom(int level) {
		zoom = level;
		return zoom;
	}
}
