/*
 * Robolectric tests that start the example game before each test and drive the static WSKE calls
 * with the session's settings, reading each answer through a RecordingCallback. One test walks a
 * player through account creation, a revenue event that shows up among the loyalty events, a sent
 * token and a redemption receipt going from unfulfilled to fulfilled. Another checks the WSKE code
 * that each kind of bad input, or an unreachable server, gives. The last covers paging and the
 * waiting form of getFeatureConfig, both from a worker thread and from the UI thread.
 */
package com.solberen.soda.wske;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solberen.soda.Settings;
import com.solberen.soda.SolberenSession;
import com.solberen.soda.auth.AuthSource;
import com.solberen.soda.example.ExampleGame;
import com.solberen.soda.example.GameActivity;
import com.solberen.soda.example.Screens;
import com.solberen.wske.model.LoyaltyEventResource;
import com.solberen.wske.model.LoyaltyRedeemableResource;
import com.solberen.wske.model.LoyaltyRedemptionInput;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;
import com.solberen.wske.model.PlayerConfigResource;
import com.solberen.wske.model.RevenueEventResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

/** The WSKE calls a game makes itself, and the error codes the SDK rests on. */
@RunWith(RobolectricTestRunner.class)
public class WskeTest {
	private static final String PLAYER = GameActivity.PLAYER_ID;
	private GameActivity game;
	private Settings settings;

	/**
	 * Each test gets a freshly started game, so no account, token or receipt carries over from
	 * another test.
	 */
	@Before
	public void start() throws Exception {
		game = ExampleGame.startGame();
		settings = SolberenSession.getSettings();
	}

	@Test
	public void gameCallsAccountsRevenueAndReceipts() {
		RecordingCallback<String> account = new RecordingCallback<String>();
		WSKE.createAccount(game, settings, false, account, "player-2", "certificate");
		// createAccount answers with the player id it was given.
		assertEquals("player-2", account.result());

		RevenueEventResource purchase = new RevenueEventResource();
		purchase.setProductId("gems.usd.199");
		purchase.setAmount(1.99);
		purchase.setCurrency("USD");
		RecordingCallback<Boolean> revenue = new RecordingCallback<Boolean>();
		WSKE.createRevenueEvent(game, settings, false, revenue, PLAYER, purchase);
		assertEquals(Boolean.TRUE, revenue.result());
		RecordingCallback<List<LoyaltyEventResource>> events = new RecordingCallback<List<LoyaltyEventResource>>();
		WSKE.getLoyaltyEvents(game, settings, 0L, null, events, PLAYER, 1);
		List<String> messages = new ArrayList<String>();
		for (LoyaltyEventResource e : events.result()) {
			messages.add(e.getMessage());
		}
		// The list of messages is the failure text, so a miss shows what did arrive; the expected
		// entry is "Purchase " plus the product id set above.
		assertTrue(messages.toString(), messages.contains("Purchase gems.usd.199"));

		RecordingCallback<Boolean> token = new RecordingCallback<Boolean>();
		// The token has to come before the redemption: in errorsReachOnErrorWithTheirWskeCode the
		// same redemption without it fails with ACC_WITHOUT_ASSOC.
		WSKE.sendToken(game, settings, false, token, PLAYER, AuthSource.FACEBOOK, "fb-token");
		assertEquals(Boolean.TRUE, token.result());
		RecordingCallback<List<LoyaltyRedemptionReceipt>> created = new RecordingCallback<List<LoyaltyRedemptionReceipt>>();
		WSKE.createLoyaltyRedemption(game, settings, false, created, PLAYER, input());
		LoyaltyRedemptionReceipt receipt = created.result().get(0);
		// A new receipt starts unfulfilled and carries back the developer payload that input()
		// set.
		assertEquals("unfulfilled", receipt.getFulfillmentStatus());
		assertEquals("level-9", receipt.getDeveloperPayload());
		String tx = receipt.getTransactionId();

		RecordingCallback<List<LoyaltyRedemptionReceipt>> got = new RecordingCallback<List<LoyaltyRedemptionReceipt>>();
		WSKE.getLoyaltyRedemptionReceipt(game, settings, false, got, PLAYER, tx);
		assertEquals(tx, got.result().get(0).getTransactionId());
		// The receipt must move from the unfulfilled list to the fulfilled one once patched, which
		// the next checks confirm.
		assertTrue(listed("unfulfilled", tx));
		RecordingCallback<Boolean> patched = new RecordingCallback<Boolean>();
		WSKE.patchLoyaltyRedemptionReceipt(game, settings, false, patched, PLAYER, tx);
		assertEquals(Boolean.TRUE, patched.result());
		assertTrue(listed("fulfilled", tx));
		assertFalse(listed("unfulfilled", tx));
	}

	@Test
	public void errorsReachOnErrorWithTheirWskeCode() {
		RecordingCallback<String> account = new RecordingCallback<String>();
		// A blank certificate is answered with EXPIRED_CERTIFICATE.
		WSKE.createAccount(game, settings, false, account, "player-2", " ");
		assertEquals(WSKE.EXPIRED_CERTIFICATE, account.error());

		RecordingCallback<List<LoyaltyRedemptionReceipt>> redeem = new RecordingCallback<List<LoyaltyRedemptionReceipt>>();
		WSKE.createLoyaltyRedemption(game, settings, false, redeem, PLAYER, input());
		assertEquals(WSKE.ACC_WITHOUT_ASSOC, redeem.error());

		RecordingCallback<Boolean> token = new RecordingCallback<Boolean>();
		WSKE.sendToken(game, settings, false, token, PLAYER, AuthSource.FACEBOOK, "");
		assertEquals(WSKE.INVALID_AUTH_TOKEN, token.error());

		Settings down = new Settings(GameActivity.CLIENT_ID, "development", "http://127.0.0.1:1/wske");
		RecordingCallback<Boolean> revenue = new RecordingCallback<Boolean>();
		WSKE.createRevenueEvent(game, down, false, revenue, PLAYER, new RevenueEventResource());
		assertEquals(WSKE.GENERIC_ERROR, revenue.error());
	}

	/** A waiting call answers the server's value from a game's own thread, and holds the UI thread briefly at most. */
	@Test
	public void waitingCallsAndPages() throws Exception {
		RecordingCallback<List<LoyaltyRedeemableResource>> page2 = new RecordingCallback<List<LoyaltyRedeemableResource>>();
		WSKE.getLoyaltyRedeemables(game, settings, false, page2, PLAYER, 2);
		assertTrue("the three rewards fit on page 1", page2.result().isEmpty());

		// With true the call returns the value itself and takes no callback, so it runs on its own
		// thread here.
		FutureTask<PlayerConfigResource> worker = new FutureTask<PlayerConfigResource>(
				() -> WSKE.getFeatureConfig(game, settings, true, null, PLAYER));
		new Thread(worker).start();
		// Polling through waitFor instead of blocking in get() keeps the UI thread running while
		// the worker waits; get() then returns at once.
		ExampleGame.waitFor("the worker's answer", worker::isDone);
		assertNotNull(worker.get());

		CountDownLatch answer = new CountDownLatch(1);
		// The latch goes to the server and is released only in the finally block, so the timed
		// call below runs before it is released.
		Settings slow = new Settings(GameActivity.CLIENT_ID, "development", Screens.serverAnswering(200, "{}", answer));
		long start = System.currentTimeMillis();
		try {
			// The test thread is the UI thread under Robolectric, so the waiting call has to give
			// up and return null in under 4900 ms instead of holding it.
			assertNull(WSKE.getFeatureConfig(game, slow, true, null, PLAYER));
			assertTrue(System.currentTimeMillis() - start < 4900);
		} finally {
			// Released even when an assertion fails.
			answer.countDown();
		}
	}

	/**
	 * Both the success and the error test redeem this same input; the payload "level-9" is checked
	 * on the receipt.
	 */
	private static LoyaltyRedemptionInput input() {
		LoyaltyRedemptionInput in = new LoyaltyRedemptionInput();
		in.setNonce("nonce-1");
		in.setProductId("reward.coins.small");
		in.setDeveloperPayload("level-9");
		return in;
	}

	/**
	 * Lists the receipts of one fulfillment status and reports whether tx is among them.
	 */
	private boolean listed(String status, String tx) {
		RecordingCallback<List<LoyaltyRedemptionReceipt>> list = new RecordingCallback<List<LoyaltyRedemptionReceipt>>();
		WSKE.listLoyaltyRedemptionReceipts(game, settings, false, list, PLAYER, status);
		for (LoyaltyRedemptionReceipt r : list.result()) {
			if (tx.equals(r.getTransactionId())) {
				return true;
			}
		}
		return false;
	}
}
