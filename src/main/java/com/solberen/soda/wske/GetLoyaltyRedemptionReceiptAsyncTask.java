/*
 * Background task that fetches the receipts of one redemption transaction. It names the
 * transaction by the player and transaction IDs in GetLoyaltyRedemptionReceiptData plus the client
 * ID from Settings. The returned list goes to the callback's onSuccess, and an API failure goes to
 * onError.
 */
package com.solberen.soda.wske;

import com.solberen.soda.Settings;
import com.solberen.wske.api.LoyaltyApi;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;

import java.util.List;

public class GetLoyaltyRedemptionReceiptAsyncTask extends WSKEAsyncTask<GetLoyaltyRedemptionReceiptData, Void, List<LoyaltyRedemptionReceipt>> {

	public GetLoyaltyRedemptionReceiptAsyncTask(Settings settings, WSKECallback<List<LoyaltyRedemptionReceipt>> callback) {
		super(settings, callback);
	}

	/**
	 * Only params[0] is read. Returns the receipts of that one transaction.
	 */
	@Override
	protected List<LoyaltyRedemptionReceipt> doWork(GetLoyaltyRedemptionReceiptData... params) throws Throwable {
		LoyaltyApi api = new LoyaltyApi();
		api.setBasePath(getBasePath());

		GetLoyaltyRedemptionReceiptData data = params[0];
		return api.getLoyaltyRedemptionReceipt(settings.getClientId(), data.getPlayerId(), data.getTransactionId());
	}

}
