/*
 * Holds an HttpClient, built with or without user credentials, and exposes those credentials and
 * the client; subclasses also get the configured source and SSL flag, read when each instance is
 * constructed.
 */
package com.belvedor.JYBEForShop;

import com.belvedor.common.Configuration;
import com.belvedor.http.HttpClient;

class EastEatSupport {
	
	protected HttpClient http = null;
	protected String source = Configuration.getSource();
	protected final boolean USE_SSL = Configuration.useSSL();

	EastEatSupport() {
		http = new HttpClient();
	}

	EastEatSupport(String userId, String password) {
		http = new HttpClient(userId, password);
	}

	public String getUserId() {
		return http.getUserId();
	}

	public String getPassword() {
		return http.getPassword();
	}
	
	public HttpClient getHttpClient(){
		return this.http;
	}
}
