/*
 * Immutable holder for the player ID and player certificate that CreateAccountAsyncTask reads.
 * toString formats both values for the task's debug log, and hashCode hashes that same text.
 */
package com.solberen.soda.wske;

public class CreateAccountData {
	private String playerId;

	private String playerCertificate;

	public CreateAccountData(String playerId, String playerCertificate) {
		this.playerId = playerId;
		this.playerCertificate = playerCertificate;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getPlayerCertificate() {
		return playerCertificate;
	}

	@Override
	public String toString() {
		return String.format("<Player Id: %s, Player Certificate: %s>", playerId, playerCertificate);
	}

	/**
	 * The hash is built from the formatted text, so equal values hash alike.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
