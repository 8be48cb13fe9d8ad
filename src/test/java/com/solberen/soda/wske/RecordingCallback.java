/*
 * Captures the one answer of a WSKE call: onSuccess keeps the value, onError the status code, and
 * result() or error() wait through await until either has set answered.
 */
package com.solberen.soda.wske;

import com.solberen.soda.example.ExampleGame;

/**
 * Records a WSKE call's answer; await() lets the background task and the UI thread run until it comes.
 */
public class RecordingCallback<T> implements WSKECallback<T> {
	private volatile boolean answered;
	private volatile T result;
	/**
	 * Stays -1 unless onError ran, which is how result() tells a failed call from a successful
	 * one.
	 */
	private volatile int code = -1;

	public void onSuccess(T result) {
		this.result = result;
		answered = true;
	}

	public void onError(String message, Throwable error, int statusCode) {
		code = statusCode;
		answered = true;
	}

	private RecordingCallback<T> await() {
		ExampleGame.waitFor("the WSKE answer", () -> answered);
		return this;
	}

	/** The result of a call that should succeed. */
	public T result() {
		await();
		if (code != -1) {
			throw new AssertionError("WSKE answered error " + code);
		}
		return result;
	}

	/** The code of a call that should fail. */
	public int error() {
		await();
		return code;
	}
}
