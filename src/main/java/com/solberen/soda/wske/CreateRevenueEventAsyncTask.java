/*
 * Task that posts one revenue event for a player through RevenuesApi, using the client ID from
 * settings and the base path from WSKEAsyncTask.
 */
package com.solberen.soda.wske;

import com.solberen.soda.Settings;
import com.solberen.wske.api.RevenuesApi;

public class CreateRevenueEventAsyncTask extends WSKEAsyncTask<CreateRevenueEventData, Void, Boolean> {

	public CreateRevenueEventAsyncTask(Settings settings,	WSKECallback<Boolean> callback) {
		super(settings, callback);
	}

	@Override
	protected Boolean doWork(CreateRevenueEventData... params) throws Throwable {
		RevenuesApi api = new RevenuesApi();
		api.setBasePath(getBasePath());
		
		CreateRevenueEventData data = params[0];
		api.createRevenueEventClient(data.getEvent(), settings.getClientId(), data.getPlayerId());

		// TRUE is reached only if the call returned without throwing.
		return Boolean.TRUE;
	}

}
