/*
 * Stand-in for the WSKE client's ApiException: the real WSKE client can't be had here, so this small
 * replacement stands in for it. It is not the real thing.
 */
package com.solberen.wske.client;

/** A failed WSKE call: code is the HTTP status (0 when no answer came), the body is kept as sent. */
public class ApiException extends Exception {
	private final int code;
	private final String responseBody;

	public ApiException(int code, String message, String responseBody) {
		super(message);
		this.code = code;
		this.responseBody = responseBody;
	}

	public int getCode() { return code; }

	public String getResponseBody() { return responseBody; }
}
