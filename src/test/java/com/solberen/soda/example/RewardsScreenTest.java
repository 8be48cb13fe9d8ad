/*
 * Checks the rewards screen's two lists, their empty and maintenance states, and the support menu,
 * in a Robolectric game talking to the test server. Rows are read with getChildAt, and counts
 * subtract footer views because the lists carry footers. Some tests restart SolberenSession with
 * Settings pointing at another base path to change what the server returns while the same
 * SodaActivity stays open, so the next list load goes to the new server.
 */
package com.solberen.soda.example;

import static com.solberen.soda.example.Screens.color;
import static com.solberen.soda.example.Screens.find;
import static com.solberen.soda.example.Screens.idle;
import static com.solberen.soda.example.Screens.points;
import static com.solberen.soda.example.Screens.text;
import static com.solberen.soda.example.Screens.waitFor;
import static com.solberen.soda.example.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solberen.soda.ConfirmRedeemFragment;
import com.solberen.soda.FeatureConfig;
import com.solberen.soda.KR;
import com.solberen.soda.Settings;
import com.solberen.soda.SodaActivity;
import com.solberen.soda.SolberenSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardsScreenTest {

	/** The points header and the three rewards, the one the player can't afford greyed. */
	@Test
	public void rewardsShowPointsAndGreyTheUnaffordableItem() {
		final SodaActivity soda = ExampleGame.openRewards(ExampleGame.startGame());
		ListView list = ExampleGame.waitForList(soda);
		waitForText("the points header", () -> find(soda, "id/solberen_soda_tvPoints"), "550");
		// Three rewards, not counting footer rows.
		assertEquals(3, list.getCount() - list.getFooterViewsCount());
		// Colors are resolved through KR to ints so they can be compared with a button's current
		// text color.
		int active = color(soda, "color/solberen_soda_white");
		int greyed = color(soda, "color/solberen_soda_white_translucent");
		String[] costs = {"100", "400", "2000"};
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			Button button = find(row, "id/solberen_soda_itemBtnSubmit");
			assertEquals(costs[i], text(find(row, "id/solberen_soda_itemTextView2")));
			// With 550 points the 100 and 400 items are affordable and white; the 2000 item is
			// greyed and has no click listener.
			assertEquals(i < 2 ? active : greyed, button.getCurrentTextColor());
			assertEquals(i < 2, button.hasOnClickListeners());
		}
		Button unaffordable = find(list.getChildAt(2), "id/solberen_soda_itemBtnSubmit");
		// performClick returns false when no listener ran, and no confirm fragment appears
		// afterwards.
		assertFalse(unaffordable.performClick());
		idle();
		assertNull(soda.getSupportFragmentManager().findFragmentByTag(ConfirmRedeemFragment.TAG));
	}

	/** The history tab, credits in gold and debits in red. */
	@Test
	public void yourPointsShowCreditsGoldAndDebitsRed() throws Exception {
		final GameActivity game = ExampleGame.startGame();
		Screens.link(game);
		// Redeems through WSKE rather than the screen, so the history holds one debit.
		assertEquals("reward.coins.small", Screens.redeem(game, "reward.coins.small").get(0).getProductId());
		// 550 - 100 = 450 shows that both entries are on the server before the tab loads.
		waitFor("play +50 and the -100 on the server", () -> points(game) == 450);

		SodaActivity soda = ExampleGame.openRewards(game);
		find(soda, "id/solberen_soda_rewardsYourPoints").performClick();
		idle();
		ListView list = ExampleGame.waitForList(soda);
		// Two history rows: the debit in row 0 and the play's credit in row 1.
		assertEquals(2, list.getCount() - list.getFooterViewsCount());
		TextView debit = find(list.getChildAt(0), "id/solberen_soda_itemPoints");
		TextView credit = find(list.getChildAt(1), "id/solberen_soda_itemPoints");
		assertEquals("-100", text(debit));
		assertEquals(color(soda, "color/solberen_soda_red"), debit.getCurrentTextColor());
		assertEquals("50", text(credit));
		assertEquals(color(soda, "color/solberen_soda_gold"), credit.getCurrentTextColor());
	}

	/** A list the server leaves empty, or can't send, ends on its empty view, not the progress. */
	@Test
	public void listsThatCannotBeFilledShowTheirEmptyView() throws Exception {
		GameActivity game = ExampleGame.startGame();
		// Every request now gets 200 with an empty list, so the rewards list loads empty.
		SolberenSession.start(game, new Settings(GameActivity.CLIENT_ID, "development", Screens.serverAnswering(200, "[]", null)),
				GameActivity.PLAYER_ID, SolberenSession.getCallback());
		// Built directly rather than through openRewards, so it loads from the empty server.
		final SodaActivity soda = Robolectric.buildActivity(SodaActivity.class).setup().get();
		// The empty view under this id must be showing and hold the empty text.
		waitFor("no rewards", () -> soda.findViewById(0x00ff0001).isShown());
		assertEquals("Nothing to show right now.", text(soda.findViewById(0x00ff0001)));

		// Points the session at a base path where the history request cannot be answered, so that
		// load ends in an error.
		SolberenSession.start(game, new Settings(GameActivity.CLIENT_ID, "development", "http://127.0.0.1:1/wske"),
				GameActivity.PLAYER_ID, SolberenSession.getCallback());
		find(soda, "id/solberen_soda_rewardsYourPoints").performClick();
		idle();
		// The progress shows first, and must give way to the empty view once the failed load ends.
		assertEquals(View.VISIBLE, find(soda, "id/solberen_soda_progressContainer").getVisibility());
		waitFor("no history", () -> soda.findViewById(0x00ff0001).isShown());
	}

	/** Maintenance mode shows its screen instead of the tabs, and the rewards list again once it is off. */
	@Test
	public void maintenanceModeShowsTheMaintenanceScreenUntilItIsOff() throws Exception {
		final GameActivity game = ExampleGame.startGame();
		// the server's flags first, so their arrival does not undo the switch below
		waitFor("the rewards button", () -> game.rewardsButton.isShown());
		// Set locally only after the server's flags have arrived, so their arrival cannot turn it
		// off again.
		FeatureConfig.setEnabled(FeatureConfig.Feature.MAINTENANCE_MODE, true);
		SodaActivity soda = ExampleGame.openRewards(game);
		assertEquals("Down for Maintenance", ExampleGame.text(soda, "id/solberen_soda_maintenanceTitle"));
		// In maintenance the tabs and the list are not in the layout at all.
		assertNull(soda.findViewById(KR.get("id/solberen_soda_rewardsRedeem")));
		assertNull(soda.findViewById(android.R.id.list));

		FeatureConfig.get(); // the server's flags have maintenance off: SodaActivity is created again
		// The activity is replaced, so the session's SodaActivity differs from the old one; the
		// list is read from the new one.
		waitFor("the rewards again", () -> SolberenSession.getSodaActivity() != soda);
		ListView list = ExampleGame.waitForList(SolberenSession.getSodaActivity());
		assertEquals(3, list.getCount() - list.getFooterViewsCount());
	}

	/** Support asks first, then opens the stored support link. */
	@Test
	public void supportAsksThenOpensTheSupportLink() {
		SodaActivity soda = ExampleGame.openRewards(ExampleGame.startGame());
		assertTrue(shadowOf(soda).clickMenuItem(KR.get("id/solberen_soda_menuinfo_support")));
		// The support item opens a confirming dialog first, and nothing is started before OK.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Support", text(find(confirm, "id/solberen_soda_dialog_successtitle")));
		assertEquals("This opens the support site in your browser. Continue?",
				text(find(confirm, "id/solberen_soda_dialog_successmessage")));
		assertNull(shadowOf(soda).getNextStartedActivity());

		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// OK starts a VIEW intent for the support link the session stored from the server's
		// phrases.
		Intent browse = shadowOf(soda).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Uri.parse("https://support.game-studio.example/help"), browse.getData());
	}
}
