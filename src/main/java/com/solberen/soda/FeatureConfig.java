/*
 * Keeps feature switches and loyalty retry timings in a private SharedPreferences file, filled
 * from the player config that WSKE returns. get() requests the config asynchronously. Its success
 * callback writes each field the server sent, stamps the update time and applies the edit. It then
 * calls onFeaturesLoaded, which pushes menu visibility to the session callback and asks the soda
 * activity for a maintenance check, and last it hands Facebook and Google+ credentials to Auth.
 * Readers such as isEnabled, getLong and getEmailOptInRule read the same file and fall back to
 * defaults when the file cannot be opened or a key is absent, so they also work before the first
 * load.
 */
package com.solberen.soda;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.solberen.soda.auth.Auth;
import com.solberen.soda.auth.FacebookConfig;
import com.solberen.soda.auth.GooglePlusConfig;
import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;
import com.solberen.wske.model.PlayerConfigResource;

public class FeatureConfig
{
    public static final String TAG = FeatureConfig.class.getSimpleName();
    
    /**
     * These defaults are returned by getLongDefault while the server has not set the retry keys.
     */
    public static final long LOYALTY_EVENT_RETRY_INTERVAL_MILLIS_DEFAULT = 1000;     // 1 second(s) by default
    public static final long LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS_DEFAULT = 30 * 1000; // 30 second(s) by default
    // Keys used for the preference values.
    public static final String LOYALTY_EVENT_RETRY_INTERVAL_MILLIS = "EventRetryIntervalMillis";
    public static final String LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS = "EventRetryTimeoutMillis";
    /**
     * Holds the time of the last successful config write, in epoch milliseconds.
     */
    private static final String PREFS_UPDATED_KEY = "Updated";

    /**
     * Each constant's name() is its boolean key in the feature preferences.
     */
    public static enum Feature
    {
        REWARDS_NOTIFICATIONS,
        
        REWARDS_FTE,
        
        /** If this feature is enabled, the rewards menu item will be shown. */
        REWARDS,
        
        MORE_GAMES,
        
        MAINTENANCE_MODE,
        
        MARKETING_EMAIL_COLLECTION;
    }
    
    
    /**
     * The constant names match the marketingOptDefault strings the server sends; getEmailOptInRule
     * maps a stored string back to one of them.
     */
    public static enum EmailOptInRule
    {
        NEEDNOTASK,
        
        CHECKED,
        
        UNCHECKED;
    }


    /**
     * Loads the feature config from WSKE and stores it in the feature prefs
     */
    public static void get() throws SolberenException
    {
        // Stored values change only on a successful response; onError just logs, so the last
        // stored config stays in effect.
        WSKE.getFeatureConfig(SolberenSession.getClientActivity(), SolberenSession.getSettings(), false, new WSKECallback<PlayerConfigResource>()
        {
            @Override
            public void onSuccess(PlayerConfigResource config)
            {
                if (config != null)
                {
                    SharedPreferences prefs;
                    try {
                        prefs = getFeaturePrefs();
                    } catch (SolberenException e) {
                        Log.e(TAG, "could not getFeaturePrefs(): " + e.getMessage());
                        return;
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    // Each field is written only when the server sent it. A missing field keeps
                    // its previously stored value, or the default if nothing was ever stored.
                    if (config.getMoreGamesMenu() != null)
                    {
                        editor.putBoolean(Feature.MORE_GAMES.name(), config.getMoreGamesMenu());
                        Log.d(TAG, "Set MORE_GAMES: " + config.getMoreGamesMenu());
                    }
                    if (config.getRewardsMenu() != null)
                    {
                        editor.putBoolean(Feature.REWARDS.name(), config.getRewardsMenu());
                        Log.d(TAG, "Set REWARDS: " + config.getRewardsMenu());
                    }
                    if (config.getRewardsFTE() != null)
                    {
                        editor.putBoolean(Feature.REWARDS_FTE.name(), config.getRewardsFTE());
                        Log.d(TAG, "Set REWARDS_FTE: " + config.getRewardsFTE());
                    }
                    if (config.getRewardsNotifications() != null)
                    {
                        editor.putBoolean(Feature.REWARDS_NOTIFICATIONS.name(), config.getRewardsNotifications());
                        Log.d(TAG, "Set REWARDS_NOTIFICATIONS: " + config.getRewardsNotifications());
                    }
                    if (config.getLoyaltyEventRetryInterval() != null)
                    {
                        editor.putLong(LOYALTY_EVENT_RETRY_INTERVAL_MILLIS, config.getLoyaltyEventRetryInterval());
                        Log.d(TAG, "Set EVENT_RETRY_INTERVAL: " + config.getLoyaltyEventRetryInterval());
                    }
                    if (config.getLoyaltyEventRetryTimeout() != null)
                    {
                        editor.putLong(LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS, config.getLoyaltyEventRetryTimeout());
                        Log.d(TAG, "Set EVENT_RETRY_TIMEOUT: " + config.getLoyaltyEventRetryTimeout());
                    }

                    // remember when the config was last updated
                    editor.putLong(PREFS_UPDATED_KEY, System.currentTimeMillis());
                    
                    if (config.getMaintenanceMode() != null)
                    {
                        editor.putBoolean(Feature.MAINTENANCE_MODE.name(), config.getMaintenanceMode());
                        Log.d(TAG, "Set MAINTENANCE_MODE: " + config.getMaintenanceMode());
                    }

                    // persist whether marketing email collection applies, as well as the indicated default rule.
                    if (config.getMarketingOptDefault() != null)
                    {
                        // collection applies when the default is one of the known rules...
                        boolean marketingEmailCollection = false;
                        String enforcedDefault = config.getMarketingOptDefault();
                        // Example: default "CHECKED" with opt "none" stores true. Default
                        // "CHECKED" with any other opt, or with a null opt, stores false. An
                        // unknown default also stores false but is still saved as
                        // marketingOptDefault, and getEmailOptInRule later reads it as UNCHECKED.
                        if ((EmailOptInRule.CHECKED.name().equals(enforcedDefault))
                                || (EmailOptInRule.UNCHECKED.name().equals(enforcedDefault))
                        || EmailOptInRule.NEEDNOTASK.name().equals(enforcedDefault)) {
                            marketingEmailCollection = true;
                        }
                        // ...and the user's current opt value is "none".
                        String currentRulePropertyValue = config.getMarketingOpt();
                        if (!"none".equals(currentRulePropertyValue)) {
                            marketingEmailCollection = false;
                        }
                        
                        editor.putBoolean(Feature.MARKETING_EMAIL_COLLECTION.name(), marketingEmailCollection);
                        Log.d(TAG, "set "+Feature.MARKETING_EMAIL_COLLECTION+": "+marketingEmailCollection);
                        editor.putString("marketingOptDefault", enforcedDefault);
                        Log.d(TAG, "set marketingOptDefault: "+enforcedDefault);
                    }
                    
                    // apply() writes to disk in the background but updates the in-memory
                    // preferences at once, so onFeaturesLoaded below already sees the new values.
                    editor.apply();
                }

                // This runs even for a null config, so visibility and the maintenance check are
                // refreshed from whatever is already stored.
                onFeaturesLoaded();

                // ====================================
                // Facebook config loading

                if (config != null && config.getFacebookKey() != null &&
                    config.getFacebookSecret() != null &&
                    !config.getFacebookSecret().isEmpty() &&
                    config.getFacebookPermissions() != null &&
                    !config.getFacebookPermissions().isEmpty())
                {
                    // Requires a non-null key and non-empty secret and permissions.
                    Auth.setFacebookConfig(new FacebookConfig(
                        config.getFacebookKey(),
                        config.getFacebookSecret(),
                        config.getFacebookPermissions()));
                } else
                {
                    Log.e(TAG, "Facebook functionality disabled because of missing configs");
                }

                // ====================================
                // Google+ config loading

                if (config != null && config.getGoogleKey() != null &&
                    !config.getGoogleKey().isEmpty() &&
                    config.getGoogleSecret() != null &&
                    !config.getGoogleSecret().isEmpty() &&
                    config.getGooglePermissions() != null &&
                    !config.getGooglePermissions().isEmpty())
                {
                    Auth.setGooglePlusConfig(new GooglePlusConfig(
                        config.getGoogleKey(),
                        config.getGoogleSecret(),
                        config.getGooglePermissions()));
                } else
                {
                    Log.e(TAG, "Google+ functionality disabled because of missing configs");
                }
            }

            @Override
            public void onError(String errorMessage, Throwable error, int responseCode)
            {
                // Stored values and the Auth configs are left as they were.
                Log.d(TAG, "Could not getFeatureConfig(): " + errorMessage, error);
            }
        }, SolberenSession.getPlayerId());
    }

    /**
     * Returns the stored long for the key, or the key's default. For example, an unset
     * "EventRetryTimeoutMillis" gives 30000, and an unknown key with nothing stored gives 0. If
     * the preferences cannot be opened, the default is returned without logging.
     */
    public static long getLong(String key)
    {
        // fall back to the default when the prefs are unavailable or the key is not set
        SharedPreferences prefs;
        try {
            prefs = getFeaturePrefs();  
        } catch (SolberenException e) {
            return getLongDefault(key);
        }
        long value = prefs.getLong(key, getLongDefault(key));
        Log.d(TAG, String.format("Key: %s, Set: %b, Value: %d",
            key, prefs.contains(key), value));
        return value;
    }
    
    /**
     * Falls back to UNCHECKED when the preferences are unavailable, when nothing is stored, or
     * when the stored text names no rule.
     */
    public static EmailOptInRule getEmailOptInRule()
    {
        SharedPreferences prefs;
        try {
            prefs = getFeaturePrefs();
        } catch (SolberenException e) {
            return EmailOptInRule.UNCHECKED;
        }
        String value = prefs.getString("marketingOptDefault", EmailOptInRule.UNCHECKED.name());
        try
        {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for null; both cases map to UNCHECKED.
            return EmailOptInRule.valueOf(value);
        }
        catch (IllegalArgumentException e)
        {
            // default fallback for illegal inputs
            return EmailOptInRule.UNCHECKED;
        }
        catch (NullPointerException e)
        {
            // default fallback for null
            return EmailOptInRule.UNCHECKED;
        }
    }
    
    /**
     * Called only from the success callback, after the edit has been applied.
     */
    private static void onFeaturesLoaded()
    {
        updateVisibility();
        // trigger maintenance mode check now
        SodaActivity sodaActivity;
        try {
            sodaActivity = SolberenSession.getSodaActivity();
        } catch (SolberenException e) {
            // Without a soda activity in the session the maintenance check is skipped; visibility
            // has already been sent.
            Log.i(TAG, "will not checkMaintenanceMode because " + e.getMessage());
            return;
        }
        sodaActivity.checkMaintenanceMode();
    }

    /**
     * updateVisibility passes this result to the session callback. It is true when any one of the
     * three flags is on.
     */
    public static boolean getVisibility()
    {
        // return true if more games or rewards are enabled or maintenance mode is on
        return isEnabled(Feature.MORE_GAMES) || isEnabled(Feature.REWARDS) || isEnabled(Feature.MAINTENANCE_MODE);
    }
    
    public static void updateVisibility()
    {
        // call the callback with new menu item visibility
        try {
            SolberenSession.getCallback().onVisibilityChange(getVisibility());
        } catch (SolberenException e) {
            Log.e(TAG, "updateVisibility(): " + e.getMessage());
        }
    }

    /**
     * On an unsupported Android version four features report false without reading the
     * preferences; REWARDS_FTE and MARKETING_EMAIL_COLLECTION are still read from storage.
     * Otherwise the stored flag is returned, false when absent because every default is false, and
     * false as well when the preferences cannot be opened.
     */
    public static boolean isEnabled(Feature feature)
    {
        if (!isAndroidVersionSupported())
        {
            switch (feature) {
                case MORE_GAMES:
                case REWARDS:
                case MAINTENANCE_MODE:
                case REWARDS_NOTIFICATIONS:
                    return false;
            }
        }

        SharedPreferences prefs;
        try {
            prefs = getFeaturePrefs();
        } catch (SolberenException e) {
            return false;
        }
        // return last known config or default
        boolean value = prefs.getBoolean(feature.name(), isEnabledByDefault(feature));
        Log.d(TAG, String.format("Key: %s, Set: %b, Value: %b",
            feature.name(), prefs.contains(feature.name()), value));
        return value;
    }
    
    /**
     * Checks if the Android version it's on is supported by this SDK.
     * Each feature is responsible to decide to what extent the lack of support
     * they require affects them.
     * 
     * @return True if the Android version is supported by this SDK, false otherwise.
     */
    private static boolean isAndroidVersionSupported()
    {
        // The release string test catches 2.3.3 on its own, apart from the SDK level test below,
        // which rejects GINGERBREAD (API 9) and lower.
        if ("2.3.3".equals(Build.VERSION.RELEASE))
        {
            Log.w(TAG, "Android Release Version " + Build.VERSION.RELEASE + " is not supported.");
            return false;
        }
        
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD)
        {
            Log.w(TAG, "Android SDK Version " + Build.VERSION.SDK_INT + " is not supported.");
            return false;
        }
        
        return true;
    }

    /** Stores whether the given feature is enabled */
    public static boolean setEnabled(Feature feature, boolean enabled)
    {
        // The key is feature.toString(), which equals name() because the enum does not override
        // it, so the key matches the one isEnabled reads.
        SharedPreferences prefs;
        try {
            prefs = getFeaturePrefs();
        } catch (SolberenException e) {
            Log.e(TAG, "could not setEnabled " + feature + " because " + e.getMessage());
            return false;
        }
        if (prefs == null)
            return isEnabledByDefault(feature);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(feature.toString(), enabled);
        // commit() blocks and reports whether the write succeeded; visibility is pushed again only
        // on success.
        boolean success = editor.commit();

        if (success) // update the view
        {
            updateVisibility();
        }
        
        return success;
    }

    /**
     * Throws SolberenException when no client activity is available; every caller catches it and
     * falls back.
     */
    private static SharedPreferences getFeaturePrefs() throws SolberenException
    {
        // Every feature setting lives in one file, named Utility.PREFS_NAME plus "Features" and
        // private to the app; the session supplies the context that opens it.
        Context activity = SolberenSession.getClientActivity();
        return activity.getSharedPreferences(Utility.PREFS_NAME + "Features", Context.MODE_PRIVATE);
    }

    /**
     * Every feature, including any reached through default, stays off until the server or
     * setEnabled turns it on.
     */
    private static boolean isEnabledByDefault(Feature feature)
    {
        switch (feature)
        {
            case MORE_GAMES:
                return false;
                
            case REWARDS:
                return false;
                
            case MAINTENANCE_MODE:
                return false;
                
            case REWARDS_NOTIFICATIONS:
                return false;
                
            case REWARDS_FTE:
                return false;
                
            default:
            	return false;
        }
    }

    private static long getLongDefault(String key) {
        // Only the two retry keys have non-zero defaults.
        if (LOYALTY_EVENT_RETRY_INTERVAL_MILLIS.equals(key)) {
            return LOYALTY_EVENT_RETRY_INTERVAL_MILLIS_DEFAULT;
        } else if (LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS.equals(key)) {
            return LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS_DEFAULT;
        } else {
            return 0;
        }
    }
}
