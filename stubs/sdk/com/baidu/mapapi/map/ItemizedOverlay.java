/* Stand-in for the Baidu map SDK, which no registry serves: only the members the app calls. A renderer is not rebuilt, so nothing is drawn or fetched. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> {
	public ItemizedOverlay(Drawable marker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected boolean onTap(int i) {
		return false;
	}

	protected final void populate() {
	}
}
