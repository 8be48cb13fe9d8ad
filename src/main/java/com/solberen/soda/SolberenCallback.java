package com.solberen.soda;

import com.solberen.wske.model.LoyaltyRedemptionReceipt;

/**
 * What the game implements to hear from the SDK.
 */
public interface SolberenCallback {
	/**
	 * Whether the game should show its rewards button.
	 */
	public void onVisibilityChange(boolean visible);

	/**
	 * A redemption went through; the game grants the product and may then mark the receipt
	 * fulfilled.
	 */
	public void onReward(LoyaltyRedemptionReceipt receipt);
}
