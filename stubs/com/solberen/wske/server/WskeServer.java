/*
 * Stand-in for the WSKE rewards server, which can't be had here: a small in-memory HTTP server on
 * 127.0.0.1 (any free port) for tests and demos, seeded from wske-seed.json beside this class.
 * It is not the real server; its URL paths and error codes are this stand-in's own.
 */
package com.solberen.wske.server;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solberen.wske.model.AuthTokenResource;
import com.solberen.wske.model.AuthenticatedNetworkResource;
import com.solberen.wske.model.LoyaltyEventResource;
import com.solberen.wske.model.LoyaltyInformationResource;
import com.solberen.wske.model.LoyaltyRedeemableResource;
import com.solberen.wske.model.LoyaltyRedemptionInput;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;
import com.solberen.wske.model.PlayerConfigResource;
import com.solberen.wske.model.RevenueEventResource;
import com.solberen.wske.model.SupportLinkResource;
import com.solberen.wske.model.Translation;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Paths under getBasePath() ({c} client id, {p} player id; players are made on first sight):
 * GET /clients/{c}/translations?locale=, POST /clients/{c}/accounts, and under /clients/{c}/players/{p}:
 * GET networks, POST|DELETE networks/{network}, PUT marketing, GET config, GET support, POST events/{name},
 * POST revenues, GET loyalty, GET loyalty/events?page=&since=, GET loyalty/redeemables?page=,
 * POST|GET loyalty/redemptions[?fulfillmentStatus=], GET|PUT loyalty/redemptions/{transactionId}.
 * Errors answer {"code": n, "message": "..."}.
 */
public final class WskeServer {
	public static final int GENERIC = 0, INVALID_AUTH_TOKEN = 1001, ACC_WITHOUT_ASSOC = 1006, NOT_ENOUGH_POINTS = 1007,
			UNKNOWN_PRODUCT = 1008, UNKNOWN_TRANSACTION = 1009, EXPIRED_CERTIFICATE = 1010, INVALID_EXTERNAL_AUTH_TOKEN = 1012;
	private static final String ROOT = "/wske";
	private static final int PAGE_SIZE = 20;
	private static final Gson GSON = new Gson();
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Object OK = Collections.emptyMap();

	/** The seed file's shape. */
	static final class Seed {
		int startingPoints, playPoints;
		String supportUrl;
		List<String> networks;
		List<LoyaltyRedeemableResource> redeemables;
		PlayerConfigResource config;
		Map<String, Map<String, String>> translations;
	}

	/** One client's player. */
	static final class Player {
		int points;
		PlayerConfigResource config;
		String email;
		final LinkedList<LoyaltyEventResource> events = new LinkedList<LoyaltyEventResource>(); // newest first
		final Map<String, String> tokens = new LinkedHashMap<String, String>(); // lower-case network -> token
		final Map<String, LoyaltyRedemptionReceipt> receipts = new LinkedHashMap<String, LoyaltyRedemptionReceipt>();
		final List<RevenueEventResource> revenues = new ArrayList<RevenueEventResource>();
		final List<String> registered = new ArrayList<String>(); // names of the events registered
	}

	/** Request bodies without a model class. */
	static final class Form {
		String playerId, playerCertificate, email, opt;
	}

	/** Ends a request with an HTTP status and a WSKE code. */
	static final class Fail extends Exception {
		final int status, code;

		Fail(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Seed seed;
	private final HttpServer http;
	private final ExecutorService pool;

	private WskeServer(Seed seed) throws IOException {
		this.seed = seed;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "wske-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext(ROOT, this::handle);
		http.start();
	}

	public static WskeServer start() {
		try {
			InputStream in = WskeServer.class.getResourceAsStream("wske-seed.json");
			if (in == null) {
				throw new IllegalStateException("com/solberen/wske/server/wske-seed.json is not on the class path");
			}
			return new WskeServer(GSON.fromJson(read(in), Seed.class));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** e.g. http://127.0.0.1:PORT/wske: what the Api classes take as base path. */
	public String getBasePath() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object out;
		try {
			String body = read(ex.getRequestBody());
			synchronized (players) {
				out = route(ex.getRequestMethod(), ex.getRequestURI(), body);
			}
		} catch (Fail f) {
			status = f.status;
			out = error(f.code, f.getMessage());
		} catch (JsonParseException | IllegalArgumentException e) {
			status = 400;
			out = error(GENERIC, "Bad request: " + e.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			out = error(GENERIC, e.toString());
		}
		byte[] bytes = GSON.toJson(out).getBytes(UTF8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private Object route(String m, URI uri, String body) throws Fail {
		String raw = uri.getRawPath().substring(ROOT.length());
		String[] s = raw.startsWith("/") ? raw.substring(1).split("/", -1) : new String[0];
		for (int i = 0; i < s.length; i++) {
			s[i] = decode(s[i].replace("+", "%2B"));
		}
		Map<String, String> q = query(uri.getRawQuery());
		Fail notFound = new Fail(404, GENERIC, "No such resource: " + m + " " + uri.getPath());
		if (s.length < 3 || !s[0].equals("clients") || s[1].isEmpty()) {
			throw notFound;
		}
		String c = s[1];
		if (s.length == 3 && s[2].equals("translations") && m.equals("GET")) {
			return translations(q.get("locale"));
		}
		if (s.length == 3 && s[2].equals("accounts") && m.equals("POST")) {
			return createAccount(c, parse(body, Form.class));
		}
		if (s.length < 5 || !s[2].equals("players") || s[3].isEmpty()) {
			throw notFound;
		}
		String[] r = Arrays.copyOfRange(s, 4, s.length);
		String last = r[r.length - 1], key = String.join("/", r);
		if (r.length == 2 && (r[0].equals("networks") || r[0].equals("events"))) {
			key = r[0] + "/*";
		} else if (r.length == 3 && r[0].equals("loyalty") && r[1].equals("redemptions")) {
			key = "loyalty/redemptions/*";
		}
		Player p = player(c, s[3]);
		switch (m + " " + key) {
		case "GET networks": return networks(p);
		case "POST networks/*": return sendToken(p, network(last), parse(body, AuthTokenResource.class));
		case "DELETE networks/*": return removeToken(p, network(last), parse(body, AuthTokenResource.class));
		case "PUT marketing": return marketing(p, parse(body, Form.class));
		case "GET config": return p.config;
		case "GET support": return support();
		case "POST events/*": return event(p, c, last);
		case "POST revenues": return revenue(p, c, parse(body, RevenueEventResource.class));
		case "GET loyalty": return info(p);
		case "GET loyalty/events": return events(p, q.get("page"), q.get("since"));
		case "GET loyalty/redeemables": return redeemables(p, q.get("page"));
		case "POST loyalty/redemptions": return redeem(p, c, parse(body, LoyaltyRedemptionInput.class));
		case "GET loyalty/redemptions": return receipts(p, q.get("fulfillmentStatus"));
		case "GET loyalty/redemptions/*": return Collections.singletonList(receipt(p, last));
		case "PUT loyalty/redemptions/*": return patch(receipt(p, last), parse(body, LoyaltyRedemptionReceipt.class));
		default: throw notFound;
		}
	}

	private Player player(String c, String id) {
		String key = c + '\n' + id;
		Player p = players.get(key);
		if (p == null) {
			p = new Player();
			p.points = seed.startingPoints;
			p.config = GSON.fromJson(GSON.toJsonTree(seed.config), PlayerConfigResource.class);
			players.put(key, p);
		}
		return p;
	}

	private Object createAccount(String c, Form f) throws Fail {
		if (blank(f.playerCertificate)) {
			throw new Fail(400, EXPIRED_CERTIFICATE, "The player certificate is missing or expired");
		}
		String id = blank(f.playerId) ? UUID.randomUUID().toString() : f.playerId;
		player(c, id);
		return Collections.singletonMap("playerId", id);
	}

	/** "fr_FR" falls back to "fr", an unknown language to "en". */
	private Object translations(String locale) {
		String l = locale == null ? "" : locale.replace('-', '_').toLowerCase(Locale.ROOT);
		Map<String, String> t = seed.translations.get(l);
		if (t == null && l.indexOf('_') > 0) {
			t = seed.translations.get(l.substring(0, l.indexOf('_')));
		}
		if (t == null) {
			t = seed.translations.get("en");
		}
		List<Translation> out = new ArrayList<Translation>();
		for (Map.Entry<String, String> e : t.entrySet()) {
			Translation x = new Translation();
			x.setPhrase(e.getKey());
			x.setTrans(e.getValue());
			out.add(x);
		}
		return out;
	}

	private String network(String name) throws Fail {
		String n = name.toLowerCase(Locale.ROOT);
		if (!seed.networks.contains(n)) {
			throw new Fail(404, GENERIC, "Unknown network: " + name);
		}
		return n;
	}

	private static Object networks(Player p) {
		List<AuthenticatedNetworkResource> out = new ArrayList<AuthenticatedNetworkResource>();
		for (String n : p.tokens.keySet()) {
			AuthenticatedNetworkResource r = new AuthenticatedNetworkResource();
			r.setNetwork(n.toUpperCase(Locale.ROOT));
			out.add(r);
		}
		return out;
	}

	private static Object sendToken(Player p, String network, AuthTokenResource t) throws Fail {
		if (blank(t.getAuthToken())) {
			throw new Fail(409, INVALID_AUTH_TOKEN, "The authentication token is missing or invalid");
		}
		p.tokens.put(network, t.getAuthToken());
		return OK;
	}

	private static Object removeToken(Player p, String network, AuthTokenResource t) throws Fail {
		String stored = p.tokens.get(network);
		if (stored == null || !stored.equals(t.getAuthToken())) {
			throw new Fail(400, INVALID_EXTERNAL_AUTH_TOKEN, "The token is not the one linked for " + network);
		}
		p.tokens.remove(network);
		return OK;
	}

	private static Object marketing(Player p, Form f) throws Fail {
		if (!"in".equals(f.opt) && !"out".equals(f.opt)) {
			throw new Fail(400, GENERIC, "opt must be \"in\" or \"out\"");
		}
		p.email = f.email;
		p.config.setMarketingOpt(f.opt);
		return OK;
	}

	private Object support() {
		SupportLinkResource r = new SupportLinkResource();
		r.setUrl(seed.supportUrl);
		return r;
	}

	/** "play" earns the play points, "loyaltyFteViewed" turns the first-time experience off; all are recorded. */
	private Object event(Player p, String c, String name) {
		p.registered.add(name);
		if (name.equals("play")) {
			p.points += seed.playPoints;
			addEvent(p, c, "Played", seed.playPoints);
		} else if (name.equals("loyaltyFteViewed")) {
			p.config.setRewardsFTE(false);
		}
		return OK;
	}

	private static Object revenue(Player p, String c, RevenueEventResource r) throws Fail {
		if (blank(r.getProductId())) {
			throw new Fail(400, GENERIC, "productId is required");
		}
		p.revenues.add(r);
		addEvent(p, c, "Purchase " + r.getProductId(), 0);
		return OK;
	}

	private static Object info(Player p) {
		LoyaltyInformationResource r = new LoyaltyInformationResource();
		r.setPoints(p.points);
		return r;
	}

	private static Object events(Player p, String page, String since) throws Fail {
		long n = page == null ? 1 : Math.max(1, Long.parseLong(page));
		Date after = since == null ? null : date(since);
		List<LoyaltyEventResource> hits = new ArrayList<LoyaltyEventResource>();
		for (LoyaltyEventResource e : p.events) {
			if (after == null || !date(e.getCreated()).before(after)) {
				hits.add(e);
			}
		}
		int from = (int) Math.min((n - 1) * PAGE_SIZE, hits.size());
		return new ArrayList<LoyaltyEventResource>(hits.subList(from, Math.min(from + PAGE_SIZE, hits.size())));
	}

	private Object redeemables(Player p, String page) {
		long n = page == null ? 1 : Math.max(1, Long.parseLong(page));
		List<LoyaltyRedeemableResource> out = new ArrayList<LoyaltyRedeemableResource>();
		for (LoyaltyRedeemableResource r : seed.redeemables) {
			LoyaltyRedeemableResource x = GSON.fromJson(GSON.toJsonTree(r), LoyaltyRedeemableResource.class);
			x.setCanRedeem(p.points >= x.getPrice());
			out.add(x);
		}
		int from = (int) Math.min((n - 1) * PAGE_SIZE, out.size());
		return new ArrayList<LoyaltyRedeemableResource>(out.subList(from, Math.min(from + PAGE_SIZE, out.size())));
	}

	private Object redeem(Player p, String c, LoyaltyRedemptionInput in) throws Fail {
		if (p.tokens.isEmpty()) {
			throw new Fail(400, ACC_WITHOUT_ASSOC, "The account has no linked network");
		}
		LoyaltyRedeemableResource item = null;
		for (LoyaltyRedeemableResource r : seed.redeemables) {
			if (r.getProductId().equals(in.getProductId())) {
				item = r;
			}
		}
		if (item == null) {
			throw new Fail(400, UNKNOWN_PRODUCT, "Unknown productId: " + in.getProductId());
		}
		if (p.points < item.getPrice()) {
			throw new Fail(400, NOT_ENOUGH_POINTS, "Not enough points: " + p.points + " of " + item.getPrice());
		}
		p.points -= item.getPrice();
		addEvent(p, c, "Redeemed " + item.getDescription(), -item.getPrice());
		LoyaltyRedemptionReceipt r = new LoyaltyRedemptionReceipt();
		r.setTransactionId(UUID.randomUUID().toString());
		r.setProductId(item.getProductId());
		r.setDeveloperPayload(in.getDeveloperPayload());
		r.setFulfillmentStatus("unfulfilled");
		p.receipts.put(r.getTransactionId(), r);
		return Collections.singletonList(r);
	}

	private static Object receipts(Player p, String status) {
		List<LoyaltyRedemptionReceipt> out = new ArrayList<LoyaltyRedemptionReceipt>();
		for (LoyaltyRedemptionReceipt r : p.receipts.values()) {
			if (status == null || status.equals(r.getFulfillmentStatus())) {
				out.add(r);
			}
		}
		return out;
	}

	private static LoyaltyRedemptionReceipt receipt(Player p, String id) throws Fail {
		LoyaltyRedemptionReceipt r = p.receipts.get(id);
		if (r == null) {
			throw new Fail(404, UNKNOWN_TRANSACTION, "Unknown transaction: " + id);
		}
		return r;
	}

	private static Object patch(LoyaltyRedemptionReceipt r, LoyaltyRedemptionReceipt change) throws Fail {
		if (blank(change.getFulfillmentStatus())) {
			throw new Fail(400, GENERIC, "fulfillmentStatus is required");
		}
		r.setFulfillmentStatus(change.getFulfillmentStatus());
		return Collections.singletonList(r);
	}

	/** Stamped to the whole second; a since of that same second still finds the event. */
	private static void addEvent(Player p, String c, String message, int points) {
		LoyaltyEventResource e = new LoyaltyEventResource();
		e.setCreated(format().format(new Date()));
		e.setMessage(message);
		e.setGame(c);
		e.setPoints(points);
		p.events.addFirst(e);
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	/** Reads "EEE, dd MMM yyyy HH:mm:ss" UTC, with or without a trailing " GMT". */
	private static Date date(String text) throws Fail {
		Date d = format().parse(text, new ParsePosition(0));
		if (d == null) {
			throw new Fail(400, GENERIC, "Bad date: " + text);
		}
		return d;
	}

	private static Map<String, Object> error(int code, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("message", message);
		return m;
	}

	private static <T> T parse(String body, Class<T> type) {
		T t = body.trim().isEmpty() ? null : GSON.fromJson(body, type);
		return t != null ? t : GSON.fromJson("{}", type);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
				}
			}
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String read(InputStream in) throws IOException {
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
