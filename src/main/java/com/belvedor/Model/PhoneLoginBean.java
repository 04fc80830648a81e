/*
 * Holds phone login results (auth key, status, uid) under cache key "PhoneLogin"; both conversion
 * methods return null instead of converting.
 */
package com.belvedor.Model;

public class PhoneLoginBean extends BaseBean {

	public String authKey = "";
	public String resultStatus = "";
	public String uid = "";

	@Override
	public String getCacheKey() {
		return "PhoneLogin";
	}

	@Override
	public String beanToString() {
		return null;
	}

	@Override
	public BaseBean stringToBean(String jsonStr) {
		return null;
	}
}
