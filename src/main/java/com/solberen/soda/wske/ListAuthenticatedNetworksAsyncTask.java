/*
 * Asks AccountsApi which networks a player has linked and converts each returned network name into
 * an AuthSource constant. Names that are null, empty or match no constant are skipped, so the
 * result can be smaller than the server's list. API failures propagate as ApiException.
 */
package com.solberen.soda.wske;

import android.util.Log;

import com.solberen.soda.Settings;
import com.solberen.soda.auth.AuthSource;
import com.solberen.wske.api.AccountsApi;
import com.solberen.wske.client.ApiException;
import com.solberen.wske.model.AuthenticatedNetworkResource;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ListAuthenticatedNetworksAsyncTask extends WSKEAsyncTask<String, Void, Set<AuthSource>> {
	private static final String TAG = ListAuthenticatedNetworksAsyncTask.class.getSimpleName();
	
	public ListAuthenticatedNetworksAsyncTask(Settings settings, WSKECallback<Set<AuthSource>> callback) {
		super(settings, callback);
	}

	@Override
	protected Set<AuthSource> doWork(String... params) throws ApiException {
		// LinkedHashSet keeps the server's order and drops repeated networks.
		Set<AuthSource> authenticatedNetworks = new LinkedHashSet<AuthSource>();
		
		String playerId = params[0];
		
		Log.d(TAG, String.format("ListAuthenticatedNetworks, Client ID: %s, Player ID: %s", settings.getClientId(), playerId));
		
		AccountsApi api = new AccountsApi();
		api.setBasePath(getBasePath());
		
		List<AuthenticatedNetworkResource> authenticatedNetworkResources = api.listAuthenticatedNetworks(settings.getClientId(), playerId);
		
		for (AuthenticatedNetworkResource resource: authenticatedNetworkResources) {
			if (resource != null && resource.getNetwork() != null && !resource.getNetwork().isEmpty()) {
				String name = resource.getNetwork();
				
				// Confirm type exists
				try {
					// Locale.ENGLISH keeps the uppercasing independent of the device locale, so a
					// name in any letter case maps to the constant with the same letters.
					AuthSource authSource = AuthSource.valueOf(name.toUpperCase(Locale.ENGLISH));
					authenticatedNetworks.add(authSource);
				} catch (IllegalArgumentException e) {
					Log.w(TAG, String.format("Invalid network type returned: %s", name));
				}
			}
		}
		
		return authenticatedNetworks;
	}

}
