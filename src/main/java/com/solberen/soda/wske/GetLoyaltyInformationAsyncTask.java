/*
 * Fetches a player's loyalty information through LoyaltyApi, optionally waiting a fixed delay
 * first.
 */
package com.solberen.soda.wske;

import com.solberen.soda.Settings;
import com.solberen.wske.api.LoyaltyApi;
import com.solberen.wske.model.LoyaltyInformationResource;

public class GetLoyaltyInformationAsyncTask extends WSKEAsyncTask<String, Void, LoyaltyInformationResource> {
	private long millis2Sleep;
	
	public GetLoyaltyInformationAsyncTask(Settings settings, long millis2Sleep, WSKECallback<LoyaltyInformationResource> callback) {
		super(settings, callback);
		this.millis2Sleep = millis2Sleep;
	}

	@Override
	protected LoyaltyInformationResource doWork(String... params) throws Throwable {
		// A zero or negative delay skips the sleep; an interrupt during the sleep propagates out
		// of doWork as InterruptedException.
		if (millis2Sleep > 0) {
			Thread.sleep(millis2Sleep);
		}
		
		LoyaltyApi api = new LoyaltyApi();
		api.setBasePath(getBasePath());

		// Only the first parameter is read.
		String playerId = params[0];
		return api.getLoyaltyInformation(settings.getClientId(), playerId);
	}
}
