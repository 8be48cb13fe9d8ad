/*
 * Holds the client's version name and version code as string constants.
 */
package com.solberen.soda;

class SettingsClient {
	
	public static final String VERSION_NAME = "v1.2.1";
	public static final String VERSION_CODE = "478";
}
