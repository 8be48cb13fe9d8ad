/*
 * Checks what starting a session does and how a restart with other Settings or another player
 * changes it: the rewards button, the server's flags and phrases stored in SharedPreferences, the
 * play's points, the per-player points and history, and analytics hits. Hits are read back from
 * Robolectric's ShadowLog under the AnalyticsStandIn tag. Clearing the log before a restart keeps
 * only the hits of that start.
 */
package com.solberen.soda.example;

import static com.solberen.soda.example.Screens.find;
import static com.solberen.soda.example.Screens.idle;
import static com.solberen.soda.example.Screens.points;
import static com.solberen.soda.example.Screens.waitFor;
import static com.solberen.soda.example.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.solberen.soda.FeatureConfig;
import com.solberen.soda.Settings;
import com.solberen.soda.SodaActivity;
import com.solberen.soda.SolberenSession;
import com.solberen.soda.Utility;
import com.solberen.soda.Xlate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/** The start shows the game's button, stores flags, phrases and link, and registers the play. */
	@Test
	public void startShowsRewardsButtonStoresServerDataAndSendsPlay() throws Exception {
		final GameActivity game = ExampleGame.startGame();
		waitFor("the rewards button", () -> game.rewardsButton.isShown());
		// the seed's retry interval (200) rather than the default (1000)
		assertEquals(200L, FeatureConfig.getLong(FeatureConfig.LOYALTY_EVENT_RETRY_INTERVAL_MILLIS));
		assertTrue(FeatureConfig.isEnabled(FeatureConfig.Feature.REWARDS_FTE));

		// Phrases are stored per locale, in a prefs file named from PREFS_NAME and the session's
		// locale.
		final SharedPreferences phrases = game.getSharedPreferences(
				Utility.PREFS_NAME + "_" + SolberenSession.getLocale(), Context.MODE_PRIVATE);
		// Phrases arrive asynchronously, so each key is waited for before it is read.
		waitFor("the support link", () -> phrases.contains(Xlate.support_link));
		assertEquals("https://support.game-studio.example/help", phrases.getString(Xlate.support_link, null));
		waitFor("the phrases", () -> phrases.contains(Xlate.confirmredeem_title));
		// the server's phrase, not the resource's "Confirm Reward"
		assertEquals("Confirm Your Reward", Xlate.getTranslation(Xlate.confirmredeem_title, game));

		// 500 + 50 = 550 once the play has been registered.
		waitFor("the play's 50 points on top of 500", () -> points(game) == 550);
	}

	/** A new start for another player shows that player's points and history, not the cached ones. */
	@Test
	public void aNewSessionShowsTheNewPlayersPointsAndHistory() throws Exception {
		final GameActivity game = ExampleGame.startGame();
		Screens.link(game);
		Screens.redeem(game, "reward.coins.small");
		waitFor("play +50 and the -100 on the server", () -> points(game) == 450);
		// Player one has 450 and two history rows: the +50 play and the -100 redemption.
		showsPointsAndHistory(ExampleGame.openRewards(game), "450", 2);

		// Same server, another player, with the game itself as callback; player-2 has only the
		// play's 50, so 550 and one row.
		SolberenSession.start(game, new Settings(GameActivity.CLIENT_ID, "development",
				SolberenSession.getSettings().getBasePath()), "player-2", game);
		showsPointsAndHistory(ExampleGame.openRewards(game), "550", 1);
	}

	/** Waits for the points header and the history tab to show the points and rows given (a load of an earlier test may land first). */
	private static void showsPointsAndHistory(final SodaActivity soda, String points, final int rows) {
		waitForText("the points header", () -> find(soda, "id/solberen_soda_tvPoints"), points);
		find(soda, "id/solberen_soda_rewardsYourPoints").performClick();
		idle();
		final ListView list = ExampleGame.waitForList(soda);
		// Polls the row count, since a load from an earlier test may fill the list first.
		waitFor(rows + " rows of history", () -> list.getCount() - list.getFooterViewsCount() == rows);
	}

	/** Hits carry the tracking id of the settings' env, with the start event and screen views. */
	@Test
	public void analyticsHitsCarryTheEnvTrackingId() throws Exception {
		GameActivity game = ExampleGame.startGame();
		ExampleGame.waitForList(ExampleGame.openRewards(game));
		List<String> hits = hits();
		for (String hit : hits) {
			// Every hit carries the tracking id of the development env.
			assertTrue(hit, hit.contains("&tid=UA-00000000-2"));
		}
		assertTrue(hits.toString(), hits.stream().anyMatch(h -> h.contains("&ea=GameSessionStart")));
		// A screen view must be sent for the redeem fragment inside SodaActivity.
		assertTrue(hits.toString(), hits.stream().anyMatch(
				h -> h.contains("&cd=SodaActivity > RedeemFragment") && h.contains("&t=appview")));

		// Cleared so that the hits read next come only from the production start, whose first hit
		// must be the start event with production's tracking id.
		ShadowLog.clear();
		String basePath = SolberenSession.getSettings().getBasePath();
		SolberenSession.start(game, new Settings(GameActivity.CLIENT_ID, "production", basePath), GameActivity.PLAYER_ID, game);
		hits = hits();
		assertTrue(hits.toString(), hits.get(0).contains("&ea=GameSessionStart") && hits.get(0).contains("&tid=UA-00000000-1"));
	}

	private static List<String> hits() {
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsStandIn")) {
			hits.add(item.msg);
		}
		return hits;
	}
}
