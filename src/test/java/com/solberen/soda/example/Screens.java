/*
 * Helpers shared by the screen tests: running the main looper, finding views and colors by KR
 * keys, calling the server directly through WSKE, and starting a local HTTP server with a fixed
 * answer. The WSKE helpers use SolberenSession.getSettings(), so they reach whatever base path the
 * last session start set, for the game's one fixed player. waitFor and waitForText poll their
 * conditions through ExampleGame.waitFor.
 */
package com.solberen.soda.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solberen.soda.KR;
import com.solberen.soda.SolberenException;
import com.solberen.soda.SolberenSession;
import com.solberen.soda.auth.AuthSource;
import com.solberen.soda.wske.WSKE;
import com.solberen.wske.model.LoyaltyRedemptionInput;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Small shared steps for the screen tests; the game itself comes from ExampleGame. */
public final class Screens {
	private Screens() {
	}

	/**
	 * Runs every task queued on the main looper, so posted clicks and fragment transactions take
	 * effect.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the looper's clock run, e.g. to the end of an animation. */
	static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * KR.get turns a key such as id/solberen_soda_tvPoints into its int id; the generic return is
	 * unchecked, so a wrong view type fails where the caller uses it.
	 */
	static <T extends View> T find(View root, String idKey) {
		return root.findViewById(KR.get(idKey));
	}

	static <T extends View> T find(Activity activity, String idKey) {
		return activity.findViewById(KR.get(idKey));
	}

	static <T extends View> T find(Dialog dialog, String idKey) {
		return dialog.findViewById(KR.get(idKey));
	}

	static String text(View view) {
		// Casts, so a view that is not a TextView throws ClassCastException.
		return ((TextView) view).getText().toString();
	}

	static int color(Activity activity, String key) {
		// Returns the packed color int, the same form getCurrentTextColor gives.
		return activity.getResources().getColor(KR.get(key));
	}

	/** The player's points as the server has them now. */
	static int points(Activity activity) throws SolberenException {
		return WSKE.getLoyaltyInformation(activity, SolberenSession.getSettings(), 0L, true, null,
				GameActivity.PLAYER_ID).getPoints();
	}

	/** Links Facebook, so the server accepts redemptions. */
	static void link(Activity activity) throws SolberenException {
		assertTrue(WSKE.sendToken(activity, SolberenSession.getSettings(), true, null, GameActivity.PLAYER_ID,
				AuthSource.FACEBOOK, "facebook-token"));
	}

	/** Redeems through the SDK's WSKE call, as a game may. */
	static List<LoyaltyRedemptionReceipt> redeem(Activity activity, String productId) throws SolberenException {
		LoyaltyRedemptionInput input = new LoyaltyRedemptionInput();
		// nanoTime gives each call its own nonce, so two redemptions in a row carry different
		// values.
		input.setNonce(String.valueOf(System.nanoTime()));
		input.setProductId(productId);
		// An empty developer payload, unlike the one the game attaches.
		input.setDeveloperPayload("");
		return WSKE.createLoyaltyRedemption(activity, SolberenSession.getSettings(), true, null,
				GameActivity.PLAYER_ID, input);
	}

	/**
	 * A WSKE base path on this machine whose server answers every request with status and body, once
	 * release (when given) is counted down.
	 */
	public static String serverAnswering(final int status, final String body, final CountDownLatch release) throws IOException {
		// Port 0 lets the system choose a free port, read back later through getAddress; a backlog
		// of 0 uses the default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				if (release != null) {
					// Holds the handler thread for up to 30 seconds until the test counts release
					// down; after the timeout it answers anyway.
					release.await(30, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				// An interrupt keeps the interrupted flag set and still sends the answer.
				Thread.currentThread().interrupt();
			}
			byte[] bytes = body.getBytes("UTF-8");
			// Sends the exact byte length, so "[]" goes out as a 2-byte body.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// Returned as a base path ending in /wske, in the form Settings takes.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/wske";
	}

	static void waitFor(String what, Callable<Boolean> condition) {
		ExampleGame.waitFor(what, condition);
	}

	static void waitForText(final String what, final Callable<View> view, final String expected) {
		// view.call() runs on every poll, so the view is looked up afresh each time and a null
		// view just keeps the wait going; the label reads, for example, "the points header = 550".
		waitFor(what + " = " + expected, () -> view.call() != null && expected.equals(text(view.call())));
	}
}
