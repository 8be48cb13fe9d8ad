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

	/**
	 * Takes the server's boxed value; null counts as 0.
	 */
	public void setPoints(Integer points) {
		this.points = (points != null) ? points : 0;
	}
}
