/*
 * Passes its message and cause unchanged to AuthException and adds no state of its own.
 */
package com.solberen.soda.auth;

/**
 * The server refused the network's token (WSKE code 1012, invalid external auth token).
 */
public class AuthTokenException extends AuthException {
	private static final long serialVersionUID = 1L;

	public AuthTokenException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
