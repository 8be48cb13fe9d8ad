/* Stand-in for the WSKE client's SupportApi (the real WSKE client can't be had here; not the real thing). */
package com.solberen.wske.api;

import com.solberen.wske.client.ApiException;
import com.solberen.wske.model.SupportLinkResource;

public class SupportApi extends ApiClient {
	public SupportLinkResource getLink(String clientId, String playerId) throws ApiException {
		return call("GET", player(clientId, playerId) + "/support", null, SupportLinkResource.class);
	}
}
