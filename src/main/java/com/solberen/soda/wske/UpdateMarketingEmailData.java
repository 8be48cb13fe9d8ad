/*
 * Immutable holder for the player ID, email address and opt-in value handed to
 * UpdateMarketingEmailAsyncTask. No value is checked here, so the task sends whatever it is given.
 * toString is logged by the task and hashed by hashCode.
 */
package com.solberen.soda.wske;

public class UpdateMarketingEmailData {
	private String playerId;

	private String email;

	private String optIn;

	public UpdateMarketingEmailData(String playerId, String email, String optIn) {
		this.playerId = playerId;
		this.email = email;
		this.optIn = optIn;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getEmail() {
		return email;
	}

	public String getOptIn() {
		return optIn;
	}

	@Override
	public String toString() {
		return String.format("<Player Id: %s, Email: %s, Opt In: %s>", playerId, email, optIn);
	}

	/**
	 * The hash is built from the formatted text, so instances with the same values hash alike.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
