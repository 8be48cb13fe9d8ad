/*
 * Drives Auth.authenticate through its failure paths in a Robolectric-built game and checks the
 * AuthException each path hands to the callback. The shared callback throws on complete, cancel or
 * back and only records errors, so any path that does not fail breaks the test. The authenticate
 * helpers clear that record before each call, so a null result means no error arrived before the
 * call returned and the sign-in is still running. Several steps change process-wide state (the
 * active network, the session's player, the static googleAuth field) and put it back or replace
 * it, because later steps and tests read the same statics.
 */
package com.solberen.soda.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.solberen.oauth.OAuth;
import com.solberen.oauth.OAuthCallback;
import com.solberen.oauth.android.OAuthDialogFragment;
import com.solberen.soda.SodaActivity;
import com.solberen.soda.SolberenSession;
import com.solberen.soda.Xlate;
import com.solberen.soda.example.ExampleGame;
import com.solberen.soda.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/** The ways signing in fails that a player meets: no player, offline, and a token the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class AuthErrorsTest {
	/**
	 * Holds the last error the callback received; an AtomicReference, so a value set by the
	 * callback is visible to the polling reads in waitFor.
	 */
	private final AtomicReference<AuthException> error = new AtomicReference<AuthException>();
	/**
	 * Every outcome except an error throws AssertionError, so a path that should fail but
	 * completes, cancels or goes back stops the test at once.
	 */
	private final AuthCallback callback = new AuthCallback() {
		public void onComplete() { throw new AssertionError("completed"); }
		public void onCancel() { throw new AssertionError("canceled"); }
		public void onBack() { throw new AssertionError("back"); }
		public void onError(AuthException e) { error.set(e); }
	};

	/**
	 * Signs in with AuthSource.FACEBOOK and uses the rewards activity as the host.
	 */
	private AuthException authenticate(SodaActivity soda) throws Exception {
		return authenticate(soda, AuthSource.FACEBOOK);
	}

	private AuthException authenticate(Activity activity, AuthSource source) throws Exception {
		// Cleared first so an error left by an earlier step cannot pass for this one; the value
		// read after the call holds only what arrived before authenticate returned.
		error.set(null);
		Auth.authenticate(activity, source, callback);
		return error.get();
	}

	@Test
	public void signInErrors() throws Exception {
		final SodaActivity soda = ExampleGame.openRewards(ExampleGame.startGame());
		Context game = SolberenSession.getClientActivity();

		// Offline: refused with the translated "must be online" text, and no sign-in is started.
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the real connection can be restored; setting null makes getActiveNetworkInfo
		// report no network at all.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(Xlate.getTranslation("solberen.soda.error.mustbeonline", game), authenticate(soda).getLocalizedMessage());
		// The offline refusal must not leave a sign-in marked as running.
		assertFalse(Auth.isAuthenticating());
		shadowOf(cm).setActiveNetworkInfo(online);

		// The provider hands back no refresh token: the server answers 409 (1001) and the player reads the invalid-token text.
		assertNull("the sign-in is running", authenticate(soda));
		ExampleGame.waitFor("the sign-in dialog",
				() -> soda.getSupportFragmentManager().findFragmentByTag(OAuthDialogFragment.TAG) != null);
		assertTrue(Auth.isAuthenticating());
		// Plays the provider's answer directly: the Credential is built with no tokens set, so
		// there is no refresh token to send.
		OAuthCallback facebook = Auth.getInstance(soda).getResponseListener(AuthSource.FACEBOOK);
		facebook.onSuccess(new Credential(BearerToken.authorizationHeaderAccessMethod()));
		ExampleGame.waitFor("the refusal", () -> error.get() != null);
		// Checked with contains rather than equals, since the message may hold more than the
		// translated text.
		assertTrue(error.get().getMessage(), error.get().getMessage()
				.contains(Xlate.getTranslation("solberen.soda.error.invalidauthtoken", game)));
		assertFalse(Auth.isAuthenticating());

		// No player id.
		SolberenSession.start(SolberenSession.getClientActivity(), SolberenSession.getSettings(), null,
				SolberenSession.getCallback());
		// The session was restarted above with a null player id, so this sign-in fails at once
		// with a fixed message that is not translated.
		assertEquals("No User ID Provided", authenticate(soda).getMessage());
	}

	/** A sign-in that can't start, with no rewards screen to show it on or no set-up for the network, fails and frees the next. */
	@Test
	public void signInThatCannotStartFails() throws Exception {
		final GameActivity game = ExampleGame.startGame();
		// Waiting for the server's set-up first makes sure the failure below comes from the
		// missing rewards screen and not from a missing configuration.
		ExampleGame.waitFor("the sign-in set-up from the server", () -> Auth.getFacebookConfig() != null);
		// Runs a second rewards screen through its whole lifecycle until it is destroyed, so no
		// rewards screen is showing when the game activity asks to sign in.
		Robolectric.buildActivity(SodaActivity.class).setup().pause().stop().destroy();
		assertTrue(authenticate(game, AuthSource.FACEBOOK).getMessage().contains("The rewards screen is not showing"));
		assertFalse(Auth.isAuthenticating());

		// Reads the static googleAuth field by reflection and empties it, so GOOGLEPLUS has no
		// set-up; the finally block puts the configured value back because every later test shares
		// this field.
		Field field = Auth.class.getDeclaredField("googleAuth");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		AtomicReference<OAuth> google = (AtomicReference<OAuth>) field.get(null);
		OAuth configured = google.getAndSet(null);
		try {
			assertEquals("Google+ is not configured", authenticate(game, AuthSource.GOOGLEPLUS).getMessage());
			assertFalse(Auth.isAuthenticating());
		} finally {
			google.set(configured);
		}
	}
}
