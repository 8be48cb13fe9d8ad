/*
 * The SDK's rewards screen. onCreate builds the navigation list and the two tab labels and opens
 * Redeem in the content frame; every tab switch replaces that fragment with a new one and drops
 * the settings' connect fragments. onResume registers the activity with SolberenSession and runs
 * the maintenance check before any first-showing dialog, and onDestroy unregisters it. Maintenance
 * swaps the whole content view, hides the options menu, and ends with recreate(), which rebuilds
 * the normal screen through onCreate.
 */
package com.solberen.soda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solberen.soda.adapters.NavDrawerListAdapter;
import com.solberen.soda.auth.AuthSource;
import com.solberen.soda.models.NavDrawerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The rewards screen: the Redeem and Your Points tabs, or the settings, chosen from the navigation
 * list, with How it works, the FAQ and Support in the options menu.
 */
public class SodaActivity extends FragmentActivity {
	private static final String TAG = SodaActivity.class.getSimpleName();
	private static final String TAG_CONNECT_TOP = "connectTop";
	private static final String TAG_CONNECT_BOTTOM = "connectBottom";

	/**
	 * True only for a creation without saved state, until the first-showing dialog has been shown.
	 */
	private boolean firstShowing;
	/**
	 * Set when the maintenance layout replaces the normal one; stays set for the rest of this
	 * instance.
	 */
	private boolean maintenanceShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before any layout or id below is looked up.
		KR.init(getResources(), getPackageName());
		setTitle(Xlate.getTranslation(Xlate.menurewards_title, this));
		setContentView(KR.get("layout/solberen_soda_rewards"));

		List<NavDrawerItem> items = new ArrayList<NavDrawerItem>();
		items.add(new NavDrawerItem(Xlate.getTranslation(Xlate.menurewards_title, this), KR.get("drawable/solberen_soda_ic_rewards")));
		items.add(new NavDrawerItem(Xlate.getTranslation(Xlate.menuoptions_settings, this), KR.get("drawable/solberen_soda_ic_settings")));
		ListView drawer = (ListView) findViewById(KR.get("id/solberen_soda_right_drawer"));
		drawer.setAdapter(new NavDrawerListAdapter(this, KR.get("layout/solberen_soda_navdrawer_listitem"), items));
		drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the rewards entry added first above; any other position opens the
				// settings.
				if (position == 0) {
					Analytics.sendEvent(Analytics.CATEGORY_NAV_DRAWER, Analytics.ACTION_REWARDS, null, SodaActivity.this);
					showTab(new RedeemFragment());
				} else {
					Analytics.sendEvent(Analytics.CATEGORY_NAV_DRAWER, Analytics.ACTION_SETTINGS, null, SodaActivity.this);
					showSettings();
				}
			}
		});

		setUpTab("id/solberen_soda_rewardsRedeem", Xlate.rewards_tab1, true);
		setUpTab("id/solberen_soda_rewardsYourPoints", Xlate.rewards_tab2, false);

		// A creation restored from saved state, such as after a rotation, leaves this false, so
		// the first-showing dialog is not repeated.
		firstShowing = savedInstanceState == null;
		// each creation, a rotation or the end of maintenance too, opens on a fresh Rewards tab
		showTab(new RedeemFragment());
	}

	private void setUpTab(String idKey, String xlateKey, final boolean redeem) {
		TextView tab = (TextView) findViewById(KR.get(idKey));
		Xlate.setTextAndContentDescription(tab, xlateKey, this);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.sendEvent(Analytics.CATEGORY_REWARDS_NAV,
						redeem ? Analytics.ACTION_REDEEM : Analytics.ACTION_YOUR_POINTS, null, SodaActivity.this);
				showTab(redeem ? new RedeemFragment() : new YourPointsFragment());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, so the session always points at the activity now in front.
		SolberenSession.setSodaActivity(this);
		checkMaintenanceMode();
		// The dialog waits while the maintenance screen is up, and firstShowing is cleared only
		// when one of the dialogs is actually shown.
		if (firstShowing && !maintenanceShown) {
			firstShowing = false;
			if (FeatureConfig.isEnabled(FeatureConfig.Feature.REWARDS_FTE)) {
				new HowItWorksDialog(this, true);
			} else {
				new MarketingEmailDialogFragment().maybeShow(this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Only the activity that is still registered clears the registration, so a destroyed
			// instance never unsets a different one that has already registered.
			if (SolberenSession.getSodaActivity() == this) {
				SolberenSession.setSodaActivity(null);
			}
		} catch (SolberenException e) {
			Log.d(TAG, e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * Shows the rewards tab given, over the tab bar.
	 */
	private void showTab(Fragment fragment) {
		// The summary bar is hidden by showSettings, so every tab shows it again.
		findViewById(KR.get("id/solberen_soda_rewardsSummary")).setVisibility(View.VISIBLE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The connect fragments sit in the settings containers; removing them in the same
		// transaction as the replace keeps them from staying behind once another fragment fills
		// the content frame.
		for (String tag : new String[] {TAG_CONNECT_TOP, TAG_CONNECT_BOTTOM}) {
			Fragment connect = getSupportFragmentManager().findFragmentByTag(tag);
			if (connect != null) {
				ft.remove(connect);
			}
		}
		// commit() is asynchronous; the new fragment appears only once the main looper runs the
		// transaction.
		ft.replace(KR.get("id/solberen_soda_content_frame"), fragment).commit();
	}

	private void showSettings() {
		findViewById(KR.get("id/solberen_soda_rewardsSummary")).setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction()
				.replace(KR.get("id/solberen_soda_content_frame"), new SettingsFragment()).commit();
	}

	/**
	 * Puts a connect or disconnect fragment for Facebook and for Google+ into the settings,
	 * matching the networks the player has linked.
	 */
	public void replaceConnectionFragments() {
		// The first call may wait on WSKE; later calls answer from the session's cache.
		Set<AuthSource> networks = SolberenSession.getAuthenticatedNetworks();
		getSupportFragmentManager().beginTransaction()
				.replace(KR.get("id/solberen_soda_settings_fragment_container_top"),
						connectFragment(AuthSource.FACEBOOK, networks), TAG_CONNECT_TOP)
				.replace(KR.get("id/solberen_soda_settings_fragment_container_bottom"),
						connectFragment(AuthSource.GOOGLEPLUS, networks), TAG_CONNECT_BOTTOM)
				.commit();
	}

	private static Fragment connectFragment(AuthSource source, Set<AuthSource> networks) {
		Bundle args = new Bundle();
		args.putString("source", source.name());
		// With only FACEBOOK linked, the top fragment gets isAuthenticated true and the bottom
		// one, for GOOGLEPLUS, gets false.
		args.putBoolean("isAuthenticated", networks.contains(source));
		Fragment fragment = new SettingsConnectFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Shows the maintenance screen while Feature.MAINTENANCE_MODE is on, and the rewards again
	 * once it is off.
	 */
	public void checkMaintenanceMode() {
		boolean maintenance = FeatureConfig.isEnabled(FeatureConfig.Feature.MAINTENANCE_MODE);
		// maintenanceShown makes each change act once: entering sends the analytics event and
		// swaps the layout a single time, however often this is called.
		if (maintenance && !maintenanceShown) {
			maintenanceShown = true;
			Analytics.sendEvent(Analytics.CATEGORY_MAINTENANCE, Analytics.ACTION_SHOW, null, this);
			setContentView(KR.get("layout/solberen_soda_maintenance"));
			Xlate.setTextAndContentDescription((TextView) findViewById(KR.get("id/solberen_soda_maintenanceTitle")), Xlate.maintenance_title, this);
			Xlate.setTextAndContentDescription((TextView) findViewById(KR.get("id/solberen_soda_maintenanceText")), Xlate.maintenance_text, this);
			// Rebuilds the menu, so onCreateOptionsMenu runs again and now returns false.
			invalidateOptionsMenu();
		} else if (!maintenance && maintenanceShown) {
			// recreate() builds a new instance, whose onCreate restores the normal layout and
			// whose maintenanceShown starts false again.
			recreate();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu while the maintenance screen is up.
		if (maintenanceShown) {
			return false;
		}
		getMenuInflater().inflate(KR.get("menu/solberen_soda_menu_rewards"), menu);
		menu.findItem(KR.get("id/solberen_soda_menuinfo_howitworks")).setTitle(Xlate.getTranslation(Xlate.menuinfo_howitworks, this));
		menu.findItem(KR.get("id/solberen_soda_menuinfo_faq")).setTitle(Xlate.getTranslation(Xlate.menuinfo_faq, this));
		menu.findItem(KR.get("id/solberen_soda_menuinfo_support")).setTitle(Xlate.getTranslation(Xlate.menuinfo_support, this));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The ids come from method calls at run time rather than from constants, so they are
		// compared in a chain instead of a switch.
		if (id == KR.get("id/solberen_soda_menuinfo_howitworks")) {
			Analytics.sendEvent(Analytics.CATEGORY_REWARDS_OVERFLOW, Analytics.ACTION_HOW_IT_WORKS, null, this);
			new HowItWorksDialog(this, false);
		} else if (id == KR.get("id/solberen_soda_menuinfo_faq")) {
			Analytics.sendEvent(Analytics.CATEGORY_REWARDS_OVERFLOW, Analytics.ACTION_FAQ, null, this);
			new FaqFragment().show(getSupportFragmentManager(), FaqFragment.TAG);
		} else if (id == KR.get("id/solberen_soda_menuinfo_support")) {
			Analytics.sendEvent(Analytics.CATEGORY_REWARDS_OVERFLOW, Analytics.ACTION_SUPPORT, null, this);
			showSupportConfirm();
		} else {
			// Items this menu does not own go to the superclass, which decides what its return
			// value is.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Asks before leaving the game for the support link.
	 */
	private void showSupportConfirm() {
		View view = DialogBuilder.getDialog(Xlate.getTranslation(Xlate.support_title, this),
				Xlate.getTranslation(Xlate.support_text, this), DialogBuilder.DialogType.SUCCESS, this);
		AlertDialog.Builder builder = DialogBuilder.getDialogBuilder(view, this);
		builder.setPositiveButton(Xlate.getTranslation(Xlate.support_buttonok, this), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Analytics.sendEvent(Analytics.CATEGORY_SUPPORT_CONFIRM_POPUP, Analytics.ACTION_OK, null, SodaActivity.this);
				// The support link is a translated string, parsed into a URI and opened with
				// whatever app handles viewing it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Xlate.getTranslation(Xlate.support_link, SodaActivity.this))));
			}
		});
		builder.setNegativeButton(Xlate.getTranslation(Xlate.support_buttoncancel, this), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Analytics.sendEvent(Analytics.CATEGORY_SUPPORT_CONFIRM_POPUP, Analytics.ACTION_CANCEL, null, SodaActivity.this);
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
