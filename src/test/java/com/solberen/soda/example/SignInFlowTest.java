/*
 * Drives signing in from the rewards screen: redeeming while no network is linked, which the
 * server answers with 1006 and the SDK meets with a login dialog, and connecting or disconnecting
 * networks in the settings drawer. signIn plays the provider page's part: it fetches the URL the
 * OAuthDialogFragment's WebView last loaded, without following redirects, and hands the Location
 * back to handleAddress. linked asks the server which networks it holds for the player, so results
 * are checked on the server and not only on screen. game and soda are set by confirmUnlinked or by
 * the test itself, and fragment reads soda's fragment manager.
 */
package com.solberen.soda.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solberen.oauth.android.OAuthDialogFragment;
import com.solberen.soda.ConfirmRedeemFragment;
import com.solberen.soda.KR;
import com.solberen.soda.LoginFragment;
import com.solberen.soda.Settings;
import com.solberen.soda.SolberenSession;
import com.solberen.soda.SodaActivity;
import com.solberen.soda.Xlate;
import com.solberen.soda.models.RedeemItem;
import com.solberen.wske.api.AccountsApi;
import com.solberen.wske.model.AuthenticatedNetworkResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Signing in during a redemption, and connecting or disconnecting in the settings. */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {
	private GameActivity game;
	private SodaActivity soda;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment fragment(String tag) {
		return soda.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The networks the stand-in server has linked for the player. */
	private List<String> linked() throws Exception {
		// A fresh AccountsApi pointed at the session's current base path, so it follows any
		// restart of the session.
		AccountsApi api = new AccountsApi();
		api.setBasePath(SolberenSession.getSettings().getBasePath());
		List<String> out = new ArrayList<String>();
		for (AuthenticatedNetworkResource r : api.listAuthenticatedNetworks(GameActivity.CLIENT_ID, GameActivity.PLAYER_ID)) {
			out.add(r.getNetwork());
		}
		return out;
	}

	/** Does what the sign-in page does: the stand-in server redirects at once, and the WebView hands the redirect on. */
	private void signIn() throws Exception {
		// Waits for the fragment and its WebView both, since the URL is read from the WebView.
		ExampleGame.waitFor("the sign-in dialog", () -> fragment(OAuthDialogFragment.TAG) != null
				&& ((OAuthDialogFragment) fragment(OAuthDialogFragment.TAG)).getWebView() != null);
		OAuthDialogFragment dialog = (OAuthDialogFragment) fragment(OAuthDialogFragment.TAG);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(dialog.getWebView()).getLastLoadedUrl()).openConnection();
		// The 302's Location header is the redirect the dialog expects; following it automatically
		// would lose it.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String location = c.getHeaderField("Location");
		c.disconnect();
		// handleAddress must return true, taking the address as the sign-in redirect.
		assertTrue(dialog.handleAddress(location));
	}

	/** With no linked network: taps the 100 item, submits, and waits for the server's 1006 to open the login. */
	private ConfirmRedeemFragment redeemUntilLogin() {
		ConfirmRedeemFragment confirm = confirmUnlinked();
		// Submitting while unlinked gets 1006 and opens the login; submit must stay disabled while
		// the login is up.
		submit(confirm).performClick();
		ExampleGame.waitFor("the login dialog", () -> fragment(LoginFragment.class.getSimpleName()) != null);
		assertFalse("locked while signing in", submit(confirm).isEnabled());
		return confirm;
	}

	/** With no linked network: taps the 100 item. */
	private ConfirmRedeemFragment confirmUnlinked() {
		game = ExampleGame.startGame();
		soda = ExampleGame.openRewards(game);
		ListView list = ExampleGame.waitForList(soda);
		int row = 0;
		// Finds the 100-point item by its cost rather than by its position in the list.
		while (((RedeemItem) list.getItemAtPosition(row)).getCost() != 100) {
			row++;
		}
		// Builds a fresh row from the adapter and clicks its button, which opens the confirm
		// dialog.
		list.getAdapter().getView(row, null, list).findViewById(KR.get("id/solberen_soda_itemBtnSubmit")).performClick();
		idle();
		return (ConfirmRedeemFragment) fragment(ConfirmRedeemFragment.TAG);
	}

	private static View submit(ConfirmRedeemFragment confirm) {
		return confirm.getDialog().findViewById(KR.get("id/solberen_soda_btnSubmit"));
	}

	@Test
	public void signingInDuringARedemptionSendsTheTokenAndRedeemsAgain() throws Exception {
		redeemUntilLogin();
		// The login fragment is tagged with its class's simple name.
		Dialog login = ((DialogFragment) fragment(LoginFragment.class.getSimpleName())).getDialog();
		login.findViewById(KR.get("id/solberen_soda_redeem_authbutton_facebook")).performClick();
		signIn();
		// The login starts a points reload that sleeps 5 s on the serial executor before the redemption is sent again.
		ExampleGame.waitFor("the receipt", () -> !game.granted.isEmpty());
		// Exactly one receipt: the redemption after signing in runs once.
		assertEquals(1, game.granted.size());
		assertEquals("reward.coins.small", game.granted.get(0).getProductId());
		assertEquals("level-7", game.granted.get(0).getDeveloperPayload());
		// The token reached the server, which now lists FACEBOOK for the player.
		assertTrue(linked().contains("FACEBOOK"));
		assertNull("the login closed", fragment(LoginFragment.class.getSimpleName()));
	}

	@Test
	public void closingTheLoginUnlocksTheConfirmDialog() {
		ConfirmRedeemFragment confirm = redeemUntilLogin();
		AlertDialog login = (AlertDialog) ((DialogFragment) fragment(LoginFragment.class.getSimpleName())).getDialog();
		// The negative button closes the login; the confirm dialog must unlock and stay open.
		login.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(submit(confirm).isEnabled());
		assertTrue(confirm.getDialog().isShowing());
	}

	/** The server's 1006 arriving once the confirm dialog is gone (a rotation) opens no login. */
	@Test
	public void loginAnswerAfterTheConfirmDialogWentIsDropped() throws Exception {
		ConfirmRedeemFragment confirm = confirmUnlinked();
		// The latch holds back the server's 1006 until the confirm dialog has been dismissed, so
		// the answer lands after it is gone.
		CountDownLatch answer = new CountDownLatch(1);
		SolberenSession.start(game, new Settings(GameActivity.CLIENT_ID, "development",
				Screens.serverAnswering(400, "{\"code\": 1006}", answer)), GameActivity.PLAYER_ID, SolberenSession.getCallback());
		submit(confirm).performClick();
		confirm.dismiss();
		idle();
		answer.countDown();
		// Waits for the error log the fragment writes, which shows the answer arrived, then idles
		// so that any posted login would have shown.
		ExampleGame.waitFor("the server's 1006", () -> ShadowLog.getLogsForTag(ConfirmRedeemFragment.TAG).stream()
				.anyMatch(log -> log.msg.contains("createLoyaltyRedemption Callback error")));
		idle();
		assertNull(fragment(LoginFragment.class.getSimpleName()));
	}

	private View connectView(String tag) {
		Fragment f = fragment(tag);
		// Null while the fragment is absent, so waits can poll before it is added.
		return f == null ? null : f.getView();
	}

	@Test
	public void settingsConnectBothThenDisconnectFacebookSignsInAgain() throws Exception {
		game = ExampleGame.startGame();
		soda = ExampleGame.openRewards(game);
		ListView drawer = (ListView) soda.findViewById(KR.get("id/solberen_soda_right_drawer"));
		// Asks for row 1 with row 0's view as convertView, checking that a recycled row is
		// relabelled as settings.
		View recycled = drawer.getAdapter().getView(1, drawer.getAdapter().getView(0, null, drawer), drawer);
		assertEquals(Xlate.getTranslation(Xlate.menuoptions_settings, soda),
				((TextView) recycled.findViewById(KR.get("id/solberen_soda_navTextView1"))).getText().toString());
		// Clicking item 1 opens the settings.
		drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
		final int button = KR.get("id/solberen_soda_settings_connect_button");
		// Connects top, then bottom; the server ends up holding FACEBOOK and GOOGLEPLUS in that
		// order.
		for (final String tag : new String[] {"connectTop", "connectBottom"}) {
			ExampleGame.waitFor("the connect button", () -> connectView(tag) != null && connectView(tag).findViewById(button) != null);
			connectView(tag).findViewById(button).performClick();
			signIn();
			// each connect starts a 5 s points reload that the next call waits behind
			ExampleGame.waitFor("the disconnect link", () -> connectView(tag) != null && connectView(tag).findViewById(button) == null);
		}
		// Both networks are on the server, Facebook first.
		assertEquals("[FACEBOOK, GOOGLEPLUS]", linked().toString());

		// The session now holds Google+'s token: the server refuses it for Facebook (1012), so the SDK signs in again.
		connectView("connectTop").findViewById(KR.get("id/solberen_soda_settings_disconnect_link")).performClick();
		// The sign-in the SDK starts again goes through the same dialog.
		signIn();
		ExampleGame.waitFor("Facebook's connect button again", () -> connectView("connectTop") != null
				&& connectView("connectTop").findViewById(button) != null);
		// Only GOOGLEPLUS is left on the server, and its disconnect link still shows.
		assertEquals("[GOOGLEPLUS]", linked().toString());
		assertNull("Google+ still shows its disconnect link", connectView("connectBottom").findViewById(button));
	}
}
