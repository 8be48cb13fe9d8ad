/*
 * Background task that fetches a player's feature configuration from the config endpoint. It sends
 * the client ID from Settings and the player ID passed to execute. The returned resource reaches
 * the callback's onSuccess through WSKEAsyncTask.
 */
package com.solberen.soda.wske;

import com.solberen.soda.Settings;
import com.solberen.wske.api.ConfigApi;
import com.solberen.wske.model.PlayerConfigResource;

public class GetFeatureConfigAsyncTask extends WSKEAsyncTask<String, Void, PlayerConfigResource> {

	public GetFeatureConfigAsyncTask(Settings settings, WSKECallback<PlayerConfigResource> callback) {
		super(settings, callback);
	}

	/**
	 * Only params[0], the player ID, is read; an empty params array throws before any request is
	 * made.
	 */
	@Override
	protected PlayerConfigResource doWork(String... params) throws Throwable {
		ConfigApi api = new ConfigApi();
		api.setBasePath(getBasePath());

		String playerId = params[0];
		return api.getPlayerConfig(settings.getClientId(), playerId);
	}

}
