/* Stand-in for the WSKE client's EventsApi (the real WSKE client can't be had here; not the real thing). */
package com.solberen.wske.api;

import com.solberen.wske.client.ApiException;

import java.util.Collections;

public class EventsApi extends ApiClient {
	/** eventName e.g. "play" or "loyaltyFteViewed". */
	public void registerEvent(String clientId, String playerId, String eventName) throws ApiException {
		call("POST", player(clientId, playerId) + "/events/" + enc("eventName", eventName), Collections.emptyMap(), null);
	}
}
