/* Stand-in for a WSKE client model (the real WSKE client can't be had here); not the real thing. */
package com.solberen.wske.model;

public class LoyaltyInformationResource extends WskeModel {
	private Integer points;

	public Integer getPoints() { return points; }
	public void setPoints(Integer points) { this.points = points; }
}
