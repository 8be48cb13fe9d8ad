/* Stand-in for a WSKE client model (the real WSKE client can't be had here); not the real thing. */
package com.solberen.wske.model;

public class SupportLinkResource extends WskeModel {
	private String url;

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
