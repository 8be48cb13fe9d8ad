// Stand-in for the Google/Facebook OAuth flow, which can't be had here: it shows the stand-in
// sign-in server's authorization page, then swaps the code for tokens at that server's token address.
package com.solberen.oauth;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicBoolean;

public class OAuth {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final OAuthConfig config;

    private static class TokenJson {
        String access_token;
        String refresh_token;
        Long expires_in;
    }

    public OAuth(OAuthConfig config) {
        this.config = config;
    }

    public OAuthConfig getConfig() {
        return config;
    }

    /** Asks cb for the code, then hands cb.execute the token-exchange Task. userId is not used. */
    public void authorize(String userId, final OAuthCallback cb) {
        String url;
        try {
            url = config.getAuthorizationUrl(Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36));
        } catch (IllegalStateException e) {
            cb.onError(e);
            return;
        }
        final AtomicBoolean handed = new AtomicBoolean();
        cb.getAuthCode(url, config.getRedirect(), config.getValueKey(), new AuthorizationCodeCallback() {
            public void setAuthorizationCode(String code) {
                if (handed.compareAndSet(false, true)) {
                    cb.execute(newTokenTask(code, cb));
                }
            }
        });
    }

    /** doInBackground runs exchangeCode(code); onPostExecute calls cb.onSuccess or cb.onError. */
    public Task newTokenTask(final String code, final OAuthCallback cb) {
        return new Task() {
            private Credential credential;
            private Exception error;

            public void doInBackground() {
                try {
                    credential = exchangeCode(code);
                } catch (Exception e) {
                    error = e;
                }
            }

            public void onPostExecute() {
                if (error != null) {
                    cb.onError(error);
                } else {
                    cb.onSuccess(credential);
                }
            }
        };
    }

    /** POSTs the code to the token address (blocking); IOException on HTTP error or a bad answer. */
    public Credential exchangeCode(String code) throws IOException {
        String tokenAddress = config.getTokenAddress();
        String form = "grant_type=authorization_code&code=" + OAuthConfig.enc(code)
                + "&client_id=" + OAuthConfig.enc(config.getKey())
                + "&client_secret=" + OAuthConfig.enc(config.getSecret())
                + "&redirect_uri=" + OAuthConfig.enc(config.getRedirect());
        HttpURLConnection c = (HttpURLConnection) new URL(tokenAddress).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            int status = c.getResponseCode();
            String body = OAuthConfig.read(status >= 400 ? c.getErrorStream() : c.getInputStream());
            if (status >= 400) {
                throw new IOException("Token request failed: HTTP " + status + " " + body);
            }
            TokenJson token;
            try {
                token = new Gson().fromJson(body, TokenJson.class);
            } catch (RuntimeException e) {
                throw new IOException("Bad token response: " + body, e);
            }
            if (token == null || token.access_token == null) {
                throw new IOException("No access_token in token response: " + body);
            }
            // The Builder's settings are needed for a refresh token (the bare constructor refuses one).
            Credential credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
                    .setTransport(new NetHttpTransport())
                    .setJsonFactory(GsonFactory.getDefaultInstance())
                    .setClientAuthentication(new ClientParametersAuthentication(config.getKey(), config.getSecret()))
                    .setTokenServerEncodedUrl(tokenAddress)
                    .build();
            credential.setAccessToken(token.access_token);
            credential.setRefreshToken(token.refresh_token);
            credential.setExpiresInSeconds(token.expires_in);
            return credential;
        } finally {
            c.disconnect();
        }
    }
}
