/*
 * Immutable pair of player ID and fulfillment status, used by
 * ListLoyaltyRedemptionReceiptsAsyncTask to filter receipts. toString formats both values, and
 * hashCode hashes that text.
 */
package com.solberen.soda.wske;

public class ListLoyaltyRedemptionReceiptData {
	private String playerId;

	private String fulfillmentStatus;

	public ListLoyaltyRedemptionReceiptData(String playerId, String fulfillmentStatus) {
		this.playerId = playerId;
		this.fulfillmentStatus = fulfillmentStatus;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getFulfillmentStatus() {
		return fulfillmentStatus;
	}

	@Override
	public String toString() {
		return String.format("<Player Id: %s, Fulfillment Status: %s>", playerId, fulfillmentStatus);
	}

	/**
	 * The hash is built from the formatted text, so instances with the same player ID and status
	 * hash alike.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
