/*
 * Inflates the settings screen and sets its translated text, then, on each resume, has the host
 * activity rebuild its connection fragments.
 */
package com.solberen.soda;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsFragment extends TrackedFragment {

	static final String TAG = "SettingsFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "SettingsFragment.onCreateView");

		View settingsView = inflater.inflate(KR.get("layout/solberen_soda_settings"), null);

		Xlate.setTextAndContentDescription(settingsView, new Pair[]{
			new Pair(KR.get("id/solberen_soda_settings_text"), "solberen.soda.settings.text"),
		}, getActivity());
		return settingsView;
	}

	@Override
	public void onResume()
	{
		Log.d(TAG, "SettingsFragment.onResume");
		// The cast below requires the host to be a SodaActivity; super.onResume() runs first.
		super.onResume();
		((SodaActivity) this.getActivity()).replaceConnectionFragments();
	}

}
