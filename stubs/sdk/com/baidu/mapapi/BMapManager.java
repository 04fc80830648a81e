/* Stand-in for the Baidu map SDK, which no registry serves: only the members the app calls. A renderer is not rebuilt, so nothing is drawn or fetched. */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
	public BMapManager(Application app) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
