/* Stand-in for the Umeng analytics agent, which no registry serves: the calls are accepted and nothing is sent. */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
