/*
 * Stand-in for the WSKE client, which can't be had here: the HTTP + JSON plumbing shared by the small
 * replacement Api classes of this package (they call the stand-in server). Not the real client.
 */
package com.solberen.wske.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.solberen.wske.client.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

abstract class ApiClient {
	static final Gson GSON = new Gson();
	static final Type MAP = new TypeToken<Map<String, String>>() { }.getType();
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private String basePath = "http://127.0.0.1/wske";

	public String getBasePath() { return basePath; }

	public void setBasePath(String basePath) { this.basePath = basePath; }

	/** URL-encodes one path or query value; a missing one fails the call before any request. */
	static String enc(String name, String value) throws ApiException {
		if (value == null) {
			throw new ApiException(400, "Missing the required parameter '" + name + "'", null);
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String client(String clientId) throws ApiException {
		return "/clients/" + enc("clientId", clientId);
	}

	static String player(String clientId, String playerId) throws ApiException {
		return client(clientId) + "/players/" + enc("playerId", playerId);
	}

	/** Sends body (if any) as JSON and reads the answer as type (null: the answer is not read). */
	<T> T call(String method, String path, Object body, Type type) throws ApiException {
		String text = send(method, path, body);
		if (type == null || text.isEmpty()) {
			return null;
		}
		try {
			return GSON.fromJson(text, type);
		} catch (JsonParseException e) {
			throw wrap(new ApiException(0, "Unreadable answer: " + e.getMessage(), text), e);
		}
	}

	<T> List<T> list(String method, String path, Object body, Class<T> item) throws ApiException {
		return call(method, path, body, TypeToken.getParameterized(List.class, item).getType());
	}

	private String send(String method, String path, Object body) throws ApiException {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(basePath + path).openConnection();
			con.setRequestMethod(method);
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			con.setRequestProperty("Accept", "application/json");
			if (body != null) {
				byte[] out = GSON.toJson(body).getBytes(UTF8);
				con.setDoOutput(true);
				con.setFixedLengthStreamingMode(out.length);
				con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream os = con.getOutputStream();
				try {
					os.write(out);
				} finally {
					os.close();
				}
			}
			int status = con.getResponseCode();
			String text = read(status >= 400 ? con.getErrorStream() : con.getInputStream());
			if (status >= 400) {
				throw new ApiException(status, "HTTP " + status + ": " + message(text, con.getResponseMessage()), text);
			}
			return text;
		} catch (IOException e) {
			throw wrap(new ApiException(0, e.toString(), null), e);
		}
	}

	/** The "message" of a JSON error body, else the HTTP reason. */
	private static String message(String text, String reason) {
		try {
			JsonObject o = GSON.fromJson(text, JsonObject.class);
			if (o != null && o.has("message")) {
				return o.get("message").getAsString();
			}
		} catch (RuntimeException ignored) {
			// not a JSON error body
		}
		return reason;
	}

	private static ApiException wrap(ApiException e, Throwable cause) {
		e.initCause(cause);
		return e;
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				b.write(buf, 0, n);
			}
			return new String(b.toByteArray(), UTF8);
		} finally {
			in.close();
		}
	}
}
