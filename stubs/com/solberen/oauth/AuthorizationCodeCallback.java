// Part of the stand-in for the sign-in services, which can't be had here: receives the
// authorization code that the sign-in page redirected to (see OAuth.authorize).
package com.solberen.oauth;

public interface AuthorizationCodeCallback {
    void setAuthorizationCode(String code);
}
