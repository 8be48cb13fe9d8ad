/*
 * Mutable bean for one row of points history: when it happened, what the activity was and how many
 * points it carried. A new instance starts with a null date, a null activity and zero points until
 * the setters run.
 */
package com.solberen.soda.models;

import java.util.Date;

/**
 * One row of the points history; date is null when the server's time could not be parsed.
 */
public class YourPointsItem {
	private Date date;
	private String activity;
	private int points;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	/**
	 * Signed: credits are positive, debits negative.
	 */
	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}
}
