/*
 * Checked exception carrying either a non-200 status message or an I/O cause.
 */
package com.belvedor.http;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Exception cause) {
		super(cause);
	}
}
