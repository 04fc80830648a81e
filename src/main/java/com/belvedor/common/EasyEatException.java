package com.belvedor.common;

/**
 * Checked base of the app's errors; NetManager throws its NetworkException subclass.
 */
public class EasyEatException extends Exception {

	public EasyEatException(String message) {
		super(message);
	}

	/** No network is available for the request. */
	public static class NetworkException extends EasyEatException {
		public NetworkException(String message) {
			super(message);
		}
	}
}
