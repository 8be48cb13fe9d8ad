/* Stand-in for a WSKE client model (the real WSKE client can't be had here); not the real thing. */
package com.solberen.wske.model;

public class LoyaltyEventResource extends WskeModel {
	private String created;
	private String message;
	private String game;
	private Integer points;

	public String getCreated() { return created; }
	public void setCreated(String created) { this.created = created; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getGame() { return game; }
	public void setGame(String game) { this.game = game; }
	public Integer getPoints() { return points; }
	public void setPoints(Integer points) { this.points = points; }
}
