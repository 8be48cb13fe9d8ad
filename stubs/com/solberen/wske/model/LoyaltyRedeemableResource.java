/* Stand-in for a WSKE client model (the real WSKE client can't be had here); not the real thing. */
package com.solberen.wske.model;

public class LoyaltyRedeemableResource extends WskeModel {
	private Integer price;
	private String description;
	private String iconUrl;
	private String productId;
	private Boolean canRedeem;

	public Integer getPrice() { return price; }
	public void setPrice(Integer price) { this.price = price; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getIconUrl() { return iconUrl; }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public Boolean getCanRedeem() { return canRedeem; }
	public void setCanRedeem(Boolean canRedeem) { this.canRedeem = canRedeem; }
}
