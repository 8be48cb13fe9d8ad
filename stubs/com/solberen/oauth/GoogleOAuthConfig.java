// Stand-in for the Google sign-in settings, which can't be had here: the "google" provider of the
// stand-in sign-in server (see OAuthConfig, SignInServer).
package com.solberen.oauth;

public class GoogleOAuthConfig extends OAuthConfig {
    public GoogleOAuthConfig(String key, String secret, String redirect, String[] scopes) {
        super("google", key, secret, redirect, scopes);
    }
}
