/*
 * Robolectric tests that drive FeatureConfig through the example game. One run against the example
 * server checks the stored flags and retry timings. One run against an unreachable address checks
 * every default. The last checks that opting in to marketing email turns collection off after a
 * refetch, and that unknown stored rule text maps to UNCHECKED.
 */
package com.solberen.soda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.solberen.soda.FeatureConfig.EmailOptInRule;
import com.solberen.soda.FeatureConfig.Feature;
import com.solberen.soda.example.ExampleGame;
import com.solberen.soda.example.GameActivity;
import com.solberen.soda.wske.RecordingCallback;
import com.solberen.soda.wske.WSKE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** FeatureConfig stores, reads and defaults the flags, the email opt-in rule and the retry timings. */
@RunWith(RobolectricTestRunner.class)
public class FeatureConfigTest {

	@Test
	public void startStoresTheServersFlagsAndShowsTheButton() {
		final GameActivity game = ExampleGame.startGame();
		// Waiting for the button means the config answer has been applied before any flag is read.
		ExampleGame.waitFor("the rewards button", () -> rewardsButton(game).isShown());
		assertTrue(FeatureConfig.isEnabled(Feature.REWARDS));
		assertFalse(FeatureConfig.isEnabled(Feature.MORE_GAMES));
		assertTrue(FeatureConfig.isEnabled(Feature.REWARDS_FTE));
		// These timings come from the server's answer; the defaults checked in the next test are
		// 1000 and 30000.
		assertEquals(200L, FeatureConfig.getLong(FeatureConfig.LOYALTY_EVENT_RETRY_INTERVAL_MILLIS));
		assertEquals(3000L, FeatureConfig.getLong(FeatureConfig.LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS));
		assertTrue(FeatureConfig.isEnabled(Feature.MARKETING_EMAIL_COLLECTION));
		assertEquals(EmailOptInRule.UNCHECKED, FeatureConfig.getEmailOptInRule());
	}

	@Test
	public void withoutAnAnswerEveryFlagKeepsItsDefault() {
		// Nothing is expected to listen on port 1 of the loopback address, so the config request
		// fails and nothing overwrites the defaults.
		Intent intent = new Intent().putExtra(GameActivity.EXTRA_WSKE_BASE_PATH, "http://127.0.0.1:1/wske");
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		// The failure log line is the only sign that the request has finished; checking flags any
		// earlier would pass even while an answer was still on its way.
		ExampleGame.waitFor("the config request to fail", () -> ShadowLog.getLogsForTag(FeatureConfig.TAG).stream()
				.anyMatch(l -> l.msg.startsWith("Could not getFeatureConfig")));
		for (Feature feature : Feature.values()) {
			assertFalse(feature.name(), FeatureConfig.isEnabled(feature));
		}
		assertEquals(1000L, FeatureConfig.getLong(FeatureConfig.LOYALTY_EVENT_RETRY_INTERVAL_MILLIS));
		assertEquals(30000L, FeatureConfig.getLong(FeatureConfig.LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS));
		// A key with no default reads as 0.
		assertEquals(0L, FeatureConfig.getLong("unknown"));
		assertFalse(FeatureConfig.getVisibility());
		assertFalse(rewardsButton(game).isShown());
	}

	@Test
	public void marketingCollectionAndOptInRule() throws Exception {
		GameActivity game = ExampleGame.startGame();
		ExampleGame.waitFor("the flags", () -> FeatureConfig.isEnabled(Feature.MARKETING_EMAIL_COLLECTION));
		RecordingCallback<Boolean> optIn = new RecordingCallback<Boolean>();
		// Opting in with the server makes its next config answer turn MARKETING_EMAIL_COLLECTION
		// off, and the FeatureConfig.get() call below refetches that answer.
		WSKE.updateMarketingEmail(game, SolberenSession.getSettings(), false, optIn, GameActivity.PLAYER_ID, "player@example.com", "in");
		assertEquals(Boolean.TRUE, optIn.result());
		FeatureConfig.get();
		ExampleGame.waitFor("collection to turn off", () -> !FeatureConfig.isEnabled(Feature.MARKETING_EMAIL_COLLECTION));

		// The rule is read from the stored preference, so writing it here bypasses the server; any
		// text other than CHECKED, such as SOMETIMES, maps to UNCHECKED.
		setOptDefault(game, "CHECKED");
		assertEquals(EmailOptInRule.CHECKED, FeatureConfig.getEmailOptInRule());
		setOptDefault(game, "SOMETIMES");
		assertEquals(EmailOptInRule.UNCHECKED, FeatureConfig.getEmailOptInRule());
	}

	/** The example game's content view is its rewards button. */
	private static View rewardsButton(GameActivity game) {
		return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void setOptDefault(GameActivity game, String value) {
		// Writes to the preferences file that FeatureConfig reads, named Utility.PREFS_NAME plus
		// "Features". commit finishes the write before the next read.
		game.getSharedPreferences(Utility.PREFS_NAME + "Features", Context.MODE_PRIVATE).edit()
				.putString("marketingOptDefault", value).commit();
	}
}
