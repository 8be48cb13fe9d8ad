/*
 * Holds the SDK's session state in static fields that every other class reads. start must come
 * first: it stores the game's activity, settings, player and callback, clears every cache, then
 * sends a play event whose success leads to maybeCheckForNewRewards. That check polls WSKE for
 * loyalty events until some carry points or the retry timeout is near, then shows a notification
 * over the game. Getters that need a started session throw SolberenException until start has
 * stored the activity.
 */
package com.solberen.soda;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solberen.soda.auth.AuthSource;
import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;
import com.solberen.wske.model.LoyaltyEventResource;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The game's entry to the SDK. The game calls start once with its Activity, then openRewards
 * when the player taps its rewards button.
 */
public class SolberenSession {
	private static final String TAG = SolberenSession.class.getSimpleName();

	private static Activity clientActivity;
	private static Settings settings;
	private static String playerId;
	private static SolberenCallback callback;
	private static SodaActivity sodaActivity;
	private static String authToken;
	private static String rewardPayload;
	/**
	 * Null until first read from WSKE, and again after clearCachedAuthenticatedNetworks.
	 */
	private static Set<AuthSource> authenticatedNetworks;

	/**
	 * Starts the SDK for the game: loads the feature flags, translations and support link, then
	 * registers the play and looks for the rewards it earned.
	 */
	public static void start(Activity activity, Settings settings, String playerId, SolberenCallback callback) throws SolberenException {
		SolberenSession.clientActivity = activity;
		SolberenSession.settings = settings;
		SolberenSession.playerId = playerId;
		SolberenSession.callback = callback;
		// Every cache is cleared so that a new start never shows the networks, points or items of
		// an earlier session.
		authenticatedNetworks = null;
		RewardsFragment.clearCachedPoints();
		RedeemFragment.clearCachedItems();
		YourPointsFragment.clearCachedItems();
		KR.init(activity.getResources(), activity.getPackageName());
		Analytics.sendEvent(Analytics.CATEGORY_FRAMEWORK, Analytics.ACTION_GAME_SESSION_START, null, activity);
		FeatureConfig.get();
		Xlate.loadTranslations(activity, false);
		Xlate.setSupportLink(activity);
		// The time is taken before the play event is sent, so events that the play earns are not
		// dated earlier than it.
		final Date since = new Date();
		WSKE.sendPlayEvent(activity, settings, false, new WSKECallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				try {
					maybeCheckForNewRewards(since);
				} catch (SolberenException e) {
					Log.e(TAG, "maybeCheckForNewRewards(): " + e.getMessage());
				}
			}

			@Override
			public void onError(String message, Throwable error, int statusCode) {
				Log.e(TAG, "Could not send the play event: " + message);
			}
		}, playerId);
	}

	/**
	 * Opens the rewards screen over the game.
	 */
	public static void openRewards() throws SolberenException {
		// getClientActivity throws before start, so clientActivity is non-null by the time the
		// Intent is built.
		getClientActivity().startActivity(new Intent(clientActivity, SodaActivity.class));
	}

	/**
	 * The developer payload sent with the next redemption, handed back in its receipt.
	 */
	public static void setRewardPayload(String payload) {
		rewardPayload = payload;
	}

	public static String getRewardPayload() {
		return rewardPayload;
	}

	public static Settings getSettings() throws SolberenException {
		// Called only for its check: settings are handed out only once the session has started.
		getClientActivity();
		return settings;
	}

	/**
	 * May be null when the game started the session without a player.
	 */
	public static String getPlayerId() throws SolberenException {
		// Called only for its check, as in getSettings.
		getClientActivity();
		return playerId;
	}

	public static Activity getClientActivity() throws SolberenException {
		if (clientActivity == null) {
			throw new SolberenException("The session has not started");
		}
		return clientActivity;
	}

	public static SolberenCallback getCallback() throws SolberenException {
		if (callback == null) {
			throw new SolberenException("The session has no callback");
		}
		return callback;
	}

	public static SodaActivity getSodaActivity() throws SolberenException {
		if (sodaActivity == null) {
			throw new SolberenException("The rewards screen is not showing");
		}
		return sodaActivity;
	}

	static void setSodaActivity(SodaActivity activity) {
		// SodaActivity sets this on resume and clears it on destroy; null means the rewards screen
		// is not showing.
		sodaActivity = activity;
	}

	public static Locale getLocale() {
		return Locale.getDefault();
	}

	public static String getAuthToken() {
		return authToken;
	}

	public static void setAuthToken(String token) {
		authToken = token;
	}

	/**
	 * Asks WSKE, and waits for it (on the UI thread a few seconds at most), the first time; later
	 * calls answer from the cache.
	 */
	public static Set<AuthSource> getAuthenticatedNetworks() {
		if (authenticatedNetworks == null && clientActivity != null) {
			Set<AuthSource> networks = WSKE.listAuthenticatedNetworks(clientActivity, settings, true, null, playerId);
			// A null answer leaves the cache null, so the next call asks WSKE again instead of
			// storing a failure.
			if (networks != null) {
				authenticatedNetworks = networks;
			}
		}
		// The empty set returned when nothing is cached is new and not stored; a cached set is
		// returned as the cache itself.
		return authenticatedNetworks == null ? new LinkedHashSet<AuthSource>() : authenticatedNetworks;
	}

	public static void setAuthenticatedNetworks(AuthSource authSource) {
		if (authSource == null) {
			return;
		}
		// Creating the set here makes the cache non-null, so later getAuthenticatedNetworks calls
		// answer from it without asking WSKE.
		if (authenticatedNetworks == null) {
			authenticatedNetworks = new LinkedHashSet<AuthSource>();
		}
		authenticatedNetworks.add(authSource);
	}

	public static void clearCachedAuthenticatedNetworks() {
		authenticatedNetworks = null;
	}

	public static boolean isNetworkOnline() {
		// Before start there is no context to ask, and the answer is offline.
		if (clientActivity == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) clientActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Hands the receipt of a redemption to the game.
	 */
	public static void doOnReward(LoyaltyRedemptionReceipt receipt) {
		// Without a callback the receipt is dropped without notice.
		if (callback != null) {
			callback.onReward(receipt);
		}
	}

	/**
	 * With Feature.REWARDS_NOTIFICATIONS on, asks for the loyalty events since the given time,
	 * again every retry interval until the retry timeout while none has come, and shows the points
	 * they earned in a notification over the game.
	 */
	public static void maybeCheckForNewRewards(Date since) throws SolberenException {
		if (!FeatureConfig.isEnabled(FeatureConfig.Feature.REWARDS_NOTIFICATIONS)) {
			return;
		}
		// The deadline is fixed once here, and every retry measures against it.
		long deadline = System.currentTimeMillis() + FeatureConfig.getLong(FeatureConfig.LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS);
		// The first request passes 0 as millis2Sleep; retries pass the retry interval instead.
		checkForNewRewards(since, 0L, deadline);
	}

	private static void checkForNewRewards(final Date since, long millis2Sleep, final long deadline) throws SolberenException {
		WSKE.getLoyaltyEvents(getClientActivity(), getSettings(), millis2Sleep, since, new WSKECallback<List<LoyaltyEventResource>>() {
			@Override
			public void onSuccess(List<LoyaltyEventResource> events) {
				int points = 0;
				if (events != null) {
					for (LoyaltyEventResource event : events) {
						// Only positive, non-null points count: events of 10, none, -5 and 20 add
						// up to 30.
						if (event.getPoints() != null && event.getPoints() > 0) {
							points += event.getPoints();
						}
					}
				}
				try {
					long interval = FeatureConfig.getLong(FeatureConfig.LOYALTY_EVENT_RETRY_INTERVAL_MILLIS);
					if (points > 0) {
						showRewardsNotification(points);
					} else if (System.currentTimeMillis() + interval < deadline) {
						// Each retry is started from the previous answer's callback, so at most
						// one request is outstanding at a time.
						checkForNewRewards(since, interval, deadline);
					}
				} catch (SolberenException e) {
					Log.e(TAG, "checkForNewRewards(): " + e.getMessage());
				}
			}

			@Override
			public void onError(String message, Throwable error, int statusCode) {
				// An error ends the polling; no further request is made.
				Log.e(TAG, "Could not get the loyalty events: " + message);
			}
		}, getPlayerId(), 1);
	}

	private static void showRewardsNotification(int points) throws SolberenException {
		final Activity activity = getClientActivity();
		final Dialog dialog = new Dialog(activity, KR.get("style/SolberenSodaRewardsNotificationDialog"));
		View view = activity.getLayoutInflater().inflate(KR.get("layout/solberen_soda_notification"), null);
		((TextView) view.findViewById(KR.get("id/solberen_soda_notificationPoints"))).setText("+" + points);
		Xlate.setTextAndContentDescription((TextView) view.findViewById(KR.get("id/solberen_soda_notificationText")),
				Xlate.menurewards_title, activity);
		Button redeem = (Button) view.findViewById(KR.get("id/solberen_soda_notificationRedeem"));
		Xlate.setTextAndContentDescription(redeem, Xlate.notification_redeem, activity);
		redeem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.sendEvent(Analytics.CATEGORY_NOTIFICATIONS, Analytics.ACTION_REDEEM, null, activity);
				dialog.dismiss();
				// The dialog is dismissed first, and then the rewards screen opens over the game.
				activity.startActivity(new Intent(activity, SodaActivity.class));
			}
		});
		dialog.setContentView(view);
		Analytics.sendEvent(Analytics.CATEGORY_NOTIFICATIONS, Analytics.ACTION_SHOW, null, activity);
		dialog.show();
	}
}
