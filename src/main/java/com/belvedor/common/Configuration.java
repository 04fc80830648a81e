/*
 * Fixed settings: the source name from HJAppConfig, no SSL and debug off.
 */
package com.belvedor.common;

import com.belvedor.util.HJAppConfig;

public class Configuration {

	public static String getSource() {
		return HJAppConfig.PRONAME;
	}

	public static boolean useSSL() {
		return false;
	}

	public static boolean getDebug() {
		return false;
	}
}
