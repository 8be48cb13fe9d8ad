/* Stand-in for the WSKE client's RevenuesApi (the real WSKE client can't be had here; not the real thing). */
package com.solberen.wske.api;

import com.solberen.wske.client.ApiException;
import com.solberen.wske.model.RevenueEventResource;

public class RevenuesApi extends ApiClient {
	public void createRevenueEventClient(RevenueEventResource body, String clientId, String playerId) throws ApiException {
		call("POST", player(clientId, playerId) + "/revenues", body, null);
	}
}
