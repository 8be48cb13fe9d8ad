/*
 * Background task that unlinks an external sign-in network's token from a player account.
 * SendTokenData carries the player ID, the AuthSource and the token. The token travels in an
 * AuthTokenResource body, and the network is sent as the enum's name in lower case. The callback
 * then sees TRUE or an onError call.
 */
package com.solberen.soda.wske;

import android.util.Log;

import com.solberen.soda.Settings;
import com.solberen.soda.auth.AuthSource;
import com.solberen.wske.api.AccountsApi;
import com.solberen.wske.model.AuthTokenResource;

import java.util.Arrays;
import java.util.Locale;

public class RemoveTokenAsyncTask extends WSKEAsyncTask<SendTokenData, Void, Boolean> {
	private static final String TAG = RemoveTokenAsyncTask.class.getSimpleName();

	public RemoveTokenAsyncTask(Settings settings, WSKECallback<Boolean> callback) {
		super(settings, callback);
	}

	/**
	 * Unlinks the network in params[0] from the player. TRUE is returned once the API call
	 * returns; any failure is thrown rather than returned as FALSE.
	 */
	@Override
	protected Boolean doWork(SendTokenData... params) throws Throwable {
		Log.d(TAG, String.format("doWork(%s)", Arrays.toString(params)));

		SendTokenData data = params[0];

		String playerId = data.getPlayerId();
		AuthSource authSource = data.getAuthSource();

		Log.d(TAG, String.format("RemoveToken, Client ID: %s, Player ID: %s, Network: %s", settings.getClientId(), playerId, authSource));

		AccountsApi api = new AccountsApi();
		api.setBasePath(getBasePath());

		AuthTokenResource authToken = new AuthTokenResource();
		authToken.setAuthToken(data.getToken());
		// Lowercase with Locale.ENGLISH, as in SendTokenAsyncTask.
		api.removeToken(authToken, settings.getClientId(), playerId, authSource.name().toLowerCase(Locale.ENGLISH));

		return Boolean.TRUE;
	}

}
