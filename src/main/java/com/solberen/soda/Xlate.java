/*
 * Resolves phrase keys to display text for the session locale and fills text views with it.
 * loadTranslations asks shouldGetTranslationsFromWSKE whether to fetch phrases from WSKE. Fetched
 * phrases go into a SharedPreferences file named after the locale, and the language and fetch
 * times go into the general preferences file. getTranslation reads two static maps, the current
 * locale's and English, each loaded lazily from its file while empty, and then falls back to a
 * string resource named after the key. setSupportLink adds one more phrase, the support URL, to
 * the locale's file and to any map already loaded.
 */
package com.solberen.soda;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;
import com.solberen.wske.model.SupportLinkResource;
import com.solberen.wske.model.Translation;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, so one translation state serves the whole process; getTranslation reads
 * the file named by currentLanguage, which stays "en" until loadTranslations sets it.
 */
public class Xlate {

    // XLATE STRINGS
    // MENU TITLES
    public static final String menurewards_title = "solberen.soda.menurewards.title";
    /**
     * Each constant is a phrase key: getTranslation looks it up in the locale map, then the
     * English map, and finally as a string resource whose name is the key with dots replaced by
     * underscores.
     */
    public static final String menuoptions_getmoregames = "solberen.soda.menuoptions.getmoregames";
    public static final String menuoptions_settings = "solberen.soda.menuoptions.settings";
    // FTE - FIRST TIME EXPERIENCE
    public static final String fte_text1 = "solberen.soda.fte.text1";
    public static final String fte_text2 = "solberen.soda.fte.text2";
    public static final String fte_text3 = "solberen.soda.fte.text3";
    public static final String fte_text4 = "solberen.soda.fte.text4";
    public static final String fte_buttonredeem = "solberen.soda.fte.buttonredeem";
    // HOW IT WORKS
    public static final String howitworks_buttonredeem = "solberen.soda.howitworks.buttonredeem";
    // SETTINGS
    public static final String settings_title = "solberen.soda.settings.title";
    public static final String settings_text = "solberen.soda.settings.text";
    public static final String settings_buttonfacebook = "solberen.soda.settings.buttonfacebook";
    public static final String settings_linkfacebook = "solberen.soda.settings.linkfacebook";
    public static final String settings_explanationfacebook = "solberen.soda.settings.explanationfacebook";
    public static final String settings_buttongoogle = "solberen.soda.settings.buttongoogle";
    public static final String settings_linkgoogle = "solberen.soda.settings.linkgoogle";
    public static final String settings_explanationgoogle = "solberen.soda.settings.explanationgoogle";
    // BROWSER
    public static final String menuinfo_howitworks = "solberen.soda.menuinfo.howitworks";
    public static final String menuinfo_faq = "solberen.soda.menuinfo.faq";
    public static final String menuinfo_support = "solberen.soda.menuinfo.support";
    // SUPPORT
    public static final String support_title = "solberen.soda.support.title";
    public static final String support_text = "solberen.soda.support.text";
    public static final String support_buttonok = "solberen.soda.support.buttonok";
    public static final String support_buttoncancel = "solberen.soda.support.buttoncancel";
    // FAQ
    public static final String faq_question1 = "solberen.soda.faq.question1";
    public static final String faq_answer1 = "solberen.soda.faq.answer1";
    public static final String faq_question2 = "solberen.soda.faq.question2";
    public static final String faq_answer2 = "solberen.soda.faq.answer2";
    public static final String faq_question3 = "solberen.soda.faq.question3";
    public static final String faq_answer3 = "solberen.soda.faq.answer3";
    public static final String faq_question4 = "solberen.soda.faq.question4";
    public static final String faq_answer4 = "solberen.soda.faq.answer4";
    public static final String faq_question5 = "solberen.soda.faq.question5";
    public static final String faq_answer5 = "solberen.soda.faq.answer5";
    public static final String faq_question6 = "solberen.soda.faq.question6";
    public static final String faq_answer6 = "solberen.soda.faq.answer6";
    public static final String faq_question7 = "solberen.soda.faq.question7";
    public static final String faq_answer7 = "solberen.soda.faq.answer7";
    // REWARDS LIST
    public static final String rewards_summary = "solberen.soda.rewards.summary";
    public static final String rewards_tab1 = "solberen.soda.rewards.tab1";
    public static final String rewards_tab2 = "solberen.soda.rewards.tab2";
    public static final String rewards_listheader1 = "solberen.soda.rewards.listheader1";
    public static final String rewards_listheader2 = "solberen.soda.rewards.listheader2";
    public static final String rewards_listitem_button = "solberen.soda.rewards.listitem.button";
    public static final String rewards_footerlink = "solberen.soda.rewards.footerlink";
    public static final String rewards_loading = "solberen.soda.rewards.loading";
    public static final String rewards_failure = "solberen.soda.rewards.failure";
    // REDEEM
    public static final String redeem_authclose = "solberen.soda.redeem.authclose";
    public static final String redeem_authinstructions = "solberen.soda.redeem.authinstructions";
    public static final String redeem_authterms = "solberen.soda.redeem.authterms";
    public static final String redeem_authtitle = "solberen.soda.redeem.authtitle";
    public static final String redeem_successtitle = "solberen.soda.redeem.successtitle";
    public static final String redeem_successmessage = "solberen.soda.redeem.successmessage";
    public static final String redeem_successclose = "solberen.soda.redeem.successclose";
    public static final String redeem_failuretitle = "solberen.soda.redeem.failuretitle";
    public static final String redeem_failuremessage = "solberen.soda.redeem.failuremessage";
    public static final String redeem_failurecancel = "solberen.soda.redeem.failurecancel";
    public static final String redeem_failureretry = "solberen.soda.redeem.failureretry";
    // CONFIRM REDEEM
    public static final String confirmredeem_title = "solberen.soda.confirmredeem.title";
    public static final String confirmredeem_currentpoints = "solberen.soda.confirmredeem.currentpoints";
    public static final String confirmredeem_cost = "solberen.soda.confirmredeem.cost";
    public static final String confirmredeem_balance = "solberen.soda.confirmredeem.balance";
    public static final String confirmredeem_submit = "solberen.soda.confirmredeem.submit";
    public static final String confirmredeem_nothanks = "solberen.soda.confirmredeem.nothanks";
    // POINTS
    public static final String yourpoints_listheader1 = "solberen.soda.yourpoints.listheader1";
    public static final String yourpoints_listheader2 = "solberen.soda.yourpoints.listheader2";
    public static final String yourpoints_listheader3 = "solberen.soda.yourpoints.listheader3";
    // NOTIFICATION
    public static final String notification_redeem = "solberen.soda.notification.redeem";
    // MAINTENANCE
    public static final String maintenance_game_title = "maintenance.title";
    /**
     * This key and the title above lack the solberen.soda prefix, so they match phrases named
     * maintenance.text and resources named maintenance_text.
     */
    public static final String maintenance_game_text = "maintenance.text";
    public static final String maintenance_title = "solberen.soda.maintenance.title";
    public static final String maintenance_text = "solberen.soda.maintenance.text";
    // MARKETING EMAIL
    public static final String marketingemail_title = "solberen.soda.marketingemail.title";
    public static final String marketingemail_text = "solberen.soda.marketingemail.text";
    public static final String marketingemail_hint = "solberen.soda.marketingemail.hint";
    public static final String marketingemail_checkbox = "solberen.soda.marketingemail.checkbox";
    public static final String marketingemail_error_email1 = "solberen.soda.marketingemail.error.email1";
    public static final String marketingemail_error_email2 = "solberen.soda.marketingemail.error.email2";
    public static final String marketingemail_error_email3 = "solberen.soda.marketingemail.error.email3";
    public static final String marketingemail_error_checkbox1 = "solberen.soda.marketingemail.error.checkbox1";
    public static final String marketingemail_error_checkbox2 = "solberen.soda.marketingemail.error.checkbox2";
    public static final String marketingemail_buttonskip = "solberen.soda.marketingemail.buttonskip";
    public static final String marketingemail_buttonok = "solberen.soda.marketingemail.buttonok";
    // LOGIN ERROR
    public static final String login_errortitle = "solberen.soda.login.errortitle";
    public static final String login_errormessage = "solberen.soda.login.errormessage";
    public static final String login_errorclose = "solberen.soda.login.errorclose";

    public static final String error_invalidauthtoken = "solberen.soda.error.invalidauthtoken";

    public static final String error_noconnection = "solberen.soda.error.noconnection";
    public static final String error_noconnectiontitle = "solberen.soda.error.noconnectiontitle";
    /**
     * The translations fetch does not fill this key: setSupportLink writes the URL under it into
     * the locale's phrase file, so getTranslation returns it like any phrase.
     */
    public static final String support_link = "solberen.soda.support.link";
    public static final String must_be_online = "solberen.soda.error.mustbeonline";

    private static final String TAG = Xlate.class.getSimpleName();

    /**
     * Locale string, as from Locale.toString, whose phrase file getTranslation reads;
     * loadTranslations compares it with the session locale to decide whether to drop languageMap.
     */
    private static String currentLanguage = "en";

    /**
     * Keys in the general PREFS_NAME file: the language whose phrases were last stored, and the
     * times in milliseconds of the last successful fetch and of the last request.
     */
    public final static String DEFAULT_LANGUAGE_KEY = Utility.PREFS_NAME + "_DEFAULT_LANGUAGE_KEY";
    public final static String TRANSLATION_DATE_UPDATED_KEY = Utility.PREFS_NAME + "_TRANSLATION_DATE_UPDATED_KEY";
    public final static String TRANSLATION_DATE_REQUESTED_KEY = Utility.PREFS_NAME + "_TRANSLATION_DATE_REQUESTED_KEY";

    /**
     * Fetched phrases count as stale after 30 minutes (1,800,000 ms); while they are fresh, a
     * forced reload is refused if a request went out less than 10 seconds (10,000 ms) ago.
     */
    private static final long MINUTES_TO_UPDATE = 30L;
    private static final long SECONDS_TO_REQUEST = 10L;
    /**
     * Static caches of phrase-file contents shared by all callers; an empty map means not loaded,
     * and getTranslation then reads its file again.
     */
    private static Map<String, String> languageMap = new HashMap<String, String>();
    private static Map<String, String> englishMap = new HashMap<String, String>();

    /**
     * The fetch is asynchronous, so lookups made before it returns use whatever is already stored
     * for the locale or for English. forceLoad matters only when the stored phrases are fresh and
     * belong to the same language.
     */
    public static void loadTranslations(Context context, Boolean forceLoad) {
        try {
            // The same Locale.toString form, such as en or en_US, names the locale's phrase file
            // here, in storeTranslations and in getTranslation.
            String language = SolberenSession.getLocale().toString();
            if (!language.equals(currentLanguage)) {
                // the new language's stored phrases are read at the next lookup
                languageMap = new HashMap<String, String>();
            }
            currentLanguage = language;
            final SharedPreferences generalSettings = context.getSharedPreferences(Utility.PREFS_NAME, Context.MODE_PRIVATE);
            // These defaults make a first run fetch: an empty stored language differs from any
            // current one, and an update time of 0 puts the elapsed time far past 30 minutes.
            final String storedLanguage = generalSettings.getString(DEFAULT_LANGUAGE_KEY, "");
            final long dateUpdated = generalSettings.getLong(TRANSLATION_DATE_UPDATED_KEY, 0L);
            final long dateRequested = generalSettings.getLong(TRANSLATION_DATE_REQUESTED_KEY, 0L);
            if (shouldGetTranslationsFromWSKE(storedLanguage, dateUpdated, dateRequested, forceLoad)) {
                final SharedPreferences.Editor generalEditor = generalSettings.edit();
                // The request time is recorded before the call, so the 10-second gate also covers
                // a request still in flight or one that failed.
                generalEditor.putLong(TRANSLATION_DATE_REQUESTED_KEY, System.currentTimeMillis());
                generalEditor.apply();
                // The context must be an Activity; any other context throws ClassCastException
                // here, which the general catch below logs.
                WSKE.getTranslations((Activity)context, SolberenSession.getSettings(), false,
                    new WSKECallback<List<Translation>>() {
                @Override
                public void onSuccess(List<Translation> result) {
                    // A null or empty result changes nothing, so the stored language and update
                    // time stay as they were and a later call can fetch again.
                    if ((result != null) && !result.isEmpty()) {
                        // The map becomes the whole locale file, new phrases plus anything stored
                        // earlier such as the support link; the language written is
                        // currentLanguage as it stands when the reply arrives.
                        languageMap = storeTranslations(SolberenSession.getLocale(), result, context);
                        generalEditor.putString(DEFAULT_LANGUAGE_KEY, currentLanguage);
                        generalEditor.putLong(TRANSLATION_DATE_UPDATED_KEY, System.currentTimeMillis());
                        generalEditor.apply();
                    }
                }

                @Override
                public void onError(String error, Throwable throwable, int code) {
                    // Failures are only logged; the request time already written keeps a forced
                    // reload from retrying within 10 seconds.
                    String message = "Couldn't get translations from WSKE. Error Code: " +
                            code + ", Error Message: " + error;
                    if (throwable == null) {
                        Log.e(TAG, message);
                    } else {
                        message += ", Exception: " + throwable.toString();
                        Log.e(TAG, message, throwable);
                    }
                }
            });
            }
        } catch (NullPointerException e) {
            // Exceptions are logged and swallowed, so callers get none from these cases and
            // lookups keep using stored phrases.
            Log.e(TAG, "Null Pointer exception", e);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Writes each phrase into the locale's own preferences file, replacing a stored translation
     * with the same key and keeping all others. apply updates the in-memory preferences at once,
     * so getAll already returns the new phrases together with every earlier entry in that file.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, String> storeTranslations(Locale locale, List<Translation> data, Context context) {
        //Store translations retrieved from WSKE for the specified locale.
        final SharedPreferences settings = context.getSharedPreferences(Utility.PREFS_NAME + "_" + locale.toString(),
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        for (Translation t : data) {
            editor.putString(t.getPhrase(), t.getTrans());
        }
        editor.apply();
        return (Map<String, String>) settings.getAll();
    }

    /**
     * Fetches the support URL asynchronously and stores it as the support_link phrase of the
     * session locale. The file is chosen when the call is made, so a locale change before the
     * reply still writes to the earlier locale's file.
     */
    public static void setSupportLink(Context context) throws SolberenException {
        final SharedPreferences settings = context.getSharedPreferences(Utility.PREFS_NAME + "_" +
                SolberenSession.getLocale().toString(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        WSKE.getSupportLink((Activity)context, SolberenSession.getSettings(), false,
            new WSKECallback<SupportLinkResource>() {
            @Override
            public void onSuccess(SupportLinkResource result) {
                // A reply without a URL is ignored, leaving any stored link in place.
                if ((result != null) && (result.getUrl() != null)) {
                    editor.putString(support_link, result.getUrl());
                    editor.apply();
                    // A map still empty is read from its file at the next lookup, link included;
                    // the link alone would make it look loaded and hide the file's phrases.
                    if (!languageMap.isEmpty()) {
                        languageMap.put(support_link, result.getUrl());
                    }
                    // With an English session locale the link also goes into an English map that
                    // is already loaded, so lookups that fall back to it see the new URL too.
                    if (!englishMap.isEmpty() &&
                            SolberenSession.getLocale().getLanguage().equals(Locale.ENGLISH.toString())) {
                        englishMap.put(support_link, result.getUrl());
                    }
                }
            }

            @Override
            public void onError(String error, Throwable throwable, int code) {
                String message = "Couldn't get support link from WSKE. Error Code: " +
                        code + ", Error Message: " + error;
                if (throwable == null) {
                    Log.e(TAG, message);
                } else {
                    message += ", Exception: " + throwable.toString();
                    Log.e(TAG, message, throwable);
                }
            }
        }, SolberenSession.getPlayerId());
    }

    /**
     * Decides whether loadTranslations should fetch. A language change or phrases older than 30
     * minutes make it fetch; otherwise it refuses while the last request is under 10 seconds old,
     * and after that only forceLoad makes it fetch. Example with stored en and current en: updated
     * 40 minutes ago gives true; updated 5 minutes ago and requested 4 seconds ago gives false
     * even when forced; requested 20 seconds ago gives true only when forced.
     */
    public static Boolean shouldGetTranslationsFromWSKE(String storedLanguage, long dateUpdated, long dateRequested, Boolean forceLoad) {
        final long timeSinceLastUpdate = System.currentTimeMillis() - dateUpdated;
        final long timeSinceLastRequest = System.currentTimeMillis() - dateRequested;
        // condition 1 -- should we get a new translations map because the other one
        // is old or because the language has changed?
        if (!storedLanguage.equals(currentLanguage) ||
                timeSinceLastUpdate > TimeUnit.MINUTES.toMillis(MINUTES_TO_UPDATE)) {
            // The staleness check comes first, so a stale or changed language fetches even if a
            // request went out a second ago.
            return true;
        } else {
            // condition 2 -- don't send requests more often than every 10 seconds -- prevent spamming
            if (timeSinceLastRequest < TimeUnit.SECONDS.toMillis(SECONDS_TO_REQUEST)) {
                return false;
            } else {
                // condition 3 -- only send a request if loadTranslations() was called with a force flag
                if (forceLoad) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Resolves a key in three steps: the current locale's map, then the English map, then a string
     * resource named after the key. Each map is read from its preferences file only while it is
     * empty. If nothing is found, or after an exception, it logs a warning and returns an empty
     * string, so callers get either text or "".
     */
    @SuppressWarnings("unchecked")
    public static String getTranslation(String xlateKey, Context context){
        String result = "";
        try {
            if (languageMap.isEmpty()){
                // The file name uses currentLanguage, so before loadTranslations has set the
                // locale the en file is read here.
                SharedPreferences languageSettings = context.getSharedPreferences(Utility.PREFS_NAME + "_" + currentLanguage,
                        Context.MODE_PRIVATE);
                languageMap = (Map<String, String>) languageSettings.getAll();
            }
            if (languageMap.containsKey(xlateKey)){
                return languageMap.get(xlateKey).toString();
            } else {
                if (englishMap.isEmpty()) {
                    // The fallback is always the file named with plain en, and once loaded the
                    // English map is kept across locale changes.
                    SharedPreferences englishSettings = context.getSharedPreferences(Utility.PREFS_NAME + "_en",
                            Context.MODE_PRIVATE);
                    englishMap = (Map<String, String>) englishSettings.getAll();
                }
                if (englishMap.containsKey(xlateKey)){
                    return englishMap.get(xlateKey).toString();
                } else {
                    if (getStringResourceByName(xlateKey, context) != ""){
                        return getStringResourceByName(xlateKey, context);
                    }
                }
            }

        } catch (NullPointerException e) {
            Log.e(TAG, "Null Pointer Exception - translation key / Local : " +
                    xlateKey + " / " + currentLanguage, e);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e, e);
        }
        // Reached when no source has the key or an exception was caught; the empty result then
        // leaves a text view blank.
        Log.w(TAG, "No translation for " + xlateKey);
        return result;
    }

    /**
     * Looks up an app string resource named after the key with every dot replaced by an
     * underscore, for example solberen.soda.fte.text1 becomes solberen_soda_fte_text1. getIdentifier
     * returns 0 when no such resource exists, and then the result is an empty string.
     */
    public static String getStringResourceByName(String key, Context context) {
        String packageName = context.getPackageName();
        String name = key.replace(".", "_");
        int resId = context.getResources()
                .getIdentifier(name, "string", packageName);
        if (resId != 0) {
            return context.getString(resId);
        } else {
            return "";
        }
    }

    /**
     * Each pair holds a view id, whose toString must parse as an int, and a phrase key. A null
     * pair, id or key raises the caught NullPointerException, which ends the loop and leaves views
     * set by earlier pairs as they are; a non-numeric id throws NumberFormatException, which is
     * not caught.
     */
    public static void setTextAndContentDescription(View parentView, Pair<?,?>[] textviewsKeys, Context context) {
        try {
            for (int i = 0; i < textviewsKeys.length; i++) {
                // An id not found in the parent gives null, which the overload below skips.
                TextView tv = (TextView) parentView.findViewById(Integer.parseInt(textviewsKeys[i].first.toString()));
                setTextAndContentDescription(tv, textviewsKeys[i].second.toString(), context);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Null Pointer Exception on setTextAndContentDescription", e);
        }
    }

    /**
     * The phrase is parsed as HTML, so markup in stored translations is rendered, and the same
     * Spanned text becomes the content description so accessibility services read what is shown. A
     * null view is skipped only after the lookup has run.
     */
    public static void setTextAndContentDescription(TextView tv, String xlateKey, Context context){
        Spanned text = Html.fromHtml(Xlate.getTranslation(xlateKey, context));
        if (tv != null) {
            tv.setText(text);
            tv.setContentDescription(text);
        }
    }

}
