/*
 * Background task that records a player's marketing email and opt-in choice with the accounts
 * endpoint, sending the client ID from Settings alongside the values in UpdateMarketingEmailData.
 * The callback sees TRUE once the call returns, or onError if it throws.
 */
package com.solberen.soda.wske;

import android.util.Log;

import com.solberen.soda.Settings;
import com.solberen.wske.api.AccountsApi;

public class UpdateMarketingEmailAsyncTask extends WSKEAsyncTask<UpdateMarketingEmailData, Void, Boolean> {
	private static final String TAG = UpdateMarketingEmailAsyncTask.class.getSimpleName();

	public UpdateMarketingEmailAsyncTask(Settings settings, WSKECallback<Boolean> callback) {
		super(settings, callback);
	}

	/**
	 * Only params[0] is read; its opt-in value ("in" or "out") is sent unchanged. TRUE is returned
	 * once the API call returns; any failure is thrown.
	 */
	@Override
	protected Boolean doWork(UpdateMarketingEmailData... params) throws Throwable {
		UpdateMarketingEmailData data = params[0];
		Log.d(TAG, String.format("UpdateMarketingEmail, Client ID: %s, Data: %s", settings.getClientId(), data));

		AccountsApi api = new AccountsApi();
		api.setBasePath(getBasePath());

		api.updateMarketingEmail(settings.getClientId(), data.getPlayerId(), data.getEmail(), data.getOptIn());

		return Boolean.TRUE;
	}

}
