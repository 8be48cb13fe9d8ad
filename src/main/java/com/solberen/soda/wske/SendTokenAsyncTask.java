/*
 * Sends a player's auth token for one network to AccountsApi and reports TRUE on success. A 409
 * response is passed to setError with WSKE.INVALID_AUTH_TOKEN and gives a FALSE result, while
 * every other ApiException is rethrown to the caller.
 */
package com.solberen.soda.wske;

import android.util.Log;

import com.solberen.soda.Settings;
import com.solberen.soda.auth.AuthSource;
import com.solberen.wske.api.AccountsApi;
import com.solberen.wske.client.ApiException;
import com.solberen.wske.model.AuthTokenResource;

import java.util.Arrays;
import java.util.Locale;

public class SendTokenAsyncTask extends WSKEAsyncTask<SendTokenData, Void, Boolean> {
	private static final String TAG = SendTokenAsyncTask.class.getSimpleName();
	
	public static final int TOKEN_INVALID_CODE = 409;
	
	public SendTokenAsyncTask(Settings settings, WSKECallback<Boolean> callback) {
		super(settings, callback);
	}

	@Override
	protected Boolean doWork(SendTokenData... params) throws ApiException {
		Log.d(TAG, String.format("doWork(%s)", Arrays.toString(params)));
		
		// Stays FALSE unless sendToken returns normally.
		Boolean result = Boolean.FALSE;
		SendTokenData data = params[0];
		
		String playerId = data.getPlayerId();
		String token = data.getToken();
		AuthSource authSource = data.getAuthSource();
		
		try {
			Log.d(TAG, String.format("SendToken, Client ID: %s, Player ID: %s, Network: %s", settings.getClientId(), playerId, authSource));
			
			AccountsApi api = new AccountsApi();
			api.setBasePath(getBasePath());
			
			AuthTokenResource authToken = new AuthTokenResource();
			authToken.setAuthToken(token);
			// The network argument is the enum name lowercased with Locale.ENGLISH, the reverse of
			// the uppercasing in ListAuthenticatedNetworksAsyncTask.
			api.sendToken(authToken, settings.getClientId(), playerId, authSource.name().toLowerCase(Locale.ENGLISH));
			result = Boolean.TRUE;
		} catch (ApiException e) {
			// Only this status is handled here; doWork then returns FALSE without throwing.
			if (e.getCode() == TOKEN_INVALID_CODE) {
				// Handle status code 409 locally.
				setError("Authentication Token is Invalid", e, WSKE.INVALID_AUTH_TOKEN);
			}
			else {
				throw e;
			}
		}

		return result;
		
	}
	
	

}
