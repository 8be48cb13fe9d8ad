// Stand-in for the Google/Facebook sign-in servers, which can't be had here: a tiny local server
// (127.0.0.1, free port) that signs everyone in at once. GET /{provider}/authorize redirects to
// redirect_uri?code=..&state=..; POST /{provider}/token swaps such a code (once) for random tokens.
package com.solberen.oauth;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer {
    private final SecureRandom random = new SecureRandom();
    /** Issued code -> {provider, client_id, redirect_uri}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
    private final HttpServer server;

    private SignInServer() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    public static SignInServer start() {
        return new SignInServer();
    }

    /** What OAuthConfig.setServer takes, e.g. http://127.0.0.1:PORT */
    public String getBaseAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String random() {
        return new BigInteger(128, random).toString(36);
    }

    private void serve(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        String method = ex.getRequestMethod();
        if (path.length != 3) {
            answer(ex, 404, "not_found");
        } else if (path[2].equals("authorize") && method.equals("GET")) {
            Map<String, String> q = OAuthConfig.parseForm(ex.getRequestURI().getRawQuery());
            String redirect = q.get("redirect_uri");
            if (q.get("client_id") == null || redirect == null) {
                answer(ex, 400, "invalid_request");
                return;
            }
            // This stub ignores the scope and response_type parameters, while the real Google and
            // Facebook authorization endpoints check them before issuing a code.
            String code = random();
            codes.put(code, new String[] {path[1], q.get("client_id"), redirect});
            String state = q.get("state");
            ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code="
                    + OAuthConfig.enc(code) + (state == null ? "" : "&state=" + OAuthConfig.enc(state)));
            ex.sendResponseHeaders(302, -1);
        } else if (path[2].equals("token") && method.equals("POST")) {
            Map<String, String> f = OAuthConfig.parseForm(OAuthConfig.read(ex.getRequestBody()));
            String[] issued = f.get("code") == null ? null : codes.remove(f.get("code"));
            // Unlike the Google and Facebook token endpoints, which also check the client secret,
            // this stub ignores client_secret: only the provider, client_id and redirect_uri
            // stored with the code have to match.
            if (!"authorization_code".equals(f.get("grant_type")) || issued == null || !Arrays.equals(issued,
                    new String[] {path[1], f.get("client_id"), f.get("redirect_uri")})) {
                answer(ex, 400, "invalid_grant");
                return;
            }
            Map<String, Object> token = new LinkedHashMap<String, Object>();
            token.put("access_token", random());
            token.put("refresh_token", random());
            token.put("token_type", "Bearer");
            token.put("expires_in", 3600);
            send(ex, 200, new Gson().toJson(token));
        } else {
            answer(ex, 404, "not_found");
        }
    }

    private static void answer(HttpExchange ex, int status, String error) throws IOException {
        send(ex, status, "{\"error\":\"" + error + "\"}");
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
