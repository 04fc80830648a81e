/* Stand-in for the Baidu map SDK, which no registry serves: only the members the app calls. A renderer is not rebuilt, so nothing is drawn or fetched. */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
	private boolean started;

	public BMapManager(Application app) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
