package com.belvedor.Model;

/**
 * A model that is written to and read from a string, and cached under its key.
 */
public abstract class BaseBean {

	public abstract String beanToString();

	public abstract BaseBean stringToBean(String jsonStr);

	/**
	 * Simple class name, so all instances of a class share one cache key.
	 */
	public String getCacheKey() {
		return getClass().getSimpleName();
	}
}
