/*
 * Builds themed alert dialogs for two outcomes, success and error. getDialog inflates the layout
 * for the chosen type and sets its title and message as HTML; for errors it first puts the support
 * link into the message. getDialogBuilder then wraps such a view in an AlertDialog.Builder that
 * carries the SolberenSodaAlertDialog style.
 */
package com.solberen.soda;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class DialogBuilder
{
    public static enum DialogType
    {
        ERROR, SUCCESS;
    }
    
    private static final String TAG = DialogBuilder.class.getSimpleName();
    
    public static AlertDialog.Builder getDialogBuilder(View dialog, Activity activity)
    {
        // The style comes from the wrapper context, not from a builder argument, so the dialog
        // gets the theme while the activity stays the base context.
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, KR.get("style/SolberenSodaAlertDialog"));
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setView(dialog);
        return builder;
    }

    public static View getDialog(final String title, final String message, final DialogType dialogType, Activity activity)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialog = null;
        switch (dialogType)
        {
        case ERROR:
            dialog = inflater.inflate(KR.get("layout/solberen_soda_dialog_failure"), null);
            TextView errorTitle = (TextView) dialog.findViewById(KR.get("id/solberen_soda_dialog_failuretitle"));
            TextView errorMessage = (TextView) dialog.findViewById(KR.get("id/solberen_soda_dialog_failuremessage"));
            // Lets links in the HTML message, such as the support link, respond to taps.
            errorMessage.setMovementMethod(LinkMovementMethod.getInstance());
            String supportLink = Xlate.getTranslation("solberen.soda.support.link", activity);
            String failureBody = "";
            try {
                // The message is a format string, so "Write to %s" with link L becomes "Write to
                // L". A message that needs more than one argument throws a subclass of
                // IllegalArgumentException; the body then keeps its initial value and the error is
                // only logged.
                failureBody = String.format(message, supportLink);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "DialogBuilder error: " + e);
            }
            setDialogElements(errorTitle, title, errorMessage, failureBody);
            break;
        case SUCCESS:
            dialog = inflater.inflate(KR.get("layout/solberen_soda_dialog_success"), null);
            TextView successTitle = (TextView) dialog.findViewById(KR.get("id/solberen_soda_dialog_successtitle"));
            TextView successMessage = (TextView) dialog.findViewById(KR.get("id/solberen_soda_dialog_successmessage"));
            setDialogElements(successTitle, title, successMessage, message);
            break;
        }
        return dialog;
    }
    
    private static void setDialogElements(TextView tvTitle, String title, TextView tvMessage, String message)
    {
        // A view that is missing from the layout is skipped. Both strings are parsed as HTML.
        if (null!=tvTitle) tvTitle.setText(Html.fromHtml(title));
        if (null!=tvMessage) tvMessage.setText(Html.fromHtml(message));
    }
}
