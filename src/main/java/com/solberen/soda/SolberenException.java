/*
 * A checked exception that carries only a message, thrown by the session's getters before start.
 */
package com.solberen.soda;

/**
 * Raised when the SDK cannot do what was asked, for example before the session has started.
 */
public class SolberenException extends Exception {

	private static final long serialVersionUID = 1L;

	public SolberenException(String message) {
		super(message);
	}
}
