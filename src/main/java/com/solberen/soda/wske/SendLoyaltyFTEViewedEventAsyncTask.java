/*
 * Registers a "loyaltyFteViewed" event through EventsApi for the player ID in the first parameter.
 * It returns TRUE only once that call completes without throwing.
 */
package com.solberen.soda.wske;

import com.solberen.soda.Settings;
import com.solberen.wske.api.EventsApi;

public class SendLoyaltyFTEViewedEventAsyncTask extends WSKEAsyncTask<String, Void, Boolean> {
	public SendLoyaltyFTEViewedEventAsyncTask(Settings settings, WSKECallback<Boolean> callback) {
		super(settings, callback);
	}

	@Override
	protected Boolean doWork(String... params) throws Throwable {
		EventsApi api = new EventsApi();
		api.setBasePath(getBasePath());
		
		String playerId = params[0];
		api.registerEvent(settings.getClientId(), playerId, "loyaltyFteViewed");

		return Boolean.TRUE;
	}

}
