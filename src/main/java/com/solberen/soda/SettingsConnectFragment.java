/*
 * Shows either a connect button or a disconnect link for one sign-in source, chosen from the
 * fragment arguments "source" and "isAuthenticated". A click stores the source and action in
 * static fields, sends an analytics Start event, and calls connect() or disconnect(), both of
 * which hand the shared authCallback to Auth. The callback retries after a token error and shows a
 * dialog after other errors. On completion it either finishes a pending disconnect, or records the
 * network, rebuilds the connection fragments and reloads loyalty points after a delay. The
 * instance flags authenticatingToDisconnect and disconnecting steer the callback until
 * clearState() resets them.
 */
package com.solberen.soda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.TextView;

import com.solberen.soda.auth.Auth;
import com.solberen.soda.auth.AuthCallback;
import com.solberen.soda.auth.AuthException;
import com.solberen.soda.auth.AuthSource;
import com.solberen.soda.auth.AuthTokenException;

import java.util.concurrent.TimeUnit;

public class SettingsConnectFragment extends TrackedFragment {

	private static final String TAG = "SettingsConnectFragment";
	
	private AuthSource source = AuthSource.FACEBOOK;
	/**
	 * Static, so every instance shares them; the callback reads them for analytics labels, and a
	 * null source makes onComplete() skip recording a network.
	 */
	private static AuthSource currentAuthSource = null;
	private static String currentAction = "";
	
	private boolean authenticatingToDisconnect = false;
	private boolean disconnecting = false;
	
	/**
	 * Converted to milliseconds in onComplete(), so 5 becomes 5000 passed as millis2Sleep.
	 */
	private static final long SECONDS_TO_GET_INFO = 5;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		// The arguments must hold "source" as the exact name of an AuthSource constant, or valueOf
		// throws.
		source = AuthSource.valueOf(args.getString("source"));
		// Bundle.getBoolean yields false when the key is absent, so the connect button is shown by
		// default.
		boolean isAuthenticated = args.getBoolean("isAuthenticated");
				
		View view = inflater.inflate(KR.get("layout/solberen_soda_settings_connect"), null);		
		Analytics.setHardwareBackTracker(view, "SettingsConnectFragment", getActivity());
		if(isAuthenticated)
			showDisconnectLink(view);
		else showButton(view);
		return view;
	}
	
		
	private void showButton(View v)
	{
		Button b = (Button) v.findViewById(KR.get("id/solberen_soda_settings_connect_button"));
		// Only GOOGLEPLUS gets its own text and colour; any other source falls to the Facebook
		// styling.
		switch(source) {
		case GOOGLEPLUS:
			Xlate.setTextAndContentDescription(b, "solberen.soda.settings.buttongoogle", getActivity());
			b.setBackgroundColor(getResources().getColor(KR.get("color/solberen_soda_buttongoogle")));
			break;
		default:
			Xlate.setTextAndContentDescription(b, "solberen.soda.settings.buttonfacebook", getActivity());
			b.setBackgroundColor(getResources().getColor(KR.get("color/solberen_soda_buttonfacebook")));
			break;
		}
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Set before the asynchronous call so the callback's Fail and Success events
					// and onComplete() see this source and action.
					currentAuthSource = source;
					currentAction = "Connect";
					Analytics.sendEvent("Settings", currentAction + Analytics.nameOf(currentAuthSource), "Start", getActivity());
					SettingsConnectFragment.this.connect();
				}
				catch(SolberenException ke) {
					Log.e(TAG, ke.getMessage(), ke);
				}
			}
		});
	}
	
	
	private void showDisconnectLink(View v)
	{		
		TextView tvLink = (TextView) v.findViewById(KR.get("id/solberen_soda_settings_disconnect_link"));
		TextView tvExplanation = (TextView) v.findViewById(KR.get("id/solberen_soda_settings_disconnect_explanation"));
		String explanationXlateKey;
		switch(source) {
		case GOOGLEPLUS:
			Xlate.setTextAndContentDescription(tvLink, "solberen.soda.settings.linkgoogle", getActivity());
			explanationXlateKey = "solberen.soda.settings.explanationgoogle";
			break;
		default:
			Xlate.setTextAndContentDescription(tvLink, "solberen.soda.settings.linkfacebook", getActivity());
			explanationXlateKey = "solberen.soda.settings.explanationfacebook";
			break;
		}
		
		// The explanation text is filled only when no token is stored; with a token the view keeps
		// its layout text.
		String authToken = SolberenSession.getAuthToken();
		if(authToken == null || authToken.isEmpty()) {
			Xlate.setTextAndContentDescription(tvExplanation, explanationXlateKey, getActivity());
		}
		
		tvLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					currentAuthSource = source;
					currentAction = "Disconnect";
					Analytics.sendEvent("Settings", currentAction + Analytics.nameOf(currentAuthSource), "Start", getActivity());
					SettingsConnectFragment.this.disconnect();
				}
				catch(SolberenException ke) {
					Log.e(TAG, ke.getMessage(), ke);
				}
			}
		});
		
		// the connect button is not used while already connected
		Button b = (Button) v.findViewById(KR.get("id/solberen_soda_settings_connect_button"));
		ViewManager vm = (ViewManager) b.getParent();
		vm.removeView(b);
	}
	
	private void connect()
	throws SolberenException
	{
		Auth.authenticate(SolberenSession.getSodaActivity(), source, authCallback);
	}
	
	private void disconnect()
	throws SolberenException
	{
		// Clearing currentAuthSource means a completed logout records no network and sends no
		// Success event, though fragments are still rebuilt.
		authenticatingToDisconnect = false; 
		disconnecting = true;
		currentAuthSource = null;
		String authToken = SolberenSession.getAuthToken();
		if(authToken != null && !authToken.isEmpty())
			Auth.logout(SolberenSession.getSodaActivity(), source, authToken, authCallback);
		else {
			// without a token we must authenticate first; onComplete() then disconnects
			authenticatingToDisconnect = true; 
			Auth.authenticate(SolberenSession.getSodaActivity(), source, authCallback, true);
		}
	}
	
		
	private AuthCallback authCallback = new AuthCallback() {
		
		// Posts the fragment swap to the UI thread; a SolberenException from fetching the activity
		// or from the swap is only logged.
		private void replaceConnectionFragments() {
			try {
				SolberenSession.getSodaActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							SolberenSession.getSodaActivity().replaceConnectionFragments();
						}
						catch(SolberenException ke) {
							Log.e(TAG, "replaceConnectionFragments(): cannot run(): " + ke.getMessage(), ke);
						}
					}
				});
			}
			catch(SolberenException ke) {
				Log.e(TAG, "replaceConnectionFragments(): cannot runOnUiThread() " + ke.getMessage(), ke);
			}
		}
		
		@Override
		public void onError(AuthException ae)
		{
			// Runs before currentAuthSource is cleared below, so the Fail event still names the
			// source that failed.
			Analytics.sendEvent("Settings", currentAction + Analytics.nameOf(currentAuthSource), "Fail", getActivity());
			Log.d(TAG, "authCallback.onError");
			// On a token error the stored token is dropped and the same operation is retried, with
			// its source kept for onComplete(). A retried disconnect then takes the
			// authenticate-first path, because the token is now null.
			if(ae instanceof AuthTokenException){
				SolberenSession.setAuthToken(null);
				try {
					if (disconnecting) {
						disconnect();
					} else {
						connect();
					}
				}
				catch(SolberenException ke) {
					Log.e(TAG, "onError(): cannot call connect() or disconnect(): " + ke.getMessage(), ke);
				}
			}else {
				currentAuthSource = null;
				// Captured in a final local so the posted Runnable can use it.
				final String message = ae.getLocalizedMessage();
				try {
					SolberenSession.getSodaActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setUpAuthErrorDialog(message);
							
						}
					});
				} catch (SolberenException ke1) {
					Log.e(TAG, "onError(): cannot runOnUiThread() " + ke1.getMessage(), ke1);
				}
				// The fragments are rebuilt and the flags reset right after the dialog is posted,
				// not after it is dismissed.
				replaceConnectionFragments();	
				clearState();
			}
		}
		
		private void setUpAuthErrorDialog(String message){
			Activity activity = getActivity();
			// getActivity() returns null once the fragment is detached, and then no dialog is
			// shown.
			if (activity == null) {
				Log.e(TAG, "setUpAuthErrorDialog(): activity is null; did screen rotate?");
				return;
			}
			View errorView =  DialogBuilder.getDialog(
					Xlate.getTranslation("solberen.soda.login.errortitle", activity),
					message,
					DialogBuilder.DialogType.ERROR,
					activity
			);
			
			AlertDialog.Builder submitBuilder = DialogBuilder.getDialogBuilder(errorView,activity);
			submitBuilder.setView(errorView);
			submitBuilder.setNeutralButton(Xlate.getTranslation("solberen.soda.login.errorclose", activity),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			submitBuilder.show();
		}

		@Override
		public void onComplete()
		{
			Log.d(TAG, "authCallback.onComplete authenticatingToDisconnect=" + authenticatingToDisconnect);
			// Example: a disconnect with no token sets this flag and authenticates; here
			// disconnect() runs again, calling logout if a token is now stored or authenticating
			// again if not, and the next onComplete() takes the else branch.
			if (authenticatingToDisconnect) {
				try {
					disconnect();
				}
				catch(SolberenException ke) {
					Log.e(TAG, "Auth.logout(): " + ke.getMessage(), ke);
				}
			}
			else {
				// Non-null only after a connect, because disconnect() clears it.
				if (currentAuthSource != null) {
					SolberenSession.setAuthenticatedNetworks(currentAuthSource);
					Analytics.sendEvent("Settings", currentAction + Analytics.nameOf(currentAuthSource), "Success", getActivity());
				}
				replaceConnectionFragments();
				
				try {
					// Waits SECONDS_TO_GET_INFO seconds, 5000 ms, before the loyalty request; a
					// failure is only logged.
					RewardsFragment.loadLoyaltyInformation(getActivity(), TimeUnit.SECONDS.toMillis(SECONDS_TO_GET_INFO));
				}
				catch(SolberenException kce) {
					Log.e(TAG, "loadLoyaltyInformation(): " + kce.getMessage());
				}
				clearState();
			}
		}
		
		@Override
		public void onCancel() {
			// Cancel only resets the flags; the fragments are not rebuilt and currentAuthSource
			// keeps its value.
			Log.d(TAG, "authCallback.onCancel");
			clearState();
		}
		
		@Override
		public void onBack()
		{
			Log.d(TAG, "authCallback.onBack");
			clearState();
		}
	};
	
	/**
	 * Called at the end of each outcome path so a later callback does not act on a stale
	 * disconnect.
	 */
	private void clearState()
	{
		authenticatingToDisconnect = false;
		disconnecting = false;
	}
	
}
