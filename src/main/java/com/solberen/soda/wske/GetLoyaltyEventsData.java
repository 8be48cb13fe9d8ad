/*
 * Request parameters for loyalty events: a player ID, a page number that defaults to 0 and an
 * optional since timestamp string, all set only through the constructors.
 */
package com.solberen.soda.wske;

import com.solberen.soda.Utility;

import java.util.Date;

public class GetLoyaltyEventsData {
	private Integer page = 0;//this is the default value if no page is passed in
	private String since, playerId;

	public GetLoyaltyEventsData(String playerId, int page) {
		this.playerId = playerId;
		this.page = page;
	}
	
	public GetLoyaltyEventsData(String playerId, String since) {
		this.playerId = playerId;
		this.since = since;
	}
	
	public GetLoyaltyEventsData(String playerId, int page, String since) {
		this.playerId = playerId;
		this.page = page;
		this.since = since;
	}
	
	public GetLoyaltyEventsData(String playerId) {
		this.playerId = playerId;
	}
	
	public GetLoyaltyEventsData(String playerId, int page, Date since) {
		this.playerId = playerId;
		this.page = page;
		// A null date leaves since null; otherwise the date is stored in the string form produced
		// by Utility.toRFC2616Date.
		if (since != null) {
			this.since = Utility.toRFC2616Date(since);
		}
	}
	
	public String getTimeStamp() {
		return since;
	}
	
	public Integer getPage() {
		return page;
	}

	public String getPlayerId() {
		return playerId;
	}

    @Override
    public String toString() {
        return String.format("<Player Id: %s, Page: %s, Since: %s>", playerId, page, since);
    }

    @Override
    public int hashCode() {
        // Derived from toString, e.g. player p1 built with no other arguments hashes "<Player Id:
        // p1, Page: 0, Since: null>".
        return toString().hashCode();
    }
}
