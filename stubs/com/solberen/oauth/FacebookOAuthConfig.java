// Stand-in for the Facebook sign-in settings, which can't be had here: the "facebook" provider of
// the stand-in sign-in server (see OAuthConfig, SignInServer).
package com.solberen.oauth;

public class FacebookOAuthConfig extends OAuthConfig {
    public FacebookOAuthConfig(String key, String secret, String redirect, String[] scopes) {
        super("facebook", key, secret, redirect, scopes);
    }
}
