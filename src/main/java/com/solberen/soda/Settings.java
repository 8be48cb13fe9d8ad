/*
 * Carries the three values the game hands to the SDK, unchecked and never changed; SolberenSession
 * keeps the instance and passes it on to its WSKE calls.
 */
package com.solberen.soda;

/**
 * What the game tells the SDK about itself: its client id, the environment ("production" or
 * another) and the base address of the WSKE server.
 */
public class Settings {
	private final String clientId;
	private final String env;
	private final String basePath;

	public Settings(String clientId, String env, String basePath) {
		this.clientId = clientId;
		this.env = env;
		this.basePath = basePath;
	}

	public String getClientId() {
		return clientId;
	}

	public String getEnv() {
		return env;
	}

	public String getBasePath() {
		return basePath;
	}
}
