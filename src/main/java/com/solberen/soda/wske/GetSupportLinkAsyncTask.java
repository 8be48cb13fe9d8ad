/*
 * Fetches a support link resource for the player ID given as the first task parameter, calling
 * SupportApi with the settings' client ID and the base path from WSKEAsyncTask.
 */
package com.solberen.soda.wske;

import com.solberen.soda.Settings;
import com.solberen.wske.api.SupportApi;
import com.solberen.wske.model.SupportLinkResource;

public class GetSupportLinkAsyncTask extends WSKEAsyncTask<String, Void, SupportLinkResource> {

	public GetSupportLinkAsyncTask(Settings settings, WSKECallback<SupportLinkResource> callback) {
		super(settings, callback);
	}

	@Override
	protected SupportLinkResource doWork(String... params)	throws Throwable {
		SupportApi api = new SupportApi();
		api.setBasePath(getBasePath());
		
		String playerId = params[0];
		return api.getLink(settings.getClientId(), playerId);
	}

}
