/* Stand-in for the WSKE client's ConfigApi (the real WSKE client can't be had here; not the real thing). */
package com.solberen.wske.api;

import com.solberen.wske.client.ApiException;
import com.solberen.wske.model.PlayerConfigResource;

public class ConfigApi extends ApiClient {
	public PlayerConfigResource getPlayerConfig(String clientId, String playerId) throws ApiException {
		return call("GET", player(clientId, playerId) + "/config", null, PlayerConfigResource.class);
	}
}
