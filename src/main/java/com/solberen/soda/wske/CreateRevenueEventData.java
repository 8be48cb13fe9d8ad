/*
 * Holds a player ID and a revenue event, with no setters, and is passed as the single parameter of
 * CreateRevenueEventAsyncTask.
 */
package com.solberen.soda.wske;

import com.solberen.wske.model.RevenueEventResource;

public class CreateRevenueEventData {
	private RevenueEventResource event;
	
	private String playerId;
	
	public CreateRevenueEventData(String playerId, RevenueEventResource event) {
		this.playerId = playerId;
		this.event = event;
	}
	
	public RevenueEventResource getEvent() {
		return event;
	}
	
	public String getPlayerId() {
		return playerId;
	}
	
	@Override
	public String toString() {
		return String.format("<Player Id: %s, Event: %s>", playerId, event);
	}

	@Override
	public int hashCode() {
		// The hash comes from the formatted string, so instances with an equal player ID and equal
		// event text hash alike.
		return toString().hashCode();
	}
}
