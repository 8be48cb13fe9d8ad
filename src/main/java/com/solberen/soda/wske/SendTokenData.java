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

	/**
	 * The token is masked: only its length and last four characters are printed, so logging the
	 * data does not leak it.
	 */
	@Override
	public String toString() {
		return String.format("<Player Id: %s, Auth Source: %s, Token: %s>", playerId, authSource, mask(token));
	}

	/**
	 * The hash is built from the formatted text (masked token included), so instances with the
	 * same player ID, source and token hash alike.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	private static String mask(String token) {
		if (token == null) {
			return null;
		}
		if (token.length() <= 8) {
			return String.format("<%d chars>", token.length());
		}
		return String.format("...%s <%d chars>", token.substring(token.length() - 4), token.length());
	}
}
