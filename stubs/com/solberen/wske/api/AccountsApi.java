/* Stand-in for the WSKE client's AccountsApi (the real WSKE client can't be had here; not the real thing). */
package com.solberen.wske.api;

import com.solberen.wske.client.ApiException;
import com.solberen.wske.model.AuthTokenResource;
import com.solberen.wske.model.AuthenticatedNetworkResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountsApi extends ApiClient {
	public List<AuthenticatedNetworkResource> listAuthenticatedNetworks(String clientId, String playerId) throws ApiException {
		return list("GET", player(clientId, playerId) + "/networks", null, AuthenticatedNetworkResource.class);
	}

	/** network: lower-case, "facebook" or "googleplus". */
	public void sendToken(AuthTokenResource body, String clientId, String playerId, String network) throws ApiException {
		call("POST", player(clientId, playerId) + "/networks/" + enc("network", network), body, null);
	}

	public void removeToken(AuthTokenResource body, String clientId, String playerId, String network) throws ApiException {
		call("DELETE", player(clientId, playerId) + "/networks/" + enc("network", network), body, null);
	}

	/** Returns the account's player id (a new one when playerId is null). */
	public String createAccount(String clientId, String playerId, String playerCertificate) throws ApiException {
		Map<String, String> body = new HashMap<String, String>();
		body.put("playerId", playerId);
		body.put("playerCertificate", playerCertificate);
		Map<String, String> answer = call("POST", client(clientId) + "/accounts", body, MAP);
		return answer == null ? null : answer.get("playerId");
	}

	/** opt: "in" or "out". */
	public void updateMarketingEmail(String clientId, String playerId, String email, String opt) throws ApiException {
		Map<String, String> body = new HashMap<String, String>();
		body.put("email", email);
		body.put("opt", opt);
		call("PUT", player(clientId, playerId) + "/marketing", body, null);
	}
}
