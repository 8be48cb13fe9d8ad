/*
 * Plain mutable bean for one redeemable reward: its cost, title, icon URL, product ID and whether
 * it can be redeemed now. Every field is filled through a setter, so a new instance starts with
 * zero cost, null strings and false until those setters run.
 */
package com.solberen.soda.models;

import java.io.Serializable;

/**
 * One reward in the redeem list. Serializable, since it travels to ConfirmRedeemFragment in its
 * arguments bundle.
 */
public class RedeemItem implements Serializable {
	/**
	 * Held constant so that a serialized form stays readable when the class changes in a
	 * compatible way.
	 */
	private static final long serialVersionUID = 1L;

	private int cost;
	private String title;
	private String icon;
	private String productId;
	private boolean canRedeem;

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The icon's URL; null when the reward has none.
	 */
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public boolean getCanRedeem() {
		return canRedeem;
	}

	public void setCanRedeem(boolean canRedeem) {
		this.canRedeem = canRedeem;
	}
}
