/*
 * The two networks a player can link; SodaActivity passes name() to the connect fragments.
 */
package com.solberen.soda.auth;

/**
 * The sign-in networks; each name is the server's network name upper-cased.
 */
public enum AuthSource {
	FACEBOOK,
	GOOGLEPLUS
}
