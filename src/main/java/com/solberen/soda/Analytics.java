/*
 * Static helpers that send analytics events through the Google Analytics EasyTracker. The string
 * constants fill the category, action and label slots of those events. Each sendEvent call first
 * runs setTracker, which picks a tracking ID from the environment in the current settings and sets
 * the client ID as custom dimension 1, and then sends the event map. setHardwareBackTracker adds a
 * back-key listener that reports presses through the same path. getAppLabel and nameOf turn a
 * Context or an AuthSource into strings for use in events.
 */
package com.solberen.soda;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.solberen.soda.auth.AuthSource;

public class Analytics {

    /**
     * Log tag for the errors that setTracker logs.
     */
    private static final String TAG = Analytics.class.getSimpleName();

    // CATEGORY ********************/
    public static final String CATEGORY_FRAMEWORK              = "Framework";
    public static final String CATEGORY_ACTION_BAR             = "ActionBar";
    public static final String CATEGORY_NAV_DRAWER             = "NavDrawer";
    public static final String CATEGORY_REWARDS_OVERFLOW       = "RewardsOverflow";
    public static final String CATEGORY_REWARDS_NAV            = "RewardsNav";
    public static final String CATEGORY_REWARDS_FTE            = "RewardsFTE";
    public static final String CATEGORY_YOUR_POINTS            = "YourPoints";
    public static final String CATEGORY_REDEEMABLES            = "Redeemables";
    public static final String CATEGORY_REDEEM_FLOW            = "RedeemFlow";
    public static final String CATEGORY_MARKETING_EMAIL        = "MarketingEmail";
    public static final String CATEGORY_FAQ                    = "FAQ";
    public static final String CATEGORY_NOTIFICATIONS          = "Notifications";
    public static final String CATEGORY_SETTINGS               = "Settings";
    public static final String CATEGORY_SUPPORT_CONFIRM_POPUP  = "SupportConfirmPopup";
    public static final String CATEGORY_MAINTENANCE            = "Maintenance";
    public static final String CATEGORY_FOOTER                 = "Footer";

    // ACTION *************************/
    public static final String ACTION_GAME_SESSION_START      = "GameSessionStart";
    public static final String ACTION_ORIENTATION_CHANGE      = "OrientationChange";
    public static final String ACTION_SHAKE                   = "Shake";
    public static final String ACTION_HARDWARE_BACK           = "HardwareBack";
    public static final String ACTION_BACK_TO_GAME            = "BackToGame";
    public static final String ACTION_NAV_DRAWER_OPEN         = "NavDrawerOpen";
    public static final String ACTION_NAV_DRAWER_CLOSE        = "NavDrawerClose";
    public static final String ACTION_NAV_OPEN	              = "NavOpen";
    public static final String ACTION_NAV_CLOSE	              = "NavClose";
    public static final String ACTION_REWARDS                 = "Rewards";
    public static final String ACTION_SETTINGS                = "Settings";
    public static final String ACTION_GET_MORE_GAMES          = "GetMoreGames";
    public static final String ACTION_OPEN                    = "Open";
    public static final String ACTION_CLOSE                   = "Close";
    public static final String ACTION_HOW_IT_WORKS            = "HowItWorks";
    public static final String ACTION_FAQ                     = "FAQ";
    public static final String ACTION_SUPPORT                 = "Support";
    public static final String ACTION_REDEEM                  = "Redeem";
    public static final String ACTION_YOUR_POINTS             = "YourPoints";
    public static final String ACTION_OK                      = "Ok";
    public static final String ACTION_CLOSEX                  = "CloseX";
    public static final String ACTION_SCROLL                  = "Scroll";
    public static final String ACTION_CONFIRM_ITEM            = "ConfirmItem";
    public static final String ACTION_LOGIN_CLOSE             = "LoginClose";
    public static final String ACTION_LOGIN_FACEBOOK          = "LoginFacebook";
    public static final String ACTION_LOGIN_GOOGLE            = "LoginGoogle";
    public static final String ACTION_LOGIN                   = "Login";
    public static final String ACTION_REDEMPTION_SUCCESS      = "RedemptionSuccess";
    public static final String ACTION_REDEMPTION_FAIL         = "RedemptionFail";
    public static final String ACTION_TOAST                   = "Toast";
    public static final String ACTION_CONNECT                 = "Connect";
    public static final String ACTION_DISCONNECT              = "Disconnect";
    public static final String ACTION_CANCEL                  = "Cancel";
    public static final String ACTION_REWARDS_TOS             = "RewardsToS";
    public static final String ACTION_SOLBEREN_TOS               = "SolberenToS";
    public static final String ACTION_PRIVACY_POLICY          = "PrivacyPolicy";
    public static final String ACTION_PRIVACY_POLICYCA        = "PrivacyPolicyCA";
    public static final String ACTION_FACEBOOK                = "Facebook";
    public static final String ACTION_GOOGLE                  = "Google";
    public static final String ACTION_SHOW                    = "Show";

    // LABEL **************************/
    public static final String LABEL_LANDSCAPE     = "Landscape";
    public static final String LABEL_PORTRAIT      = "Portrait";
    public static final String LABEL_CLOSEX        = "CloseX";
    public static final String LABEL_SUBMIT        = "Submit";
    public static final String LABEL_BACK          = "Back";
    public static final String LABEL_START         = "Start";
    public static final String LABEL_SUCCESS       = "Success";
    public static final String LABEL_FAIL          = "Fail";
    public static final String LABEL_OK            = "Ok";
    public static final String LABEL_RETRY         = "Retry";
    public static final String LABEL_CANCEL        = "Cancel";
    public static final String LABEL_QUESTION      = "Question";
    public static final String LABEL_OPTIN         = "OptIn";
    public static final String LABEL_OPTOUT        = "OptOut";

    /**
     * setTracker sets this tracking ID only when the settings environment is exactly "production".
     */
    private static final String TRACKER_ID_PROD = "UA-00000000-1";
    /**
     * Used for every other environment value, including a null environment, as long as the
     * settings themselves are non-null.
     */
    private static final String TRACKER_ID_DEV  = "UA-00000000-2";


    /**
     * Same as the five-argument form with a null value, so the event carries no numeric value.
     */
    public static void sendEvent(String category,
                                 String action,
                                 String label,
                                 Context context) {
        sendEvent(category, action, label, null, context);
    }

    /**
     * With a null context the call silently sends nothing. Otherwise the tracker is set up and one
     * event hit is built and sent. For example, sendEvent(CATEGORY_FAQ, ACTION_OPEN, "", null,
     * ctx) sends category "FAQ" and action "Open" with no label and no value.
     */
    public static void sendEvent(String category,
                                 String action,
                                 String label,
                                 Long value,
                                 Context context) {
        // "".equals is false for null, so a null label stays null and only the empty string is
        // turned into null.
        label = "".equals(label) ? null : label;
        if (context != null) {
            EasyTracker tracker = EasyTracker.getInstance(context);
            // This runs before every send, so a change in the settings environment or client ID
            // applies to the next event without any separate setup step.
            setTracker(tracker);
            tracker.send(MapBuilder
                    .createEvent(category,
                                 action,
                                 label,
                                 value)
                    .build());

        }
    }

    /**
     * Returns the empty string both for a null source and for any source other than GOOGLEPLUS or
     * FACEBOOK, so callers cannot tell those two cases apart.
     */
    static String nameOf(final AuthSource authSource) {
        String name = "";
        if (authSource == null) {
            return name;
        }

        switch (authSource) {
            case GOOGLEPLUS:
                name = ACTION_GOOGLE;
                break;
            case FACEBOOK:
                name = ACTION_FACEBOOK;
                break;
            default:
                name = "";
        }
        return name;
    }

    /**
     * A SolberenException is logged and not rethrown, so sendEvent still sends with the tracker's
     * previous settings. Custom dimension 1 carries the client ID from settings.
     */
    public static void setTracker(Tracker tracker) {
        //we only set the trackingId at runtime if we have access to the settings;
        //otherwise the tracker is left unchanged
        try {
            // getSettings may throw SolberenException, which is caught below. Null settings leave
            // the tracker as it was.
            Settings s = SolberenSession.getSettings();
            if (s != null) {
                // The comparison is exact and case-sensitive, so "Production" or a null
                // environment selects the dev tracking ID.
                String env = s.getEnv();

                //tracking ID is based on environment: prod, dev, etc.
                if ("production".equals(env)) {
                    tracker.set(Fields.TRACKING_ID, TRACKER_ID_PROD);
                } else {
                    tracker.set(Fields.TRACKING_ID, TRACKER_ID_DEV);
                }
                //set the client ID
                tracker.set(Fields.customDimension(1), s.getClientId());
            }
        } catch (SolberenException e) {
            Log.e(TAG, "Error getting settings / setting tracker id: " + e);
        }
    }

    /**
     * setOnKeyListener keeps a single listener per view, so this replaces any key listener already
     * on the view. The context is captured when the listener is added, not when a key is pressed.
     */
    public static void setHardwareBackTracker(View view, final String label, final Context context) {
        //view MUST BE FocusableInTouchMode() for onKey() events (such as HardwareBack) to be heard
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // A back press sends a key-down and then a key-up, so ignoring everything but
                    // ACTION_DOWN gives one event per press.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    if (context != null) {
                        Analytics.sendEvent(Analytics.CATEGORY_FRAMEWORK, Analytics.ACTION_HARDWARE_BACK, label, context);
                    }
                }
                // The listener returns false in every case, so the back key still gets its normal
                // handling, such as closing a dialog, after the event is sent.
                return false;
            }
        });
    }

    /**
     * Returns null for a null context. When the label resource cannot be found, for example when
     * labelRes is 0, it returns the package name instead. ConfirmRedeemFragment uses the result as
     * the action of its redemption-success event.
     */
    public static String getAppLabel(Context ctx) {
        String appLabel = null;
        if (ctx != null) {
            try {
                appLabel = ctx.getString(ctx.getApplicationInfo().labelRes);
            } catch (Resources.NotFoundException nfe) {
                appLabel = ctx.getPackageName();
            }
        }
        return appLabel;
    }
}
