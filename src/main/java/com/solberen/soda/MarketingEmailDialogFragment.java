/*
 * Shows a dialog that asks the player for a marketing email address, records their opt-in or
 * opt-out choice, and decides when the dialog may appear again. onCreateDialog builds the view and
 * attaches the button handlers once the dialog is shown. The OK handler runs validateSignup, which
 * either writes an error into the dialog or calls sendEmail to post the choice through WSKE and
 * then dismiss. The skip handler stores the next allowed collection time under
 * NEXT_EMAIL_COLLECTION_MILLIS in the shared preferences, and shouldShow reads that same value to
 * gate maybeShow.
 */
package com.solberen.soda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;

import java.util.Date;

public class MarketingEmailDialogFragment extends TrackedDialogFragment {
	static final String TAG = MarketingEmailDialogFragment.class
			.getSimpleName();

	/**
	 * Read only by onCreateDialog to toggle the success message; a fragment rebuilt through the
	 * no-argument constructor gets false.
	 */
	private boolean showSuccessMsg = false;

	/**
	 * Values sent to WSKE.updateMarketingEmail; getOpt maps the opt flag onto one of them, true to
	 * OPT_IN and false to OPT_OUT.
	 */
	private static final String OPT_IN = "in";
	private static final String OPT_OUT = "out";

	// Re-attempt marketing email opt-in after a week
	private static final long NEXT_EMAIL_COLLECTION_MILLIS_DELAY = 7 * 24 * 60 * 60 * 1000;
	// For testing: re-attempt after 5 minutes
	private static final long NEXT_EMAIL_COLLECTION_MILLIS_DELAY_TEST = 5 * 60 * 1000;

	/**
	 * Preference key for the epoch-millisecond time before which the dialog stays hidden; 0, the
	 * default when the key is absent, means no skip has been recorded yet.
	 */
	public static final String NEXT_EMAIL_COLLECTION_MILLIS = Utility.PREFS_NAME
			+ "_NEXT_EMAIL_COLLECTION";

	/**
	 * When the framework recreates the fragment it uses the no-argument constructor, so this
	 * argument is not carried over; the lint check for that is suppressed here.
	 */
	@SuppressLint("ValidFragment")
	public MarketingEmailDialogFragment(boolean showSuccessMsg) {
		setShowSuccessMsg(showSuccessMsg);
	}

	/**
	 * Allows the android.support.v4.app.FragmentManager to instantiate this fragment when
	 * recreating after rotation.
	 */
	public MarketingEmailDialogFragment() {
		// Defaulting showSuccessMsg to false on rotate.  However, the success dialog is displayed
		// and dismissed quickly after success, so presumably not encountering rotate.
		this(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		//Keep this dialog across rotates.
		setRetainInstance(true);
	}

	/**
	 * Button click handlers are not wired here because AlertDialog creates its Button views only
	 * when the dialog is first shown, so they are attached in the show listener below.
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View view = inflater.inflate(KR.get("layout/solberen_soda_marketingemail"), null);
		Analytics.setHardwareBackTracker(view, TAG, getActivity());

		TextView msgView = (TextView) view
				.findViewById(KR.get("id/solberen_soda_marketingemail_successmessage"));

		// The success message view is optional in the layout; when present it shows HTML-formatted
		// translated text only if showSuccessMsg was set, and otherwise it is hidden and emptied.
		if (msgView != null) {
			if (showSuccessMsg()) {
				msgView.setVisibility(View.VISIBLE);
				msgView.setText(Html.fromHtml(Xlate.getTranslation(
						"solberen.soda.redeem.successmessage", getActivity())));
			} else {
				msgView.setVisibility(View.GONE);
				msgView.setText("");
			}
		} else {
			Log.d(TAG, "id_marketingemail_successmessage is null");
		}

		TextView titleTv = (TextView) view
				.findViewById(KR.get("id/solberen_soda_marketingemail_title"));
		Xlate.setTextAndContentDescription(titleTv,
				"solberen.soda.marketingemail.title", getActivity());
		TextView textTv = (TextView) view
				.findViewById(KR.get("id/solberen_soda_marketingemail_text"));
		Xlate.setTextAndContentDescription(textTv,
				"solberen.soda.marketingemail.text", getActivity());
		CheckBox cb = (CheckBox) view
				.findViewById(KR.get("id/solberen_soda_marketingemail_checkbox"));
		Xlate.setTextAndContentDescription(cb,
				"solberen.soda.marketingemail.checkbox", getActivity());

		// NEEDNOTASK hides the checkbox but checks it, CHECKED shows it pre-checked, and any other
		// rule shows it unchecked. Because the box is hidden only when checked, validateSignup can
		// reach sendEmail only with isOptChecked true.
		switch(FeatureConfig.getEmailOptInRule()){
		case NEEDNOTASK:
			cb.setVisibility(View.GONE);
			cb.setChecked(true);
			break;
		default:
			cb.setVisibility(View.VISIBLE);
			cb.setChecked(false);
			break;
		case CHECKED:
			cb.setVisibility(View.VISIBLE);
			cb.setChecked(true);
			break;
		}

		EditText etEmail = (EditText) view
				.findViewById(KR.get("id/solberen_soda_marketingemail_email"));
		etEmail.setHint(Xlate.getTranslation("solberen.soda.marketingemail.hint",
				getActivity()));

		builder.setView(view);

		// Both buttons get null listeners here and their real ones in onShow: a listener set on
		// the Button itself replaces AlertDialog's default handling, which would dismiss the
		// dialog even when validation fails. Back presses and outside touches are disabled, so
		// only these buttons close it.
		builder.setCancelable(false)
				.setPositiveButton(
						Xlate.getTranslation(
								"solberen.soda.marketingemail.buttonok",
								getActivity()), null)
				.setNegativeButton(
						Xlate.getTranslation(
								"solberen.soda.marketingemail.buttonskip",
								getActivity()), null);

		final AlertDialog emailDialog = builder.create();

		emailDialog.setCanceledOnTouchOutside(false);

		// Have to do this here else there is a null pointer error when at a
		// rotational state
		emailDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {

				Button btnPositive = emailDialog
						.getButton(AlertDialog.BUTTON_POSITIVE);

				btnPositive.setBackgroundColor(getActivity().getResources()
						.getColor(KR.get("color/solberen_soda_orange")));
				btnPositive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						try {
							// On success nothing closes the dialog until the WSKE callback
							// dismisses it; a SolberenException from sendEmail is only logged and
							// leaves the dialog open.
							validateSignup(emailDialog);
						} catch (SolberenException e) {
							Log.e(TAG, e.getMessage());
						}
					}
				});

				Button btnNegative = emailDialog
						.getButton(AlertDialog.BUTTON_NEGATIVE);

				btnNegative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SharedPreferences generalSettings = getActivity()
								.getSharedPreferences(
										Utility.PREFS_NAME,
										android.content.Context.MODE_PRIVATE);
						SharedPreferences.Editor generalEditor = generalSettings
								.edit();

						// FLAG_DEBUGGABLE selects the short delay: 5 minutes (300,000 ms) in
						// debuggable builds, otherwise 7 days (604,800,000 ms, which still fits in
						// the int arithmetic of the constant).
						boolean isDebuggable = (0 != (getActivity()
								.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
						long respawnMillisDelay;
						if (isDebuggable) {
							respawnMillisDelay = NEXT_EMAIL_COLLECTION_MILLIS_DELAY_TEST;
						} else {
							respawnMillisDelay = NEXT_EMAIL_COLLECTION_MILLIS_DELAY;
						}

						long now = System.currentTimeMillis();

						// Look for the scheduled date to see if we've been skipped before
						long futureMillis = generalSettings.getLong(
								NEXT_EMAIL_COLLECTION_MILLIS, 0);

						Log.d(TAG, "NEXT_EMAIL_COLLECTION was scheduled for " + futureMillis/1000);

						// First skip: the stored value is 0, so the dialog is postponed by one
						// delay, e.g. now + 604,800,000 ms. Any later skip postpones it by 100
						// delays (60,480,000,000 ms, about 700 days, computed in long) and also
						// reports an opt-out through sendEmail.
						if( futureMillis == 0 ) {
							futureMillis = now + respawnMillisDelay;
						} else {
							// Take the user's word opt-out.  Schedule far in the future.
							futureMillis = now + 100 * respawnMillisDelay;

							try {
								// The fixed address is sent along with the opt-out value; a
								// failure is only logged, and the new schedule is still saved.
								sendEmail(emailDialog, "nobody@example.com", false);
							} catch (SolberenException e) {
								Log.e(TAG, "sendEmail() to opt out: " + e.getMessage());
							}
						}

						generalEditor.putLong(NEXT_EMAIL_COLLECTION_MILLIS, futureMillis);
						Log.d(TAG, "Scheduling email collection in " + (futureMillis-now)/1000 + " seconds.");
						// commit writes synchronously, so the schedule is stored before cancel
						// closes the dialog and before shouldShow next reads it.
						generalEditor.commit();
						emailDialog.cancel();
					}
				});
			}

		});
		return emailDialog;

	}

	/**
	 * Checks run in order and stop at the first failure, each writing its message into the
	 * dialog's error view: empty email, then malformed email, then a visible but unchecked
	 * checkbox. Only when all three pass is sendEmail called, with the checkbox state as the opt
	 * choice. A null dialog does nothing.
	 */
	private void validateSignup(AlertDialog emailDialog) throws SolberenException {

		Log.d(TAG, "validateSignup");

		if (emailDialog != null) {
			EditText etEmail = (EditText) emailDialog
					.findViewById(KR.get("id/solberen_soda_marketingemail_email"));
			String email = etEmail.getText().toString();

			CheckBox cb = (CheckBox) emailDialog
					.findViewById(KR.get("id/solberen_soda_marketingemail_checkbox"));
			boolean isCbVisible = (cb.getVisibility() == View.VISIBLE);
			boolean isCbChecked = cb.isChecked();

			if (Utility.isEditTextEmpty(email)) {
				showValidationError(emailDialog,
						"solberen.soda.marketingemail.error.email1");
			} else {
				if (!Utility.isValidEmail(email)) {
					showValidationError(emailDialog,
							"solberen.soda.marketingemail.error.email3");
				} else {
					if (isCbVisible && !isCbChecked) {
						showValidationError(emailDialog,
								"solberen.soda.marketingemail.error.checkbox2");
					} else {
						sendEmail(emailDialog, email, isCbChecked);
					}
				}
			}
		}
	}

	/**
	 * Each failed check makes the error view visible and replaces its text; nothing in this class
	 * hides it again, so an old message stays until it is overwritten.
	 */
	private void showValidationError(AlertDialog emailDialog, String xlateKey) {
		TextView tvError = (TextView) emailDialog
				.findViewById(KR.get("id/solberen_soda_marketingemail_error"));
		tvError.setVisibility(View.VISIBLE);
		Xlate.setTextAndContentDescription(tvError, xlateKey, getActivity());
	}

	/**
	 * Logs an analytics "Ok" event labeled OptIn or OptOut, then posts the address and getOpt's
	 * value to WSKE. Both callbacks dismiss the dialog, so it closes whether or not the update
	 * succeeds.
	 */
	private void sendEmail(final AlertDialog emailDialog, String email, Boolean isOptChecked) throws SolberenException {

		Log.d(TAG, "sendEmail email: " + email);

		String choice = "OptOut";
		if (isOptChecked) {
			choice = "OptIn";
		}

		Analytics.sendEvent("MarketingEmail", "Ok", choice,
				emailDialog.getContext());

		WSKE.updateMarketingEmail(
				getActivity(),
				SolberenSession.getSettings(),
				false,
				new WSKECallback<Boolean>() {


					@Override
					public void onSuccess(Boolean result){

						Log.d(TAG, "Feature Config reloading");

						try {
							// A failure here or in the rewards check is logged and does not
							// prevent the dismiss below.
							FeatureConfig.get();

							// Check for new rewards.
							SolberenSession.maybeCheckForNewRewards(new Date());
						} catch (SolberenException e) {
							Log.e(TAG,
									"Feature Config reload failed. Error: "
											+ e.getMessage());
						}

						emailDialog.dismiss();
					}


					@Override
					public void onError(String errorMessage, Throwable error, int errorCode) {

						Log.e(TAG,
								"WSKE.updateMarketingEmail Callback error: "
										+ errorMessage);

						emailDialog.dismiss();
					}

				}, SolberenSession.getPlayerId(), email, getOpt(isOptChecked));
	}

	/**
	 * Returns false when the feature is off, the activity is null or no preferences object comes
	 * back. With no stored schedule (0) the result is isRedemption, so a first showing comes only
	 * from a redemption caller. Otherwise the result is true once the stored time has passed.
	 * Example: stored 1,000,000 and now 1,000,001 gives true, while now equal to the stored time
	 * gives false, because the test is strictly greater.
	 */
	static boolean shouldShow(Activity activity, boolean isRedemption) {
		if (!FeatureConfig
				.isEnabled(FeatureConfig.Feature.MARKETING_EMAIL_COLLECTION)) {
			return false;
		}
		if(activity == null){
			return false;
		}
		SharedPreferences generalSettings = activity.getSharedPreferences(
				Utility.PREFS_NAME, android.content.Context.MODE_PRIVATE);
		if(generalSettings == null){
			return false;
		}
		// If currentMillis > NEXT_EMAIL_COLLECTION_MILLIS, time to try again.
		long nextEmailCollectionMillis = generalSettings.getLong(
				NEXT_EMAIL_COLLECTION_MILLIS, 0);
		long currentMillis = System.currentTimeMillis();
		if (nextEmailCollectionMillis == 0) {
			Log.d(TAG, "Email collection never attempted");
			return isRedemption;
		} else {
			if (currentMillis > nextEmailCollectionMillis) {
				Log.d(TAG, "Time to re-attempt email collection");
				return true;
			} else {
				Log.d(TAG, "Will re-attempt email collection in "
						+ (nextEmailCollectionMillis - currentMillis) / 1000
						+ " seconds");
				return false;
			}
		}
	}

	void maybeShow(FragmentActivity activity) {
		// Passes isRedemption as false, so a player with no recorded skip (stored value 0) is
		// never shown the dialog from here.
		if (MarketingEmailDialogFragment.shouldShow(activity, false)) {
			Analytics.sendEvent("MarketingEmail", "Open", null, activity);
			show(activity.getSupportFragmentManager(), MarketingEmailDialogFragment.TAG);
		}
	}


	private static String getOpt(Boolean isOptChecked){
		if(isOptChecked){
			return OPT_IN;
		}else{
			return OPT_OUT;
		}

	}

	public boolean showSuccessMsg() {
		return showSuccessMsg;
	}

	public void setShowSuccessMsg(boolean showSuccessMsg) {
		this.showSuccessMsg = showSuccessMsg;
	}

}
