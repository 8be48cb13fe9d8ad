/* Stand-in for a WSKE client model (the real WSKE client can't be had here); not the real thing. */
package com.solberen.wske.model;

public class RevenueEventResource extends WskeModel {
	private String productId;
	private Double amount;
	private String currency;

	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public Double getAmount() { return amount; }
	public void setAmount(Double amount) { this.amount = amount; }
	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }
}
