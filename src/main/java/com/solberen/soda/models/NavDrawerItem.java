/*
 * Value holder for one navigation drawer entry: both fields are set once in the constructor, and
 * there are no setters to change them.
 */
package com.solberen.soda.models;

/**
 * One navigation drawer entry: its title and the drawable resource ID of its icon.
 */
public class NavDrawerItem {
	private String title;
	private int iconId;

	public NavDrawerItem(String title, int iconId) {
		this.title = title;
		this.iconId = iconId;
	}

	public String getTitle() {
		return title;
	}

	public int getIconId() {
		return iconId;
	}
}
