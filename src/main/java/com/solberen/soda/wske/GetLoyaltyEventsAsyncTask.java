/*
 * Background task that lists a player's loyalty events, after an optional pause that is fixed when
 * the task is built. It takes the player ID, page and since stamp from GetLoyaltyEventsData, adds
 * the client ID, and passes the server's list to the callback through WSKEAsyncTask.
 */
package com.solberen.soda.wske;

import android.util.Log;

import com.solberen.soda.Settings;
import com.solberen.wske.api.LoyaltyApi;
import com.solberen.wske.model.LoyaltyEventResource;

import java.util.List;

public class GetLoyaltyEventsAsyncTask extends WSKEAsyncTask<GetLoyaltyEventsData, Void, List<LoyaltyEventResource>> {
	private static final String TAG = GetLoyaltyEventsAsyncTask.class.getSimpleName();

	/**
	 * Pause in milliseconds, applied on the background thread before the request; each task
	 * instance keeps the value it was built with.
	 */
	private long millis2Sleep;

	public GetLoyaltyEventsAsyncTask(Settings settings, long millis2Sleep, WSKECallback<List<LoyaltyEventResource>> callback) {
		super(settings, callback);
		this.millis2Sleep = millis2Sleep;
	}

	/**
	 * Only params[0] is read: its page and since stamp go to the server as they are (either may be
	 * null).
	 */
	@Override
	protected List<LoyaltyEventResource> doWork(GetLoyaltyEventsData... params) throws Throwable {
		// Optional delay before the request; zero or a negative value skips it, and an interrupt
		// during the sleep is thrown out of doWork.
		if (millis2Sleep > 0) {
			Thread.sleep(millis2Sleep);
		}

		LoyaltyApi api = new LoyaltyApi();
		api.setBasePath(getBasePath());

		GetLoyaltyEventsData data = params[0];
		Log.d(TAG, String.format("GetLoyaltyEvents, Client ID: %s, Data: %s", settings.getClientId(), data));
		return api.listLoyaltyEvents(settings.getClientId(), data.getPlayerId(), data.getPage(), data.getTimeStamp());
	}
}
