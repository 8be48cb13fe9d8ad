/*
 * Immutable triple of player ID, sign-in network and token, read in full by RemoveTokenAsyncTask.
 * toString formats all three for the debug log, and hashCode hashes that same text.
 */
package com.solberen.soda.wske;

import com.solberen.soda.auth.AuthSource;

public class SendTokenData {
	private String playerId;

	private AuthSource authSource;

	private String token;

	public SendTokenData(String playerId, AuthSource authSource, String token) {
		this.playerId = playerId;
		this.authSource = authSource;
		this.token = token;
	}

	public String getPlayerId() {
		return playerId;
	}

	public AuthSource getAuthSource() {
		return authSource;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return String.format("<Player Id: %s, Auth Source: %s, Token: %s>", playerId, authSource, token);
	}

	/**
	 * The hash is built from the formatted text, so instances with the same player ID, source and
	 * token hash alike.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
