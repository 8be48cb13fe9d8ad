/*
 * Registers a "play" event through EventsApi for the player given as the first parameter; any
 * exception from the call leaves doWork before TRUE is returned.
 */
package com.solberen.soda.wske;

import com.solberen.soda.Settings;
import com.solberen.wske.api.EventsApi;

public class SendPlayEventAsyncTask extends WSKEAsyncTask<String, Void, Boolean> {
	public SendPlayEventAsyncTask(Settings settings, WSKECallback<Boolean> callback) {
		super(settings, callback);
	}

	@Override
	protected Boolean doWork(String... params) throws Throwable {
		EventsApi api = new EventsApi();
		api.setBasePath(getBasePath());
		
		String playerId = params[0];
		api.registerEvent(settings.getClientId(), playerId, "play");

		return Boolean.TRUE;
	}

}
