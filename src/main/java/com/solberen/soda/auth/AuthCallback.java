/*
 * Four listener methods: completion, cancellation, back navigation, and errors carried as
 * AuthException.
 */
package com.solberen.soda.auth;

public interface AuthCallback {
	public void onComplete();
	public void onCancel();
	public void onError(AuthException ex);
	public void onBack();
}
