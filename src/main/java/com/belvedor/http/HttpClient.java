/*
 * Sends GET requests, URL-encoded form POSTs and file downloads over HttpURLConnection, through
 * the configured proxy, with a Basic Authorization header whenever both credentials are set. The
 * three public calls all funnel into request. It sets the timeouts, treats any status but 200 as
 * an HttpException, wraps every IOException in HttpException and always disconnects at the end.
 * The response body is either decoded as UTF-8 and returned, or streamed into a file.
 */
package com.belvedor.http;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * The one HTTP client of the application: every request goes through it, so the proxy and the
 * optional user id and password apply to all of them.
 */
public class HttpClient {
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds: 15 * 1000 = 15 s
	 * each.
	 */
	private static final int TIMEOUT = 15 * 1000;
	private String userId;
	private String password;
	/**
	 * Starts as a direct connection; after setProxy, every later request opens its connection
	 * through the new proxy.
	 */
	private Proxy proxy = Proxy.NO_PROXY;

	public HttpClient() {
	}

	/**
	 * If either argument is left null, requests carry no Authorization header.
	 */
	public HttpClient(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Builds an HTTP-type proxy at host:port; requests already open keep their old connection, and
	 * the next call to request uses this one.
	 */
	public void setProxy(String host, int port, String scheme) {
		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
	}

	/**
	 * Returns the body decoded as UTF-8; any status other than 200 raises HttpException instead.
	 */
	public String get(String url) throws HttpException {
		return request(url, null, null);
	}

	/** Sends the form, already URL-encoded, as the body of a POST. */
	public String post(String url, String form) throws HttpException {
		return request(url, form, null);
	}

	/** Saves the body of a GET in the file. */
	public void download(String url, File file) throws HttpException {
		// Nothing is returned, because request gives null once the body has gone to the file.
		request(url, null, file);
	}

	/**
	 * The two optional arguments are independent: a non-null form makes the request a POST, and a
	 * non-null file sends the body to disk instead of returning it; with both null it is a plain
	 * GET that returns the body.
	 */
	private String request(String url, String form, File file) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (userId != null && password != null) {
				// For example, user "a" and password "b" give "a:b", which encodes to "YTpi".
				// NO_WRAP keeps a line break out of the header value.
				String auth = Base64.encodeToString((userId + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
				conn.setRequestProperty("Authorization", "Basic " + auth);
			}
			if (form != null) {
				// setDoOutput must come before getOutputStream, and closing the stream finishes
				// the body before getResponseCode sends the request and waits for the reply.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Only 200 passes, so 201, 204 or an unfollowed redirect also throw, with a message
			// such as "HTTP 404 for <url>".
			if (code != HttpURLConnection.HTTP_OK) {
				throw new HttpException("HTTP " + code + " for " + url);
			}
			if (file != null) {
				copy(conn.getInputStream(), new FileOutputStream(file));
				// null, because the body has been written to the file.
				return null;
			}
			return read(conn.getInputStream());
		} catch (IOException e) {
			// A malformed URL, a timeout and a stream error all arrive here as IOException, so
			// callers handle a single exception type.
			throw new HttpException(e);
		} finally {
			// This runs on success and on every failure, including the HttpException thrown for a
			// bad status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		copy(in, buf);
		// The whole buffer is decoded at once, so a multi-byte UTF-8 character split across two
		// 4096-byte reads still decodes correctly.
		return buf.toString("UTF-8");
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, then closes both streams, so the caller's
	 * FileOutputStream and the connection's stream are closed here.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		in.close();
		out.close();
	}
}
