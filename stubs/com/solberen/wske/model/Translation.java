/* Stand-in for a WSKE client model (the real WSKE client can't be had here); not the real thing. */
package com.solberen.wske.model;

public class Translation extends WskeModel {
	private String phrase;
	private String trans;

	public String getPhrase() { return phrase; }
	public void setPhrase(String phrase) { this.phrase = phrase; }
	public String getTrans() { return trans; }
	public void setTrans(String trans) { this.trans = trans; }
}
