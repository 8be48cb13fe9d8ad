/*
 * Covers redeeming a reward from the confirm dialog: a success whose receipt reaches the game, a
 * refusal that offers Retry, and a server answer that holds no receipt. confirm starts the game,
 * links a network with Screens.link so the server accepts redemptions, opens rewards, waits for
 * 550 in both the header and the dialog, and taps the given row. It also sets the game and soda
 * fields that the tests read afterwards, so it must run first. A failure is detected by waiting
 * for a new AlertDialog that holds the failure title.
 */
package com.solberen.soda.example;

import static com.solberen.soda.example.Screens.find;
import static com.solberen.soda.example.Screens.idle;
import static com.solberen.soda.example.Screens.points;
import static com.solberen.soda.example.Screens.text;
import static com.solberen.soda.example.Screens.waitFor;
import static com.solberen.soda.example.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.solberen.soda.ConfirmRedeemFragment;
import com.solberen.soda.Settings;
import com.solberen.soda.SodaActivity;
import com.solberen.soda.SolberenSession;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RedeemTest {
	/**
	 * Set by confirm; its granted list collects the receipts handed to the game.
	 */
	private GameActivity game;
	private SodaActivity soda;

	/** Opens the rewards of a player with a linked network and taps the row's button. */
	private Dialog confirm(int row) throws Exception {
		game = ExampleGame.startGame();
		Screens.link(game);
		soda = ExampleGame.openRewards(game);
		ListView list = ExampleGame.waitForList(soda);
		// 550 is the seed's 500 plus the play's 50; waiting here keeps the confirm dialog from
		// showing an older balance.
		waitForText("the points header", () -> find(soda, "id/solberen_soda_tvPoints"), "550");
		find(list.getChildAt(row), "id/solberen_soda_itemBtnSubmit").performClick();
		idle();
		final Dialog confirm = ((DialogFragment) soda.getSupportFragmentManager()
				.findFragmentByTag(ConfirmRedeemFragment.TAG)).getDialog();
		// The dialog loads its own copy of the points, so it is waited for separately.
		waitForText("the current points", () -> find(confirm, "id/solberen_soda_tvCurrentPoints"), "550");
		return confirm;
	}

	/** Confirm, submit, the receipt reaches the game, the points fall, the email offer shows. */
	@Test
	public void redeemHandsTheReceiptToTheGameAndOffersEmail() throws Exception {
		Dialog confirm = confirm(0);
		// Row 0 costs 100: 550 - 100 = 450 is shown as the balance after.
		assertEquals("-100", text(find(confirm, "id/solberen_soda_tvCost")));
		assertEquals("450", text(find(confirm, "id/solberen_soda_tvBalance")));

		find(confirm, "id/solberen_soda_btnSubmit").performClick();
		// The receipt arrives asynchronously, and exactly one must reach the game.
		waitFor("the receipt in the game", () -> game.granted.size() == 1);
		LoyaltyRedemptionReceipt receipt = game.granted.get(0);
		assertEquals("reward.coins.small", receipt.getProductId());
		// level-7 is the payload the game attached to this item.
		assertEquals("level-7", receipt.getDeveloperPayload());
		// The server now holds 450, read from the server directly rather than from the screen.
		assertEquals(450, points(game));
		waitForText("the points header", () -> find(soda, "id/solberen_soda_tvPoints"), "450");
		// Runs the posted dismissal before checking that the dialog closed.
		idle();
		assertFalse(confirm.isShowing());

		// the seed's marketing rule applies and the player never skipped: the offer in its success form
		DialogFragment offer = (DialogFragment) soda.getSupportFragmentManager()
				.findFragmentByTag("MarketingEmailDialogFragment");
		assertTrue(offer.getDialog().isShowing());
		assertEquals(View.VISIBLE, find(offer.getDialog(), "id/solberen_soda_marketingemail_successmessage").getVisibility());
	}

	/** A refused redemption shows the failure dialog; retry leaves the confirm open and unlocked. */
	@Test
	public void refusedRedemptionOffersRetryAndCancel() throws Exception {
		final Dialog confirm = confirm(1);
		// spent elsewhere meanwhile: 150 left for the 400 item, so the server answers 1007
		Screens.redeem(game, "reward.gems.pack");
		AlertDialog failure = submitUntilFailure(confirm);
		assertEquals("Something Went Wrong", text(find(failure, "id/solberen_soda_dialog_failuretitle")));
		assertEquals("Retry", failure.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", failure.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// A refusal hands no receipt to the game.
		assertTrue(game.granted.isEmpty());

		// Retry closes only the failure dialog; the confirm dialog must be usable again, with
		// submit enabled, its image button showing and the progress gone.
		failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(failure.isShowing());
		assertTrue(confirm.isShowing());
		assertTrue(find(confirm, "id/solberen_soda_btnSubmit").isEnabled());
		assertEquals(View.VISIBLE, find(confirm, "id/solberen_soda_imageButton1").getVisibility());
		assertEquals(View.GONE, find(confirm, "id/solberen_soda_progress").getVisibility());
	}

	/** A redemption the server answers without a receipt fails like a refused one. */
	@Test
	public void redemptionWithoutReceiptFails() throws Exception {
		final Dialog confirm = confirm(0);
		// Restarts the session against a local server that answers every request with 200 and an
		// empty list, so the redemption comes back with no receipt.
		SolberenSession.start(game, new Settings(GameActivity.CLIENT_ID, "development", Screens.serverAnswering(200, "[]", null)),
				GameActivity.PLAYER_ID, SolberenSession.getCallback());
		submitUntilFailure(confirm);
		// After this failure too, submit must not stay locked.
		assertTrue(find(confirm, "id/solberen_soda_btnSubmit").isEnabled());
		assertTrue(game.granted.isEmpty());
	}

	/**
	 * Taps submit and waits until the latest dialog is not the confirm dialog and holds a failure
	 * title; checking only that it differs would pass on any other dialog.
	 */
	private static AlertDialog submitUntilFailure(final Dialog confirm) {
		find(confirm, "id/solberen_soda_btnSubmit").performClick();
		waitFor("the failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm
				&& find(ShadowAlertDialog.getLatestAlertDialog(), "id/solberen_soda_dialog_failuretitle") != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
