/* Stand-in for the WSKE client's LoyaltyApi (the real WSKE client can't be had here; not the real thing). */
package com.solberen.wske.api;

import com.solberen.wske.client.ApiException;
import com.solberen.wske.model.LoyaltyEventResource;
import com.solberen.wske.model.LoyaltyInformationResource;
import com.solberen.wske.model.LoyaltyRedeemableResource;
import com.solberen.wske.model.LoyaltyRedemptionInput;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;

import java.util.List;

public class LoyaltyApi extends ApiClient {
	public LoyaltyInformationResource getLoyaltyInformation(String clientId, String playerId) throws ApiException {
		return call("GET", player(clientId, playerId) + "/loyalty", null, LoyaltyInformationResource.class);
	}

	/** Newest first, pages of 20; page null or below 1 is page 1; since ("EEE, dd MMM yyyy HH:mm:ss GMT") keeps later events. */
	public List<LoyaltyEventResource> listLoyaltyEvents(String clientId, String playerId, Integer page, String since) throws ApiException {
		String query = (page == null ? "" : "&page=" + page) + (since == null ? "" : "&since=" + enc("since", since));
		String path = player(clientId, playerId) + "/loyalty/events" + (query.isEmpty() ? "" : "?" + query.substring(1));
		return list("GET", path, null, LoyaltyEventResource.class);
	}

	/** Pages of 20; page null or below 1 is page 1. */
	public List<LoyaltyRedeemableResource> listLoyaltyRedeemables(String clientId, String playerId, Integer page) throws ApiException {
		String query = page == null ? "" : "?page=" + page;
		return list("GET", player(clientId, playerId) + "/loyalty/redeemables" + query, null, LoyaltyRedeemableResource.class);
	}

	public List<LoyaltyRedemptionReceipt> createLoyaltyRedemption(LoyaltyRedemptionInput body, String clientId, String playerId) throws ApiException {
		return list("POST", player(clientId, playerId) + "/loyalty/redemptions", body, LoyaltyRedemptionReceipt.class);
	}

	public List<LoyaltyRedemptionReceipt> getLoyaltyRedemptionReceipt(String clientId, String playerId, String transactionId) throws ApiException {
		return list("GET", redemption(clientId, playerId, transactionId), null, LoyaltyRedemptionReceipt.class);
	}

	/** fulfillmentStatus null lists every receipt. */
	public List<LoyaltyRedemptionReceipt> listLoyaltyRedemptionReceipts(String clientId, String playerId, String fulfillmentStatus) throws ApiException {
		String query = fulfillmentStatus == null ? "" : "?fulfillmentStatus=" + enc("fulfillmentStatus", fulfillmentStatus);
		return list("GET", player(clientId, playerId) + "/loyalty/redemptions" + query, null, LoyaltyRedemptionReceipt.class);
	}

	/** Sets the receipt's fulfillmentStatus to the body's (PUT, as HttpURLConnection has no PATCH). */
	public void patchLoyaltyRedemptionReceipt(LoyaltyRedemptionReceipt body, String clientId, String playerId, String transactionId) throws ApiException {
		call("PUT", redemption(clientId, playerId, transactionId), body, null);
	}

	private static String redemption(String clientId, String playerId, String transactionId) throws ApiException {
		return player(clientId, playerId) + "/loyalty/redemptions/" + enc("transactionId", transactionId);
	}
}
