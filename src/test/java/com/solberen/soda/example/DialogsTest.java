/*
 * Exercises three dialogs of the rewards screen in a Robolectric game: the FAQ list with rows that
 * expand, the first-time help compared with the menu's help, and the marketing-email offer. Each
 * test starts the game and opens rewards through ExampleGame, finds views by KR keys with
 * Screens.find, and runs the main looper with idle or idleFor, because clicks and fragment
 * transactions are posted there. Effects on the server are checked by reading it back through WSKE
 * in serverOpt, or by waiting for FeatureConfig flags to change.
 */
package com.solberen.soda.example;

import static com.solberen.soda.example.Screens.find;
import static com.solberen.soda.example.Screens.idle;
import static com.solberen.soda.example.Screens.text;
import static com.solberen.soda.example.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solberen.soda.FaqFragment;
import com.solberen.soda.FeatureConfig;
import com.solberen.soda.KR;
import com.solberen.soda.MarketingEmailDialogFragment;
import com.solberen.soda.SolberenSession;
import com.solberen.soda.SodaActivity;
import com.solberen.soda.Utility;
import com.solberen.soda.models.FaqItem;
import com.solberen.soda.wske.WSKE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/** The menu opens the FAQ; a question opens its answer and closes it again. */
	@Test
	public void faqQuestionOpensAndClosesItsAnswer() {
		SodaActivity soda = ExampleGame.openRewards(ExampleGame.startGame());
		// clickMenuItem returns true only when the activity handled the item, so a menu without
		// this entry fails here.
		assertTrue(shadowOf(soda).clickMenuItem(KR.get("id/solberen_soda_menuinfo_faq")));
		// The FAQ fragment is attached only once the posted transaction runs on the looper.
		idle();
		DialogFragment faq = (DialogFragment) soda.getSupportFragmentManager().findFragmentByTag(FaqFragment.TAG);
		ListView questions = find(faq.getDialog(), "id/solberen_soda_faqListView");
		// Seven questions come from the data the test server sends.
		assertEquals(7, questions.getCount());
		// The list starts unscrolled, so child 0 is the row for item 0.
		View row = questions.getChildAt(0);
		TextView answer = find(row, "id/solberen_soda_faq_a_textView");
		FaqItem item = (FaqItem) questions.getItemAtPosition(0);
		assertEquals(View.INVISIBLE, answer.getVisibility());

		find(row, "id/solberen_soda_faq_q_textView").performClick();
		// One second of looper time lets the expand animation finish before visibility is read.
		Screens.idleFor(1000);
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertTrue(item.isSelected());

		// A second click on the same question collapses it and clears the item's selection.
		find(row, "id/solberen_soda_faq_q_textView").performClick();
		Screens.idleFor(1000);
		assertEquals(View.INVISIBLE, answer.getVisibility());
		assertFalse(item.isSelected());
	}

	/** The first visit shows the first-time form; OK turns it off; the menu shows the plain form. */
	@Test
	public void firstTimeFormOnceThenHowItWorksFromTheMenu() {
		SodaActivity soda = ExampleGame.openRewards(ExampleGame.startGame());
		// Opening rewards for the first time shows the first-time dialog, so the latest dialog is
		// that one; text4 is visible only in this form.
		AlertDialog fte = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, find(fte, "id/solberen_soda_fte_text4").getVisibility());
		fte.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK switches REWARDS_FTE off; the wait ends once the flag reads false.
		waitFor("the server's REWARDS_FTE off", () -> !FeatureConfig.isEnabled(FeatureConfig.Feature.REWARDS_FTE));

		assertTrue(shadowOf(soda).clickMenuItem(KR.get("id/solberen_soda_menuinfo_howitworks")));
		AlertDialog howItWorks = ShadowAlertDialog.getLatestAlertDialog();
		// The menu builds a new dialog from the same layout, in which text4 is GONE and the
		// positive button reads Got It.
		assertNotSame(fte, howItWorks);
		assertEquals(View.GONE, find(howItWorks, "id/solberen_soda_fte_text4").getVisibility());
		assertEquals("Got It", howItWorks.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	/** The address and consent checks in order, the opt-in, and Skip's schedule and opt-out. */
	@Test
	public void marketingEmailChecksSendsAndSkips() throws Exception {
		final GameActivity game = ExampleGame.startGame();
		SodaActivity soda = ExampleGame.openRewards(game);
		AlertDialog offer = showOffer(soda);
		Button ok = offer.getButton(AlertDialog.BUTTON_POSITIVE);
		EditText email = find(offer, "id/solberen_soda_marketingemail_email");
		CheckBox consent = find(offer, "id/solberen_soda_marketingemail_checkbox");
		TextView error = find(offer, "id/solberen_soda_marketingemail_error");
		// The checks run one at a time: an empty address first, then its format, then the consent
		// box. Each click shows only the first check that fails.
		ok.performClick();
		assertEquals("Please enter your email address.", text(error));
		email.setText("player@");
		ok.performClick();
		assertEquals("Please enter a valid email address.", text(error));
		email.setText("player@example.com");
		// The consent box is showing, so a valid address alone is not enough.
		assertEquals(View.VISIBLE, consent.getVisibility());
		ok.performClick();
		assertEquals("Please tick the box to get emails from us.", text(error));
		// A failed check leaves the offer open.
		assertTrue(offer.isShowing());

		consent.setChecked(true);
		ok.performClick();
		waitFor("the offer to close", () -> !offer.isShowing());
		// The opt-in is on the server by the time the dialog has closed.
		assertEquals("in", serverOpt(game));
		// After the opt-in the offer's flag turns off once the config is reloaded.
		waitFor("the reloaded flag", () -> !FeatureConfig.isEnabled(FeatureConfig.Feature.MARKETING_EMAIL_COLLECTION));

		SharedPreferences prefs = game.getSharedPreferences(Utility.PREFS_NAME, Context.MODE_PRIVATE);
		// showOffer builds a fresh dialog, so the offer can be shown even with its flag off.
		AlertDialog skipped = showOffer(soda);
		skipped.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(skipped.isShowing());
		// Skip stores a future time under NEXT_EMAIL_COLLECTION_MILLIS; with nothing stored, the 0
		// default fails the comparison. The first skip leaves the server's opt at "in".
		assertTrue(prefs.getLong(MarketingEmailDialogFragment.NEXT_EMAIL_COLLECTION_MILLIS, 0) > System.currentTimeMillis());
		assertEquals("in", serverOpt(game));

		// A second skip is the one that sends the opt-out.
		showOffer(soda).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("the opt-out", () -> "out".equals(serverOpt(game)));
	}

	/**
	 * Shows a new offer under the same tag RedeemTest looks for, and runs the looper so the dialog
	 * exists before it is returned.
	 */
	private static AlertDialog showOffer(SodaActivity soda) {
		MarketingEmailDialogFragment offer = new MarketingEmailDialogFragment();
		offer.show(soda.getSupportFragmentManager(), "MarketingEmailDialogFragment");
		idle();
		return (AlertDialog) offer.getDialog();
	}

	private static String serverOpt(GameActivity game) throws Exception {
		// Reads the player's marketing opt from the feature config the server returns, not from
		// the flags cached in FeatureConfig.
		return WSKE.getFeatureConfig(game, SolberenSession.getSettings(), true, null, GameActivity.PLAYER_ID).getMarketingOpt();
	}
}
