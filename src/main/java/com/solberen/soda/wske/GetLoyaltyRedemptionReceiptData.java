/*
 * Immutable pair of player ID and transaction ID that names one redemption. Tasks use it both to
 * fetch that redemption's receipts and, in PatchLoyaltyRedemptionReceiptAsyncTask, to mark it
 * fulfilled. hashCode hashes the toString text.
 */
package com.solberen.soda.wske;

public class GetLoyaltyRedemptionReceiptData {
	private String playerId;

	private String transactionId;

	public GetLoyaltyRedemptionReceiptData(String playerId, String transactionId) {
		this.playerId = playerId;
		this.transactionId = transactionId;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	@Override
	public String toString() {
		return String.format("<Player Id: %s, Transaction Id: %s>", playerId, transactionId);
	}

	/**
	 * The hash is built from the formatted text, so instances with the same player and
	 * transaction IDs hash alike.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
