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

	/**
	 * The certificate is a credential, so only its length is printed.
	 */
	@Override
	public String toString() {
		return String.format("<Player Id: %s, Player Certificate: %s>", playerId,
				playerCertificate == null ? null : String.format("<%d chars>", playerCertificate.length()));
	}

	/**
	 * The hash follows the player ID and the certificate itself, so equal values hash alike.
	 */
	@Override
	public int hashCode() {
		return String.format("<Player Id: %s, Player Certificate: %s>", playerId, playerCertificate).hashCode();
	}
}
