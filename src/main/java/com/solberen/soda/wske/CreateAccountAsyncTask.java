/*
 * Background task that asks the accounts endpoint to create an account for a player. It sends the
 * app's client ID from Settings together with the player ID and certificate taken from
 * CreateAccountData. The server's reply string reaches the callback through WSKEAsyncTask, and
 * anything the call throws goes to onError instead.
 */
package com.solberen.soda.wske;

import android.util.Log;

import com.solberen.soda.Settings;
import com.solberen.wske.api.AccountsApi;

public class CreateAccountAsyncTask extends WSKEAsyncTask<CreateAccountData, Void, String> {
	private static final String TAG = CreateAccountAsyncTask.class.getSimpleName();

	public CreateAccountAsyncTask(Settings settings, WSKECallback<String> callback) {
		super(settings, callback);
	}

	/**
	 * Only params[0] is read. Returns the account's player ID as the server reports it.
	 */
	@Override
	protected String doWork(CreateAccountData... params) throws Throwable {
		CreateAccountData data = params[0];
		Log.d(TAG, String.format("CreateAccount, Client ID: %s, Data: %s", settings.getClientId(), data));

		AccountsApi api = new AccountsApi();
		api.setBasePath(getBasePath());

		return api.createAccount(settings.getClientId(), data.getPlayerId(), data.getPlayerCertificate());
	}

}
