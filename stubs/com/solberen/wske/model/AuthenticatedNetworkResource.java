/* Stand-in for a WSKE client model (the real WSKE client can't be had here); not the real thing. */
package com.solberen.wske.model;

public class AuthenticatedNetworkResource extends WskeModel {
	private String network;

	public String getNetwork() { return network; }
	public void setNetwork(String network) { this.network = network; }
}
