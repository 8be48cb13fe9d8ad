/*
 * Background task that submits one loyalty redemption. CreateRedemptionData supplies the
 * redemption input and the player ID, and the client ID is added from Settings. WSKEAsyncTask
 * passes the list of receipts the server returns to the callback's onSuccess. A failure thrown by
 * the API call reaches onError instead.
 */
package com.solberen.soda.wske;

import android.util.Log;

import com.solberen.soda.Settings;
import com.solberen.wske.api.LoyaltyApi;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;

import java.util.List;

public class CreateLoyaltyRedemptionAsyncTask extends WSKEAsyncTask<CreateRedemptionData, Void, List<LoyaltyRedemptionReceipt>> {
	private static final String TAG = CreateLoyaltyRedemptionAsyncTask.class.getSimpleName();

	public CreateLoyaltyRedemptionAsyncTask(Settings settings, WSKECallback<List<LoyaltyRedemptionReceipt>> callback) {
		super(settings, callback);
	}

	/**
	 * Only params[0] is read. Returns the receipts the server made for the redemption.
	 */
	@Override
	protected List<LoyaltyRedemptionReceipt> doWork(CreateRedemptionData... params) throws Throwable {
		LoyaltyApi api = new LoyaltyApi();
		api.setBasePath(getBasePath());

		CreateRedemptionData data = params[0];
		Log.d(TAG, String.format("CreateLoyaltyRedemption, Client ID: %s, Data: %s", settings.getClientId(), data));
		return api.createLoyaltyRedemption(data.getInput(), settings.getClientId(), data.getPlayerId());
	}

}
