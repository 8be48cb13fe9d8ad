/* Stand-in for a WSKE client model (the real WSKE client can't be had here); not the real thing. */
package com.solberen.wske.model;

public class LoyaltyRedemptionReceipt extends WskeModel {
	private String transactionId;
	private String productId;
	private String developerPayload;
	private String fulfillmentStatus;

	public String getTransactionId() { return transactionId; }
	public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public String getDeveloperPayload() { return developerPayload; }
	public void setDeveloperPayload(String developerPayload) { this.developerPayload = developerPayload; }
	public String getFulfillmentStatus() { return fulfillmentStatus; }
	public void setFulfillmentStatus(String fulfillmentStatus) { this.fulfillmentStatus = fulfillmentStatus; }
}
