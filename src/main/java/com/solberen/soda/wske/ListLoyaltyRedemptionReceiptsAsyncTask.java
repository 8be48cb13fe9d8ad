/*
 * Background task that lists a player's redemption receipts filtered by fulfillment status. It
 * sends the client ID from Settings together with the player ID and status from
 * ListLoyaltyRedemptionReceiptData. The server's list reaches the callback through WSKEAsyncTask.
 */
package com.solberen.soda.wske;

import com.solberen.soda.Settings;
import com.solberen.wske.api.LoyaltyApi;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;

import java.util.List;

public class ListLoyaltyRedemptionReceiptsAsyncTask extends WSKEAsyncTask<ListLoyaltyRedemptionReceiptData, Void, List<LoyaltyRedemptionReceipt>> {

	public ListLoyaltyRedemptionReceiptsAsyncTask(Settings settings, WSKECallback<List<LoyaltyRedemptionReceipt>> callback) {
		super(settings, callback);
	}

	/**
	 * Only params[0] is read; its fulfillment status is sent unchanged.
	 */
	@Override
	protected List<LoyaltyRedemptionReceipt> doWork(ListLoyaltyRedemptionReceiptData... params) throws Throwable {
		LoyaltyApi api = new LoyaltyApi();
		api.setBasePath(getBasePath());

		ListLoyaltyRedemptionReceiptData data = params[0];
		return api.listLoyaltyRedemptionReceipts(settings.getClientId(), data.getPlayerId(), data.getFulfillmentStatus());
	}

}
