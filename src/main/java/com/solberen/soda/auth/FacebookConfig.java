/*
 * Holds the Facebook key, secret and permission list exactly as given; nothing is checked or
 * copied, and nothing in this class changes them after construction.
 */
package com.solberen.soda.auth;

import java.util.List;

/**
 * OAuth settings for Facebook sign-in, as the feature config delivers them.
 */
public class FacebookConfig {
	private String key;
	private String secret;
	private List<String> permissions;

	public FacebookConfig(String key, String secret, List<String> permissions) {
		this.key = key;
		this.secret = secret;
		this.permissions = permissions;
	}

	public String getKey() {
		return key;
	}

	public String getSecret() {
		return secret;
	}

	public List<String> getPermissions() {
		return permissions;
	}
}
