/* Stand-in for a WSKE client model (the real WSKE client can't be had here); not the real thing. */
package com.solberen.wske.model;

public class LoyaltyRedemptionInput extends WskeModel {
	private String nonce;
	private String productId;
	private String developerPayload;

	public String getNonce() { return nonce; }
	public void setNonce(String nonce) { this.nonce = nonce; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public String getDeveloperPayload() { return developerPayload; }
	public void setDeveloperPayload(String developerPayload) { this.developerPayload = developerPayload; }
}
