/*
 * One process-wide instance that checks connectivity before making a blocking GET through the
 * application's HttpClient.
 */
package com.belvedor.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvedor.JYBEForShop.EasyEatApplication;
import com.belvedor.http.HttpException;

/**
 * Blocking requests through the application's HttpClient.
 */
public class NetManager {
	private static NetManager instance;
	private final Context context;

	private NetManager(Context context) {
		this.context = context;
	}

	public static synchronized NetManager getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the instance never holds an activity.
			instance = new NetManager(context.getApplicationContext());
		}
		return instance;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the call returns null, which gives false; a network that exists
		// but is not connected also gives false.
		return info != null && info.isConnected();
	}

	public String dogetAsString(String url) throws HttpException, EasyEatException.NetworkException {
		if (!isNetworkAvailable(context)) {
			// Checked first so no request is tried offline; the caller gets NetworkException
			// instead of an HttpException.
			throw new EasyEatException.NetworkException("no network");
		}
		return EasyEatApplication.mApi.getHttpClient().get(url);
	}
}
