/*
 * Robolectric test that starts the example game and waits for the new-rewards dialog. It checks
 * the dialog's points text and that its redeem button launches SodaActivity. It then turns
 * notifications off and confirms that a further play raises no new dialog.
 */
package com.solberen.soda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.solberen.soda.example.ExampleGame;
import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/** The points a play earned show in a notification over the game, unless the feature is off. */
@RunWith(RobolectricTestRunner.class)
public class NewRewardsTest {

	@Test
	public void newRewardsNotification() throws Exception {
		final Activity game = ExampleGame.startGame();
		ExampleGame.waitFor("the notification", () -> ShadowDialog.getLatestDialog() != null);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals("+50", ((TextView) shown.findViewById(KR.get("id/solberen_soda_notificationPoints"))).getText().toString());
		shown.findViewById(KR.get("id/solberen_soda_notificationRedeem")).performClick();
		// getNextStartedActivity returns the intent Robolectric recorded for the click; nothing is
		// actually launched.
		assertEquals(SodaActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// Off: a new play earns points, but no notification follows.
		FeatureConfig.setEnabled(FeatureConfig.Feature.REWARDS_NOTIFICATIONS, false);
		Date since = new Date();
		final AtomicBoolean played = new AtomicBoolean();
		WSKE.sendPlayEvent(game, SolberenSession.getSettings(), false, new WSKECallback<Boolean>() {
			public void onSuccess(Boolean result) { played.set(true); }
			// Throwing here fails the test on any error instead of leaving waitFor to time out.
			public void onError(String message, Throwable error, int statusCode) { throw new AssertionError(message); }
		}, SolberenSession.getPlayerId());
		ExampleGame.waitFor("the play", played::get);
		// since is taken before the play, so the check treats the play's points as new.
		SolberenSession.maybeCheckForNewRewards(since);
		// The executor is serial: once this call returns, a poll started above would have answered.
		assertEquals(600, (int) WSKE.getLoyaltyInformation(game, SolberenSession.getSettings(), 0L, true, null,
				SolberenSession.getPlayerId()).getPoints());
		// Runs any queued main-thread work, so a dialog posted by the check would already exist
		// before the assertion below.
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog is still the first one, so no second notification was shown.
		assertSame(shown, ShadowDialog.getLatestDialog());
	}
}
