/*
 * Background task that lists the rewards a player can redeem, one page per run, and passes the
 * server's list to the callback.
 */
package com.solberen.soda.wske;

import com.solberen.soda.Settings;
import com.solberen.wske.api.LoyaltyApi;
import com.solberen.wske.model.LoyaltyRedeemableResource;

import java.util.List;

public class GetLoyaltyRedeemablesAsyncTask extends WSKEAsyncTask<String, Void, List<LoyaltyRedeemableResource>> {

	public GetLoyaltyRedeemablesAsyncTask(Settings settings, WSKECallback<List<LoyaltyRedeemableResource>> callback) {
		super(settings, callback);
	}

	/**
	 * params[0] is the player ID and params[1] the page; fewer params throw before any request is
	 * made.
	 */
	@Override
	protected List<LoyaltyRedeemableResource> doWork(String... params) throws Throwable {
		LoyaltyApi api = new LoyaltyApi();
		api.setBasePath(getBasePath());

		String playerId = params[0];
		// The page arrives as text and is parsed here, so a non-numeric page throws
		// NumberFormatException, which then reaches onError.
		return api.listLoyaltyRedeemables(settings.getClientId(), playerId, Integer.valueOf(params[1]));
	}

}
