/*
 * Drives the example game end to end under Robolectric and prints what the rewards screens show.
 * startGame brings up the WSKE and sign-in servers and builds GameActivity, whose onCreate starts
 * the SDK session. openRewards waits for the SDK to reveal the game's button, clicks it and builds
 * the SodaActivity it asked for. The test then reads the Redeem rows and points, switches to the
 * Your Points tab and reads its rows. Every wait goes through waitFor, which alternates sleeping
 * with draining the main looper so that work posted from background threads actually runs.
 */
package com.solberen.soda.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solberen.oauth.OAuthConfig;
import com.solberen.oauth.SignInServer;
import com.solberen.soda.KR;
import com.solberen.soda.SodaActivity;
import com.solberen.soda.models.RedeemItem;
import com.solberen.soda.models.YourPointsItem;
import com.solberen.wske.server.WskeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Runs the example game under Robolectric against the stand-in servers on this machine and prints
 * what the screens show. Start it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	/**
	 * Starts the stand-in servers and the game, as a player opening it would.
	 */
	public static GameActivity startGame() {
		// The WSKE server is started first because its base path goes into the Intent; the sign-in
		// address must be set before the activity is built, since onCreate starts the session at
		// once.
		WskeServer wske = WskeServer.start();
		OAuthConfig.setServer(SignInServer.start().getBaseAddress());
		Intent intent = new Intent().putExtra(GameActivity.EXTRA_WSKE_BASE_PATH, wske.getBasePath());
		// setup() drives create, start and resume, so SolberenSession.start has run when this
		// returns, though the network work it began may still be pending.
		return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
	}

	/**
	 * Taps the game's rewards button once the SDK shows it, and opens the screen it asks for.
	 */
	public static SodaActivity openRewards(final GameActivity game) {
		// isShown is true only when the button and every ancestor are visible, and the button
		// stays GONE until the SDK calls onVisibilityChange(true).
		waitFor("the rewards button", new Callable<Boolean>() {
			public Boolean call() {
				return game.rewardsButton.isShown();
			}
		});
		game.rewardsButton.performClick();
		// Under Robolectric startActivity launches nothing; the shadow records the Intent, and the
		// activity is built from it by hand below.
		Intent next = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(SodaActivity.class, next).setup().get();
	}

	/**
	 * Lets the background work and the UI thread run until the condition holds.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) {
		// Twenty seconds polled in 20 ms steps allows roughly a thousand checks before the timeout
		// error.
		long deadline = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > deadline) {
					throw new AssertionError("Timed out waiting for " + what);
				}
				Thread.sleep(20);
				// Sleeping lets background threads progress; idle() then runs what they posted to
				// the main looper, including callbacks and queued fragment commits.
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (AssertionError e) {
			// The timeout error is rethrown as it is so its message stays readable; any other
			// failure of the condition, or an interrupted sleep, is wrapped.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits until the tab's list shows rows, and answers it.
	 */
	public static ListView waitForList(final SodaActivity soda) {
		waitFor("the list", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) soda.findViewById(android.R.id.list);
				// With footers, the adapter's count includes them: a list holding only a loading
				// footer has count 1 and footer count 1, so it is not ready until one data row
				// makes the count 2.
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount();
			}
		});
		return (ListView) soda.findViewById(android.R.id.list);
	}

	/**
	 * Reads the text of the TextView found under idKey; a view of another type fails the cast.
	 */
	public static String text(SodaActivity soda, String idKey) {
		return ((TextView) soda.findViewById(KR.get(idKey))).getText().toString();
	}

	@Test
	public void run() {
		GameActivity game = startGame();
		final SodaActivity soda = openRewards(game);
		System.out.println("== Rewards (" + soda.getTitle() + ")");
		ListView list = waitForList(soda);
		// The points text is checked on its own, because rows showing does not mean the points
		// view has been filled.
		waitFor("the points", new Callable<Boolean>() {
			public Boolean call() {
				return !text(soda, "id/solberen_soda_tvPoints").isEmpty();
			}
		});
		System.out.println("Points: " + text(soda, "id/solberen_soda_tvPoints"));
		// The bound leaves out footer rows, so every index read here is a data row.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			RedeemItem item = (RedeemItem) list.getItemAtPosition(i);
			// Pads the title to 40 characters and right-aligns the cost in 6, so a cost of 500
			// prints as "   500".
			System.out.println(String.format("  %-40s %6d  %s", item.getTitle(), item.getCost(),
					item.getCanRedeem() ? "redeem" : "(not enough points)"));
		}
		soda.findViewById(KR.get("id/solberen_soda_rewardsYourPoints")).performClick();
		// The tab click only queues its fragment commit; idling runs it now, or waitForList would
		// find the old Redeem list, which already has rows, and return at once.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + text(soda, "id/solberen_soda_rewardsYourPoints"));
		list = waitForList(soda);
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			YourPointsItem item = (YourPointsItem) list.getItemAtPosition(i);
			// %tF prints year-month-day, and %+6d always shows the sign, so 25 prints as "   +25"
			// and -10 as "   -10".
			System.out.println(String.format("  %tF  %-40s %+6d", item.getDate(), item.getActivity(), item.getPoints()));
		}
	}
}
