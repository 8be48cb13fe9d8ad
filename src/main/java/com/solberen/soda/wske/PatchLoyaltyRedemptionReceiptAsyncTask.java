/*
 * Background task that marks one redemption receipt as fulfilled. It builds a receipt that carries
 * only the transaction ID and the status, sends it as a patch for that player and transaction, and
 * reports TRUE to the callback.
 */
package com.solberen.soda.wske;

import com.solberen.soda.Settings;
import com.solberen.wske.api.LoyaltyApi;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;

public class PatchLoyaltyRedemptionReceiptAsyncTask extends WSKEAsyncTask<GetLoyaltyRedemptionReceiptData, Void, Boolean> {

	/**
	 * The status text written into the patch; being public, it can be referenced outside this
	 * task.
	 */
	public static final String FULFILLED = "fulfilled";

	public PatchLoyaltyRedemptionReceiptAsyncTask(Settings settings, WSKECallback<Boolean> callback) {
		super(settings, callback);
	}

	/**
	 * Marks the transaction in params[0] as fulfilled. TRUE is returned once the API call returns;
	 * any failure is thrown rather than returned as FALSE.
	 */
	@Override
	protected Boolean doWork(GetLoyaltyRedemptionReceiptData... params) throws Throwable {
		LoyaltyApi api = new LoyaltyApi();
		api.setBasePath(getBasePath());

		GetLoyaltyRedemptionReceiptData data = params[0];
		LoyaltyRedemptionReceipt receipt = new LoyaltyRedemptionReceipt();
		receipt.setTransactionId(data.getTransactionId());
		receipt.setFulfillmentStatus(FULFILLED);
		api.patchLoyaltyRedemptionReceipt(receipt, settings.getClientId(), data.getPlayerId(), data.getTransactionId());

		return Boolean.TRUE;
	}

}
