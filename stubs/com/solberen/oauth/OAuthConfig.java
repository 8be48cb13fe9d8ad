// Stand-in for the Google/Facebook sign-in settings, which can't be had here: one provider's client
// settings plus the address of the stand-in sign-in server (see SignInServer) that a run points at.
package com.solberen.oauth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class OAuthConfig {
    private static volatile String server;

    private final String provider;
    private final String key;
    private final String secret;
    private final String redirect;
    private final String[] scopes;

    public OAuthConfig(String provider, String key, String secret, String redirect, String[] scopes) {
        this.provider = provider;
        this.key = key;
        this.secret = secret;
        this.redirect = redirect;
        this.scopes = scopes == null ? new String[0] : scopes.clone();
    }

    /** Base address of the sign-in server, e.g. SignInServer.getBaseAddress(); null clears it. */
    public static void setServer(String baseAddress) {
        while (baseAddress != null && baseAddress.endsWith("/")) {
            baseAddress = baseAddress.substring(0, baseAddress.length() - 1);
        }
        server = baseAddress;
    }

    public static String getServer() {
        return server;
    }

    public String getProvider() { return provider; }
    public String getKey() { return key; }
    public String getSecret() { return secret; }
    public String getRedirect() { return redirect; }
    public String[] getScopes() { return scopes.clone(); }
    /** Query parameter of the redirect that carries the authorization code. */
    public String getValueKey() { return "code"; }

    /** @throws IllegalStateException when no server is set */
    public String getAuthorizationAddress() { return address("authorize"); }

    /** @throws IllegalStateException when no server is set */
    public String getTokenAddress() { return address("token"); }

    private String address(String endpoint) {
        String base = server;
        if (base == null) {
            throw new IllegalStateException("No sign-in server set (OAuthConfig.setServer)");
        }
        return base + "/" + provider + "/" + endpoint;
    }

    /** @throws IllegalStateException when no server is set */
    public String getAuthorizationUrl(String state) {
        StringBuilder scope = new StringBuilder();
        for (String s : scopes) {
            scope.append(scope.length() == 0 ? "" : " ").append(s);
        }
        return getAuthorizationAddress() + "?client_id=" + enc(key) + "&redirect_uri=" + enc(redirect)
                + "&scope=" + enc(scope.toString()) + "&response_type=code&state=" + enc(state);
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes a query string or form body. */
    static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<String, String>();
        if (form == null) {
            return map;
        }
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
