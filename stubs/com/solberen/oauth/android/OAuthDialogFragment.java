// Part of the stand-in for the sign-in services, which can't be had here: shows the stand-in sign-in
// server's page in a WebView and hands on the valueKey parameter of the first address that starts
// with the redirect (or an error), once.
package com.solberen.oauth.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class OAuthDialogFragment extends DialogFragment {
    public static final String TAG = OAuthDialogFragment.class.getSimpleName();

    public interface Listener {
        void onSuccess(String code);
        void onError(Exception e);
        void onCancel();
    }

    private String url;
    private String redirect;
    private String valueKey;
    private int backgroundColor;
    private int textColor;
    private Listener listener;
    private boolean handedOn;
    private WebView webView;

    public void setArguments(String url, String redirect, String valueKey, int backgroundColor, int textColor, Listener listener) {
        this.url = url;
        this.redirect = redirect;
        this.valueKey = valueKey;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.listener = listener;
    }

    public static void clearCookies(Activity activity) {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** The WebView of the shown dialog (null before onCreateDialog). */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(getActivity());
        webView.setBackgroundColor(backgroundColor);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String address) {
                return handleAddress(address);
            }

            @Override
            public void onPageStarted(WebView view, String address, Bitmap favicon) {
                if (handleAddress(address)) {
                    view.stopLoading();
                }
            }
        });
        dialog.setContentView(webView);
        if (url != null) {
            webView.loadUrl(url);
        }
        return dialog;
    }

    /**
     * True when address starts with the redirect: then the code (or an error) goes to the listener,
     * the first time only, and the dialog is dismissed.
     */
    public boolean handleAddress(String address) {
        if (address == null || redirect == null || !address.startsWith(redirect)) {
            return false;
        }
        if (handedOn) {
            return true;
        }
        handedOn = true;
        Uri uri = Uri.parse(address);
        String error = uri.getQueryParameter("error");
        String code = uri.getQueryParameter(valueKey);
        if (isAdded()) {
            dismiss();
        }
        if (listener != null) {
            if (error != null || code == null || code.length() == 0) {
                listener.onError(new Exception(error != null ? "Sign-in refused: " + error : "No " + valueKey + " in " + address));
            } else {
                listener.onSuccess(code);
            }
        }
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (!handedOn) {
            handedOn = true;
            if (listener != null) {
                listener.onCancel();
            }
        }
    }
}
