package com.belvedor.JYBEForShop;

import android.content.Context;

// SKELETON: to be written (issue 6)
public class UpdateManager {
	public UpdateManager(Context context) {
	}

	public void checkUpdateInfo() {
	}
}
