/*
 * Immutable pair of player ID and redemption input, handed to CreateLoyaltyRedemptionAsyncTask.
 * toString embeds the input's own toString text, and both the task's debug log and hashCode use
 * that result.
 */
package com.solberen.soda.wske;

import com.solberen.wske.model.LoyaltyRedemptionInput;

public class CreateRedemptionData {
	private LoyaltyRedemptionInput input;

	private String playerId;

	public CreateRedemptionData(String playerId, LoyaltyRedemptionInput input) {
		this.playerId = playerId;
		this.input = input;
	}

	public LoyaltyRedemptionInput getInput() {
		return input;
	}

	public String getPlayerId() {
		return playerId;
	}

	@Override
	public String toString() {
		return String.format("<Player Id: %s, Input: %s>", playerId, input);
	}

	/**
	 * The hash is built from the formatted text, so instances with the same player ID and input
	 * text hash alike.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
