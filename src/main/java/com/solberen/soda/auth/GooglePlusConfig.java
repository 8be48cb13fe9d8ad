/*
 * Holds the Google sign-in key, secret, scope list and callback and cancel URLs, with unset values
 * filled from the DEFAULT_ constants. Permissions are stored as a list and can be given as one
 * comma- or space-separated string, as several strings or as a list. getPermissionString joins
 * them back with single spaces.
 */
package com.solberen.soda.auth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class GooglePlusConfig {
	public static final String DEFAULT_PERMISSIONS = "https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email";
	public static final String DEFAULT_CALLBACK = "https://www.game-studio.example/oauth2callback";
	public static final String DEFAULT_CANCEL = "https://www.game-studio.example/auth-cancel-google";

	private String key;
	private String secret;
	private List<String> permissions;
	private String callback;
	private String cancel;
	
	public GooglePlusConfig(String key, String secret) {
		setKey(key);
		setSecret(secret);
		// Init defaults
		setPermissions(DEFAULT_PERMISSIONS);
		setCallback(DEFAULT_CALLBACK);
		setCancel(DEFAULT_CANCEL);
	}

	public GooglePlusConfig(String key, String secret, String... permissions) {
		setKey(key);
		setSecret(secret);
		setPermissions(permissions);
		setCallback(DEFAULT_CALLBACK);
		setCancel(DEFAULT_CANCEL);
	}
	
	public GooglePlusConfig(String key, String secret, List<String> permissions) {
		setKey(key);
		setSecret(secret);
		setPermissions(permissions);
		setCallback(DEFAULT_CALLBACK);
		setCancel(DEFAULT_CANCEL);
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getSecret() {
		return secret;
	}
	
	public void setSecret(String secret) {
		this.secret = secret;
	}
	
	public List<String> getPermissions() {
		return permissions;
	}
	
	public String getPermissionString() {
		StringBuilder sb = new StringBuilder();
		// Expects a non-null list. An empty list yields an empty string, and trim removes only the
		// trailing space, e.g. [a, b] gives "a b".
		for (String permission: permissions) {
			sb.append(permission).append(" ");
		}
		
		return sb.toString().trim();
	}
	
	public void setPermissions(List<String> permissions) {
		// Keeps the caller's list itself, so later changes to it show through getPermissions.
		this.permissions = permissions;
	}
	
	public void setPermissions(String... permissions) {
		// Zero arguments store an immutable empty list.
		if (permissions.length == 0) {
			this.permissions =  Collections.emptyList();
		}
		else if (permissions.length == 1) {
			// A single string is split on each comma or whitespace character and copied into an
			// ArrayList, because the list from Arrays.asList cannot have elements removed. For
			// example, "a, b" splits to [a, "", b], and the loop drops the empty piece.
			List<String> list = new ArrayList<String>(Arrays.asList(permissions[0].split("[,\\s]")));
			// Remove any null or empty items
	        ListIterator<String> li = list.listIterator();
	        while(li.hasNext() ) {
	            String s = li.next();

	            if (s == null || s.trim().isEmpty()) {
	                li.remove();
	            }
	        }
	        
	        this.permissions = list;
		}
		else {
			// Two or more strings are copied as given, without splitting or filtering.
			this.permissions = new ArrayList<String>(Arrays.asList(permissions));
		}
	}
	
	public String getCallback() {
		return callback;
	}
	
	public void setCallback(String callback) {
		this.callback = callback;
	}
	
	public String getCancel() {
		return cancel;
	}
	
	public void setCancel(String cancel) {
		this.cancel = cancel;
	}
}
