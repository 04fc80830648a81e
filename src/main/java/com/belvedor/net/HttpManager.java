/*
 * Builds a URL from HJAppConfig.URL and a path, encodes the parameters as a form, and sends one
 * request on a new thread through the application's shared HttpClient. The outcome reaches
 * listener.action as one of three event codes together with the caller's tag. The network check
 * comes first, so an offline device never makes a request. The listener is called on that
 * background thread, not on the caller's.
 */
package com.belvedor.net;

import android.content.Context;

import com.belvedor.JYBEForShop.EasyEatApplication;
import com.belvedor.common.NetManager;
import com.belvedor.http.HttpException;
import com.belvedor.util.HJAppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one request to HJAppConfig.URL + path on a thread of its own and hands the reply to the
 * listener with the tag it was made with.
 */
public class HttpManager {
	private final Context context;
	private final HttpRequestListener listener;
	private final String path;
	private final Map<String, String> params;
	/**
	 * Handed back unchanged in every listener call, so one listener can tell several requests
	 * apart.
	 */
	private final int tag;

	public HttpManager(Context context, HttpRequestListener listener, String path,
			Map<String, String> params, int type, int tag) {
		// params must not be null, because form iterates over it without checking.
		this.context = context;
		this.listener = listener;
		this.path = path;
		this.params = params;
		this.tag = tag;
	}

	public void getRequeest() {
		start(false);
	}

	public void postRequest() {
		start(true);
	}

	/**
	 * Each start calls listener.action exactly once: no network, error or success.
	 */
	private void start(final boolean post) {
		new Thread() {
			@Override
			public void run() {
				// Offline: the listener gets EVENT_NOT_NETWORD with an empty body, and no request
				// is made.
				if (!NetManager.isNetworkAvailable(context)) {
					listener.action(HttpRequestListener.EVENT_NOT_NETWORD, "", tag);
					return;
				}
				String body;
				try {
					String url = url();
					String form = form();
					// For a GET the form becomes the query string; for example, path "/a.aspx"
					// with params {id=5} gives HJAppConfig.URL + "/a.aspx?id=5".
					body = post ? EasyEatApplication.mApi.getHttpClient().post(url, form)
							: EasyEatApplication.mApi.getHttpClient().get(url + "?" + form);
				} catch (HttpException e) {
					// A non-200 status and an I/O failure both end here, with EVENT_NETWORD_EEEOR
					// and an empty body.
					listener.action(HttpRequestListener.EVENT_NETWORD_EEEOR, "", tag);
					return;
				}
				listener.action(HttpRequestListener.EVENT_GET_DATA_SUCCESS, body, tag);
			}
		}.start();
	}

	/** HJAppConfig.URL and the path with exactly one slash between, without the trailing "?". */
	String url() {
		String p = path.replaceAll("^/+", "").replaceAll("\\?$", "");
		return HJAppConfig.URL.replaceAll("/+$", "") + "/" + p;
	}

	String form() {
		// Produces key=value pairs joined by '&', with key and value each URL-encoded as UTF-8 and
		// a null value written as empty. For example, {name="a b", q=null} gives "name=a+b&q=" in
		// the map's iteration order, and an empty map gives "".
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch only turns the
			// checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
