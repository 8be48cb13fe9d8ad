/*
 * Stand-in for the WSKE client's models: the real WSKE client can't be had here, so these small beans
 * replace it. Not the real thing. This base gives each model a JSON toString and value equality.
 */
package com.solberen.wske.model;

import com.google.gson.Gson;

abstract class WskeModel {
	private static final Gson GSON = new Gson();

	@Override
	public String toString() { return getClass().getSimpleName() + GSON.toJson(this); }

	@Override
	public boolean equals(Object o) { return o != null && o.getClass() == getClass() && o.toString().equals(toString()); }

	@Override
	public int hashCode() { return toString().hashCode(); }
}
