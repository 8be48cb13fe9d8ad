/* Stand-in for a WSKE client model (the real WSKE client can't be had here); not the real thing. */
package com.solberen.wske.model;

public class AuthTokenResource extends WskeModel {
	private String authToken;

	public String getAuthToken() { return authToken; }
	public void setAuthToken(String authToken) { this.authToken = authToken; }
}
