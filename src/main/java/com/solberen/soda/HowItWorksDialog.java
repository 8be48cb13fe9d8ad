/*
 * Shows the rewards "how it works" panel, or its first-time-experience variant, as an alert
 * dialog. The constructor does all the work. It dismisses the previous panel opened from the same
 * context, inflates and translates the content view, then builds, shows and styles a separate
 * AlertDialog, and records it in two static weak references for the next call. In the first-time
 * variant the positive button also reports the view to WSKE, and once that succeeds it reloads the
 * feature config and the loyalty information.
 */
package com.solberen.soda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;

import java.lang.ref.WeakReference;

public class HowItWorksDialog extends AlertDialog
{
    public final static String TAG = HowItWorksDialog.class.getSimpleName();
    
    /** Weak, so a dialog and its activity that are gone are not kept. */
    private static WeakReference<AlertDialog> lastAlert = new WeakReference<AlertDialog>(null);
    /** The activity the shown dialog belongs to. */
    private static WeakReference<Context> alertOwner = new WeakReference<Context>(null);

    /**
     * This HowItWorksDialog object is never shown itself; getView uses it only for its layout
     * inflater, and the dialog the user sees is the one built by the local builder.
     */
    protected HowItWorksDialog(final Context context, final boolean isFirstTimeExperience)
    {
        super(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context); 
        
        // Only one instance is shown at a time; opening another dismisses the previous one. One
        // left by an earlier activity (e.g. before a rotation) lost its window with that activity,
        // and dismissing it would throw, so it is only forgotten.
        AlertDialog last = lastAlert.get();
        // Only a dialog that is still showing for the same context is dismissed; the owner check
        // compares references, not equality.
        if (null!=last && alertOwner.get() == context && last.isShowing()) last.dismiss();
        
        final View dialog = getView(context, isFirstTimeExperience);
        Analytics.setHardwareBackTracker(dialog, TAG, context);
        // Pick the button label
        String buttonredeem = "solberen.soda.howitworks.buttonredeem";
        // The first-time variant uses its own label key for the button and logs a Show event when
        // it is built.
        if (isFirstTimeExperience) {
            buttonredeem = "solberen.soda.fte.buttonredeem";
            Analytics.sendEvent("RewardsFTE", "Show", null, context);
        }
        builder.setView(dialog)
            .setPositiveButton(Xlate.getTranslation(buttonredeem, context), 
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    if (isFirstTimeExperience) {
                        try {
                            Analytics.sendEvent("RewardsFTE", "Ok", null, context);
                            // The context is cast to Activity here, so in the first-time variant
                            // it must be an Activity, or the tap throws ClassCastException, which
                            // the surrounding catch does not handle.
                            WSKE.sendLoyaltyFTEViewedEvent((Activity) context, SolberenSession.getSettings(), false, new WSKECallback<Boolean>()
                            {
                                @Override
                                public void onSuccess(Boolean response)
                                {
                                    // Reload features
                                    try {
                                        // The refresh runs only after the server has accepted the
                                        // viewed event. Each of the two reloads fails on its own
                                        // and is only logged.
                                        FeatureConfig.get();
                                    } catch (SolberenException e) {
                                        Log.e(TAG, "Could not reload config: " + e.getMessage());
                                    }
                                    // Load loyalty events & points again
                                    try {
                                        RewardsFragment.loadLoyaltyInformation((Activity) context, 0);
                                    } catch (SolberenException e) {
                                        Log.e(TAG, "Could not reload loyalty events or points: " + e.getMessage());
                                    }
                                }

                                @Override
                                public void onError(String errorMessage, Throwable error, int responseCode)
                                {
                                    // errors are ignored
                                }
                            }, SolberenSession.getPlayerId());
                        } catch (SolberenException e) {
                            Log.e(TAG, "Could not sendLoyaltyFTEViewedEvent(): " + e.getMessage());
                        }
                    }
                }
            });
        
        final AlertDialog alert = builder.create();
        // Saved for the next construction, which checks both references before it dismisses
        // anything.
        lastAlert = new WeakReference<AlertDialog>(alert);
        alertOwner = new WeakReference<Context>(context);
        alert.show();
        // The window size and the positive button (android.R.id.button1) are changed after show(),
        // because the dialog creates its content and buttons when first shown; before that,
        // findViewById finds no button.
        alert.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((Button) alert.findViewById(android.R.id.button1)).setBackgroundColor(context.getResources().getColor(KR.get("color/solberen_soda_orange")));
        ((Button) alert.findViewById(android.R.id.button1)).setTextColor(context.getResources().getColor(KR.get("color/solberen_soda_white")));
        ((Button) alert.findViewById(android.R.id.button1)).setTypeface(null, Typeface.BOLD);
        ((Button) alert.findViewById(android.R.id.button1)).setTextSize(21);
        ((Button) alert.findViewById(android.R.id.button1)).setSingleLine();
        // With MATCH_PARENT width the single positive button fills its parent's width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        ((Button) alert.findViewById(android.R.id.button1)).setLayoutParams(params);
    }

    private View getView(final Context context, boolean isFirstTimeExperience)
    {
        final LayoutInflater inflater = this.getLayoutInflater();
        final View dialog = inflater.inflate(KR.get("layout/solberen_soda_howitworks"), null);

        // outside the first time experience, hide the bottom stroke and the fourth text
        if (false == isFirstTimeExperience) {
            dialog.findViewById(KR.get("id/solberen_soda_fte_stroke_bottom")).setVisibility(View.GONE);
            dialog.findViewById(KR.get("id/solberen_soda_fte_text4")).setVisibility(View.GONE);
        }
        // Translate the text of the FTE dialog
        @SuppressWarnings("unchecked")
        Pair<Integer, String>[] textviewsKeys = new Pair[] {
            new Pair<Integer, String>(KR.get("id/solberen_soda_fte_text1"), "solberen.soda.fte.text1"),
            new Pair<Integer, String>(KR.get("id/solberen_soda_fte_text2"), "solberen.soda.fte.text2"),
            new Pair<Integer, String>(KR.get("id/solberen_soda_fte_text3"), "solberen.soda.fte.text3"),
            new Pair<Integer, String>(KR.get("id/solberen_soda_fte_text4"), "solberen.soda.fte.text4"),
        };
        // Each pair joins a view id with its translation key, and the pairs are handed together to
        // Xlate.setTextAndContentDescription.
        Xlate.setTextAndContentDescription(dialog, textviewsKeys, context);

        return dialog;
    }
}
