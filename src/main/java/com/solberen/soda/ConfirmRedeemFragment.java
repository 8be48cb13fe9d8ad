/*
 * Dialog fragment that asks the user to confirm spending loyalty points on one RedeemItem.
 * onCreateDialog builds the view, fills in translated labels and the item icon, and starts an
 * asynchronous lookup of the current points to show the cost and the resulting balance. Pressing
 * submit locks the dialog and sends a redemption request with a fresh nonce. Success hands the
 * first receipt to SolberenSession and shows either a success dialog or the marketing email
 * dialog. Failure unlocks the dialog and shows a dialog offering retry or cancel. An
 * ACC_WITHOUT_ASSOC error opens the login dialog instead, up to a retry limit. The item must be
 * set through setItem or the "item" argument before the dialog is created.
 */
package com.solberen.soda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solberen.soda.models.RedeemItem;
import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;
import com.solberen.wske.model.LoyaltyInformationResource;
import com.solberen.wske.model.LoyaltyRedemptionInput;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

public class ConfirmRedeemFragment extends TrackedDialogFragment {

    public static final String TAG = ConfirmRedeemFragment.class.getSimpleName();

    /**
     * Outcome of a redemption that decides which follow-up dialog setupRedeemConfirmation shows.
     */
    public enum DialogConfirmationResult {
        SUCCESS,
        FAILURE
    }

    /**
     * The check redeemRetryCount <= REDEEM_RETRY_COUNT_MAX happens before the increment, so counts
     * 0, 1 and 2 each open the login dialog. On the fourth such error the count is 3 and the
     * failure dialog is shown instead. resetRedeemRetryCount sets the count back to 0.
     */
    private static final int REDEEM_RETRY_COUNT_MAX = 2;

    /**
     * onCreateDialog reads getIcon and getTitle without checking item for null. A value set
     * through setItem wins over the argument, because the argument is read only when item is still
     * null.
     */
    private RedeemItem item;
    public RedeemItem getItem() {
        return item;
    }
    public void setItem(RedeemItem item) {
        this.item = item;
    }

    private Dialog confirmDialog = null;
    private ImageButton btnClose;
    private Button btnSubmit;
    private LinearLayout containerNoThanks;
    private TextView tvNoThanks;
    private ProgressBar progress;
    /**
     * Counts login prompts caused by ACC_WITHOUT_ASSOC errors. It lives on this fragment instance
     * across submits.
     */
    private int redeemRetryCount = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog");
        // The dialog that super returns is not used. The builder's dialog below is the one
        // returned, and getDialog returns it too.
        super.onCreateDialog(savedInstanceState);

        Bundle b = getArguments();
        if (item == null && b != null) {
            item = (RedeemItem) b.getSerializable("item");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater    = getActivity().getLayoutInflater();
        // Kept in the confirmView field so that clickRedeemButton can find the submit button again
        // later.
        confirmView = inflater.inflate(KR.get("layout/solberen_soda_confirmredeem"), null);

        //view MUST BE FocusableInTouchMode() for onKey() events (such as HardwareBack) to be heard
        Analytics.setHardwareBackTracker(confirmView, ConfirmRedeemFragment.this.getClass().getSimpleName(), getActivity());
        // The back-key listener is added to the view before it goes into the dialog. Its label is
        // the simple name of the runtime class.
        builder.setView(confirmView);
        confirmDialog = builder.create();
        // A touch outside the dialog does not dismiss it. The back key still can, until
        // lockConfirmDialog makes the dialog non-cancelable.
        confirmDialog.setCanceledOnTouchOutside(false);

        TextView titleTv = (TextView) confirmView.findViewById(KR.get("id/solberen_soda_redeemTitle"));
        Xlate.setTextAndContentDescription(titleTv, "solberen.soda.confirmredeem.title", getActivity());

        TextView currentPointsDescTv = (TextView) confirmView.findViewById(KR.get("id/solberen_soda_tvCurrentPointsDesc"));
        Xlate.setTextAndContentDescription(
                currentPointsDescTv,
                "solberen.soda.confirmredeem.currentpoints",
                getActivity());

        TextView costDescTv = (TextView) confirmView.findViewById(KR.get("id/solberen_soda_tvCostDesc"));
        Xlate.setTextAndContentDescription(costDescTv, "solberen.soda.confirmredeem.cost", getActivity());

        TextView balanceDescTv = (TextView) confirmView.findViewById(KR.get("id/solberen_soda_tvBalanceDesc"));
        Xlate.setTextAndContentDescription(balanceDescTv, "solberen.soda.confirmredeem.balance", getActivity());

        // Declared final because the loyalty-information callback below writes to these views
        // after onCreateDialog has returned.
        final TextView tvCost = (TextView) confirmView.findViewById(KR.get("id/solberen_soda_tvCost"));
        final TextView tvBalance = (TextView) confirmView.findViewById(KR.get("id/solberen_soda_tvBalance"));
        final TextView tvCurrentPoints = (TextView) confirmView.findViewById(KR.get("id/solberen_soda_tvCurrentPoints"));
        final TextView tvItemTitle = (TextView) confirmView.findViewById(KR.get("id/solberen_soda_tvItemTitle"));

        ImageView icon = (ImageView) confirmView.findViewById(KR.get("id/solberen_soda_imageView1"));
        // The placeholder stays until the icon loads, and fit() scales the image to the
        // ImageView's size.
        Picasso.with(getActivity())
                .load(item.getIcon())
                .placeholder(KR.get("drawable/solberen_soda_redeem_item_placeholder"))
                .fit()
                .into(icon);

        tvItemTitle.setText(item.getTitle());
        tvItemTitle.setContentDescription(tvItemTitle.getText());

        try {
            // On success the callback fills three fields. For example, 500 points and a cost of
            // 120 show "500", "-120" and "380". A cost above the points gives a negative balance,
            // which is shown as it is. A null result or null points leaves the three fields
            // untouched.
            WSKE.getLoyaltyInformation(
                    getActivity(),
                    SolberenSession.getSettings(),
                    0L,
                    false,
                    new WSKECallback<LoyaltyInformationResource>(){
                        @Override
                        public void onSuccess(LoyaltyInformationResource result) {
                            if (result != null) {
                                if (result.getPoints() != null) {
                                    int currentPoints = result.getPoints();
                                    tvCurrentPoints.setText(Integer.toString(currentPoints));
                                    tvCurrentPoints.setContentDescription(tvCurrentPoints.getText());

                                    tvCost.setText(Integer.toString(-1 * item.getCost()));
                                    tvCost.setContentDescription(tvCost.getText());

                                    tvBalance.setText(Integer.toString(currentPoints - item.getCost()));
                                    tvBalance.setContentDescription(tvBalance.getText());
                                }
                            }
                        }

                        @Override
                        public void onError(String errorMessage, Throwable e, int errorCode) {
                            // On error the three values stay unset. setupRedeemConfirmation later
                            // sees the empty balance and skips its update of the points header.
                            Log.e(TAG, "WSKE.getLoyaltyInformation Callback error: " + errorMessage);
                        }
                    },
                    SolberenSession.getPlayerId());
        }
        catch (SolberenException ke) {
            // A SolberenException from the settings lookup or the call is only logged, and the
            // dialog is still built and returned without the point values.
            Log.e(TAG, ke.getMessage());
        }

        // close 'confirm redeem' dialog upon CloseX click
        btnClose = (ImageButton) confirmView.findViewById(KR.get("id/solberen_soda_imageButton1"));
        // The close button sends an event with the CloseX label and then dismisses the dialog.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(Analytics.CATEGORY_REDEEM_FLOW, Analytics.ACTION_CONFIRM_ITEM, Analytics.LABEL_CLOSEX, getActivity());
                confirmDialog.dismiss();
            }
        });

        // close 'confirm redeem' dialog upon back click
        containerNoThanks = (LinearLayout) confirmView.findViewById(KR.get("id/solberen_soda_noThanksContainer"));
        // The "no thanks" area does the same as the close button but sends the Back label.
        containerNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(Analytics.CATEGORY_REDEEM_FLOW, Analytics.ACTION_CONFIRM_ITEM, Analytics.LABEL_BACK, getActivity());
                confirmDialog.dismiss();
            }
        });

        progress       = (ProgressBar) confirmView.findViewById(KR.get("id/solberen_soda_progress"));
        btnSubmit      = (Button) confirmView.findViewById(KR.get("id/solberen_soda_btnSubmit"));
        Xlate.setTextAndContentDescription(btnSubmit, "solberen.soda.confirmredeem.submit", getActivity());

        tvNoThanks     = (TextView) confirmView.findViewById(KR.get("id/solberen_soda_tvNoThanks"));
        Xlate.setTextAndContentDescription(tvNoThanks, "solberen.soda.confirmredeem.nothanks", getActivity());

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //confirm, then lock confirm dialog and fire off redeem event
                Analytics.sendEvent(Analytics.CATEGORY_REDEEM_FLOW, Analytics.ACTION_CONFIRM_ITEM, Analytics.LABEL_SUBMIT, getActivity());
                // Locking hides both dismiss controls, disables submit and shows progress while
                // the request is running. Only the failure path unlocks the dialog again.
                lockConfirmDialog();

                //Build LoyaltyRedemptionInput Object
                LoyaltyRedemptionInput redemptionInput = new LoyaltyRedemptionInput();

                //Set nonce to ms plus a random 0-999 to add uniqueness between rapid-fire redemptions
                redemptionInput.setNonce(System.currentTimeMillis() + String.valueOf(new Random().nextInt(1000)));
                // The nonce is the millisecond time with the random number appended as text, with
                // no padding. For example, 123456 ms and 7 give "1234567".
                redemptionInput.setProductId(item.getProductId());

                // A missing reward payload is sent as an empty string, never as null.
                String rewardPayload = SolberenSession.getRewardPayload();
                if (rewardPayload == null) {
                    rewardPayload = "";
                }
                redemptionInput.setDeveloperPayload(rewardPayload);

                try {
                    WSKE.createLoyaltyRedemption(
                            getActivity(),
                            SolberenSession.getSettings(),
                            false,
                            new WSKECallback<List<LoyaltyRedemptionReceipt>>(){
                                @Override
                                public void onSuccess(List<LoyaltyRedemptionReceipt> result){
                                    // A null or empty list brings no receipt, so it fails like a
                                    // refused redemption.
                                    if (result != null && !result.isEmpty()) {

                                        // Only the first receipt goes to doOnReward. The success
                                        // event that follows uses the app label as its action and
                                        // the product ID as its label.
                                        SolberenSession.doOnReward(result.get(0));

                                         // send 'Redeem successful' analytics event
                                        Analytics.sendEvent(Analytics.CATEGORY_REDEEMABLES, Analytics.getAppLabel(getActivity()), item.getProductId(), getActivity());
                                        // setupRedeemConfirmation reads the balance text through
                                        // v's root view, so it runs before this dialog is
                                        // dismissed.
                                        setupRedeemConfirmation(v, DialogConfirmationResult.SUCCESS);
                                        confirmDialog.dismiss();
                                    } else {
                                        // A null or empty receipt list leaves the confirm dialog
                                        // open and unlocked, with the failure dialog shown on top
                                        // of it.
                                        setupRedeemConfirmation(v, DialogConfirmationResult.FAILURE);
                                    }
                                }

                                @Override
                                public void onError(String errorMessage, Throwable e, int errorCode) {
                                    Log.e(TAG, "WSKE.createLoyaltyRedemption Callback error: " + errorMessage);

                                    // error 1006 asks the user to log in again before retrying
                                    if (redeemRetryCount <= REDEEM_RETRY_COUNT_MAX &&
                                            errorCode == WSKE.ACC_WITHOUT_ASSOC) {
                                        // The confirm dialog stays locked while the login dialog
                                        // is open. clickRedeemButton can send the submit click
                                        // again later.
                                        redeemRetryCount++;
                                        setupLogin(v);
                                    } else {
                                        // Any other error code, or an ACC_WITHOUT_ASSOC error
                                        // after the retry limit, ends in the failure dialog.
                                        Log.d(TAG, "errorCode: " + errorCode + "errorMessage: " + errorMessage);
                                        setupRedeemConfirmation(v, DialogConfirmationResult.FAILURE);
                                    }
                                }
                            },
                            SolberenSession.getPlayerId(),
                            redemptionInput);
                }
                catch (SolberenException ke) {
                    Log.e(TAG, ke.getMessage());
                    // A settings or call exception fails the same way as an error from the
                    // callback: the dialog is unlocked and the failure dialog is shown.
                    setupRedeemConfirmation(v, DialogConfirmationResult.FAILURE);
                }
            }
        });

        return confirmDialog;
    }

    @Override
    public Dialog getDialog() {
        // Returns the builder-created dialog that onCreateDialog stored, rather than the
        // fragment's own dialog. It is null before onCreateDialog has run.
        return confirmDialog;
    }

    /**
     * Returns without showing anything when the fragment is no longer attached to an activity.
     */
    private void setupLogin(View v) {
        if (getActivity() == null) {
            Log.e(TAG, "setupLogin(): activity is null; did screen rotate?");
            return;
        }
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.show(getActivity().getSupportFragmentManager(), LoginFragment.TAG);
    }

    /**
     * Shows the marketing email dialog, with true passed to its constructor, in place of the plain
     * success dialog. It is called only after setupRedeemConfirmation has checked that the
     * activity is non-null.
     */
    private void setupMarketingEmailSuccessCombo(View v) {
        MarketingEmailDialogFragment comboFragment = new MarketingEmailDialogFragment(true);
        comboFragment.show(getActivity().getSupportFragmentManager(), MarketingEmailDialogFragment.TAG);
    }

    /**
     * Both branches need an attached activity for their dialogs and lookups. With a null activity
     * the method logs and returns, so no follow-up dialog appears and the confirm dialog is not
     * unlocked.
     */
    private void setupRedeemConfirmation(View v, DialogConfirmationResult result) {
        Log.d(TAG, "setupRedeemConfirmation");
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "setupRedeemConfirmation(): activity is null; did screen rotate?");
            return;
        }

        if (result == DialogConfirmationResult.SUCCESS) {

            // The search goes through v's root view, which is the confirm dialog's hierarchy, and
            // not through the activity.
            final TextView tvBalance = (TextView) v.getRootView().findViewById(KR.get("id/solberen_soda_tvBalance"));
            if (tvBalance != null) {

                String balance = tvBalance.getText().toString();
                // The balance is empty when the loyalty lookup never filled it, and then the
                // points header is left alone.
                if (!balance.isEmpty()) {
                    //set the initial points header (before the getLoyaltyInformation call goes async) so it looks better on the UI
                    //in the field "solberen_soda_tvPoints"
                    TextView tvPoints = (TextView) activity.findViewById(KR.get("id/solberen_soda_tvPoints"));
                    // The header first shows the balance predicted in this dialog.
                    // loadLoyaltyInformation then replaces it with the value from the server.
                    tvPoints.setText(balance); //set the points


                    //now refresh the points with a loyalty information call
                    try {
                        //load loyalty information into RewardsFragment
                        RewardsFragment.loadLoyaltyInformation(SolberenSession.getSodaActivity(), 0L);
                    }
                    catch (SolberenException ke) {
                        Log.e(TAG, "Error Loading redeemables: " + ke);
                    }
                }
            }

            // The marketing dialog and the success dialog are alternatives, and only one of them
            // is shown.
            if (MarketingEmailDialogFragment.shouldShow(activity, true)) {
                setupMarketingEmailSuccessCombo(v);
            } else {

                //set up success dialog
                View view = DialogBuilder.getDialog(Xlate.getTranslation("solberen.soda.redeem.successtitle", activity),
                        Xlate.getTranslation("solberen.soda.redeem.successmessage", activity),
                        DialogBuilder.DialogType.SUCCESS,
                        activity);
                // The back-key events from this dialog carry the label REDEEM_SUCCESS.
                Analytics.setHardwareBackTracker(view, REDEEM_SUCCESS, activity);

                AlertDialog.Builder submitBuilder = DialogBuilder.getDialogBuilder(view, activity);
                submitBuilder.setNeutralButton(Xlate.getTranslation("solberen.soda.redeem.successclose", activity),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Analytics.sendEvent(Analytics.CATEGORY_REDEEM_FLOW, Analytics.ACTION_REDEMPTION_SUCCESS, Analytics.LABEL_OK, getActivity());
                                dialog.dismiss();
                            }
                        });
                submitBuilder.show();
            }
        } else if (result == DialogConfirmationResult.FAILURE) {
            // The dialog is unlocked first, so it is usable again once the failure dialog closes.
            unlockConfirmDialog(); // unlock this for user to click submit button again

            // set up failure dialog
            View view = DialogBuilder.getDialog(Xlate.getTranslation("solberen.soda.redeem.failuretitle", activity),
                    Xlate.getTranslation("solberen.soda.redeem.failuremessage", activity),
                    DialogBuilder.DialogType.ERROR,
                    activity);
            Analytics.setHardwareBackTracker(view, REDEEM_FAILURE, activity);

            AlertDialog.Builder submitBuilder = DialogBuilder.getDialogBuilder(view, activity);
            // Cancel - close the failure dialog as well as this confirm dialog
            submitBuilder.setNegativeButton(Xlate.getTranslation("solberen.soda.redeem.failurecancel", activity),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Analytics.sendEvent(Analytics.CATEGORY_REDEEM_FLOW, Analytics.ACTION_REDEMPTION_FAIL, Analytics.LABEL_CANCEL, getActivity());
                            // Cancel closes the confirm dialog as well, and the AlertDialog button
                            // closes the failure dialog itself.
                            confirmDialog.dismiss();
                        }
                    });
            submitBuilder.setPositiveButton(Xlate.getTranslation("solberen.soda.redeem.failureretry", activity),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Retry only closes the failure dialog. The user presses submit again
                            // in the unlocked confirm dialog, and redeemRetryCount is not reset.
                            Analytics.sendEvent(Analytics.CATEGORY_REDEEM_FLOW, Analytics.ACTION_REDEMPTION_FAIL, Analytics.LABEL_RETRY, getActivity());
                            // Retry
                            dialog.dismiss(); // just dismiss the failure dialog
                        }
                    });

            submitBuilder.show();
        } else {
            // The enum has only two values, so this branch runs only for a null result.
            Log.w(TAG, "Some unknown result occurred: " + result);
        }
    }

    /**
     * Stops the dialog from being cancelled or dismissed while a redemption is running.
     * unlockConfirmDialog reverses each of these steps.
     */
    private void lockConfirmDialog() {
        confirmDialog.setCancelable(false);
        btnClose.setVisibility(View.GONE);
        btnSubmit.setTypeface(null, Typeface.NORMAL);
        btnSubmit.setEnabled(false);
        containerNoThanks.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Restores cancel, the close button, the bold enabled submit button and the no-thanks area,
     * and hides the progress bar.
     */
    void unlockConfirmDialog() {
        confirmDialog.setCancelable(true);
        btnClose.setVisibility(View.VISIBLE);
        btnSubmit.setTypeface(null, Typeface.BOLD);
        btnSubmit.setEnabled(true);
        containerNoThanks.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    /**
     * Looks up the submit button again from confirmView when the view exists. performClick runs
     * the submit listener, which locks the dialog and sends a new request with a new nonce. If
     * neither a view nor a button exists, nothing happens.
     */
    void clickRedeemButton() {
        if (confirmView != null) {
            btnSubmit = (Button) confirmView.findViewById(KR.get("id/solberen_soda_btnSubmit"));
        }
        if (btnSubmit != null) {
            btnSubmit.performClick();
        }
    }

    void resetRedeemRetryCount() {
        redeemRetryCount = 0;
    }

    /**
     * Set in onCreateDialog. It stays null until then, which is the case clickRedeemButton guards
     * against.
     */
    private View confirmView = null;

    // Analytics labels for the redeem result dialogs
    private static final String REDEEM_SUCCESS = "RedeemSuccess";
    private static final String REDEEM_FAILURE = "RedeemFailure";

}
