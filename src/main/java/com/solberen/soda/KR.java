/*
 * Turns "type/entry" string keys into integer resource ids through Resources.getIdentifier, and
 * keeps each result in a map shared by all callers. Three static fields hold the state: the
 * resources object and default package, both set by init, and the cache, created when the class
 * loads. After the first lookup, get answers from the cache, except for ids cached as zero. The
 * many string constants are ready-made keys for get, and each one carries its resource type before
 * the slash.
 */
package com.solberen.soda;

import android.content.res.Resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves resource identifiers by name at runtime from keys of the form "type/entry", such as
 * "layout/solberen_soda_faq", and caches the results. init must run before the first get, because get
 * uses res without checking it for null.
 */
public class KR
{
    /**
     * Stays null until init runs, and get calls it directly on every cache miss.
     */
    private static Resources res;
    /**
     * Package that getIdentifier searches when a key has no "package:" prefix of its own, which is
     * the case for almost every constant below.
     */
    private static String packageName;
    /**
     * Shared by every caller on every thread, so a ConcurrentHashMap is used. That map type
     * rejects null keys, so get(null) throws a NullPointerException before any resource lookup.
     */
    private static Map<String, Integer> cache;

    /**
     * Overwrites both fields but leaves the cache alone. Ids cached before a later init call keep
     * being returned, even if the new resources or package would resolve them differently.
     */
    public static void init(Resources resources, String packageName)
    {
        KR.res = resources;
        KR.packageName = packageName;
    }
    /**
     * Runs once when the class loads, before any static method can run, so the cache already
     * exists even if get is called before init.
     */
    static
    {
        KR.cache = new ConcurrentHashMap<String, Integer>();
    }
    
    /**
     * Returns the resource id for key, or 0 when nothing matches. For example, the first
     * get("layout/solberen_soda_faq") misses the cache, asks getIdentifier, stores the id and
     * returns it. Later calls return the stored id without a lookup. A key that does not resolve
     * also has its 0 stored, but because of the zero check below, every later call looks it up
     * again instead of trusting the cached 0.
     */
    public static int get(final String key) {
        // Null means the key has never been requested.
        Integer value = KR.cache.get(key);
        // A cached 0 is treated like a miss, so a failed lookup is retried on the next call rather
        // than remembered.
        if (value == null || value.intValue() == 0) {
            // defType is null, so the type has to be part of the key itself, before the slash. A
            // bare entry such as "solberen_soda_faq" would not resolve. packageName applies when the
            // key has no "package:" prefix.
            value = KR.res.getIdentifier(key, null, KR.packageName);
            // Overwrites any earlier entry, including a cached 0. If two threads miss on the same
            // key at once, both resolve it and the second put writes the same id again, as long as
            // res and packageName did not change in between.
            KR.cache.put(key, value);
        }
        // Unboxing cannot hit null here, because value is either a non-null cached id or the int
        // that getIdentifier just returned.
        return value;
    }

    /**
     * Only the text before the slash decides the resource type, not the field name. For example,
     * layout_faq_q and layout_faq_a hold "id/" keys, so they resolve to view ids, not layouts.
     */
    public static final String layout_confirmredeem = "layout/solberen_soda_confirmredeem";
    public static final String layout_faq = "layout/solberen_soda_faq";
    public static final String layout_faq_listitem = "layout/solberen_soda_faq_listitem";
    public static final String layout_faq_q = "id/solberen_soda_faq_q_textView";
    public static final String layout_faq_a = "id/solberen_soda_faq_a_textView";
    public static final String layout_feedback = "layout/solberen_soda_feedback";
    public static final String layout_getmoregames = "layout/solberen_soda_getmoregames";
    public static final String layout_howitworks = "layout/solberen_soda_howitworks";
    public static final String layout_maintenance = "layout/solberen_soda_maintenance";
    public static final String layout_marketingemail = "layout/solberen_soda_marketingemail";
    
    public static final String layout_navdrawer_listitem = "layout/solberen_soda_navdrawer_listitem";
    public static final String layout_notification = "layout/solberen_soda_notification";
    public static final String layout_redeem_auth = "layout/solberen_soda_redeem_auth";
    public static final String layout_redeem_listitem = "layout/solberen_soda_redeem_listitem";
    public static final String layout_dialog_success = "layout/solberen_soda_dialog_success";
    public static final String layout_dialog_failure = "layout/solberen_soda_dialog_failure";
    public static final String layout_redeem = "layout/solberen_soda_redeem";
    public static final String layout_rewards_footer = "layout/solberen_soda_rewards_footer";
    public static final String layout_rewards_listitem = "layout/solberen_soda_rewards_listitem";
    public static final String layout_rewards_points = "layout/solberen_soda_rewards_points";
    public static final String layout_rewards_summary = "layout/solberen_soda_rewards_summary";
    public static final String layout_rewards = "layout/solberen_soda_rewards";
    public static final String layout_settings_connect = "layout/solberen_soda_settings_connect";
    public static final String layout_settings = "layout/solberen_soda_settings";
        
    /**
     * Drawable keys, resolved under the "drawable" type in packageName.
     */
    public static final String drawable_redeem_listitem_button = "drawable/solberen_soda_redeem_listitem_button";
    public static final String drawable_redeem_listitem_button_disabled = "drawable/solberen_soda_redeem_listitem_button_disabled";
    public static final String drawable_redeem_item_placeholder = "drawable/solberen_soda_redeem_item_placeholder";
    public static final String drawable_drawer_shadow = "drawable/solberen_soda_drawer_shadow";
    public static final String drawable_ic_drawer = "drawable/solberen_soda_ic_drawer";    
    public static final String drawable_ic_gmg = "drawable/solberen_soda_ic_gmg";
    public static final String drawable_ic_rewards = "drawable/solberen_soda_ic_rewards";    
    public static final String drawable_ic_settings = "drawable/solberen_soda_ic_settings";
        
    /**
     * These resolve to string resource ids, not to text. A caller still has to read the text from
     * the resources using the returned id.
     */
    public static final String string_drawer_open = "string/solberen_soda_drawer_open";
    public static final String string_drawer_close = "string/solberen_soda_drawer_close";
        
    /**
     * View id keys. Their resolved ids are what findViewById expects, as LoginFragment does with
     * the redeem auth button keys.
     */
    public static final String id_dialog_successtitle = "id/solberen_soda_dialog_successtitle";
    public static final String id_dialog_successmessage = "id/solberen_soda_dialog_successmessage";

    public static final String id_dialog_failuretitle = "id/solberen_soda_dialog_failuretitle";
    public static final String id_dialog_failuremessage = "id/solberen_soda_dialog_failuremessage";
        
    public static final String id_redeem_authbutton_facebook = "id/solberen_soda_redeem_authbutton_facebook";
    public static final String id_redeem_authbutton_google = "id/solberen_soda_redeem_authbutton_google";
    public static final String id_redeem_authinstructions = "id/solberen_soda_redeem_authinstructions";
    public static final String id_redeem_authterms = "id/solberen_soda_redeem_authterms";
    public static final String id_redeem_authtitle = "id/solberen_soda_redeem_authtitle";
        
    public static final String id_redeemTitle = "id/solberen_soda_redeemTitle";
    public static final String id_tvCurrentPointsDesc = "id/solberen_soda_tvCurrentPointsDesc";
    public static final String id_tvCostDesc = "id/solberen_soda_tvCostDesc";
    public static final String id_tvBalanceDesc = "id/solberen_soda_tvBalanceDesc";
    public static final String id_tvCost = "id/solberen_soda_tvCost";
    public static final String id_tvBalance = "id/solberen_soda_tvBalance";
    public static final String id_btnSubmit = "id/solberen_soda_btnSubmit";
    public static final String id_noThanksContainer = "id/solberen_soda_noThanksContainer";
    public static final String id_tvNoThanks = "id/solberen_soda_tvNoThanks";
        
    public static final String id_tvCurrentPoints = "id/solberen_soda_tvCurrentPoints";
    public static final String id_tvItemTitle = "id/solberen_soda_tvItemTitle";
    public static final String id_imageView1 = "id/solberen_soda_imageView1";
    public static final String id_imageButton1 = "id/solberen_soda_imageButton1";
    public static final String id_progress = "id/solberen_soda_progress";

    public static final String id_faqListView = "id/solberen_soda_faqListView";
    public static final String id_faqTitle = "id/solberen_soda_faq_title_textView";
    public static final String id_faqCloseButton = "id/solberen_soda_faq_close_button";
        
    public static final String id_fte_stroke_bottom = "id/solberen_soda_fte_stroke_bottom";
    public static final String id_fte_text1 = "id/solberen_soda_fte_text1";
    public static final String id_fte_text2 = "id/solberen_soda_fte_text2";
    public static final String id_fte_text3 = "id/solberen_soda_fte_text3";
    public static final String id_fte_text4 = "id/solberen_soda_fte_text4";
        
    public static final String id_maintenanceText = "id/solberen_soda_maintenanceText";
    public static final String id_maintenanceTitle = "id/solberen_soda_maintenanceTitle";
    public static final String id_navImageView1 = "id/solberen_soda_navImageView1";
    public static final String id_navTextView1 = "id/solberen_soda_navTextView1";
        
    public static final String id_notificationPoints = "id/solberen_soda_notificationPoints";
    public static final String id_notificationText = "id/solberen_soda_notificationText";
    public static final String id_notificationRedeem = "id/solberen_soda_notificationRedeem";
        
    public static final String id_itemImageView1 = "id/solberen_soda_itemImageView1";
    public static final String id_itemTextView1 = "id/solberen_soda_itemTextView1";
    public static final String id_itemTextView2 = "id/solberen_soda_itemTextView2";
    public static final String id_itemBtnSubmit = "id/solberen_soda_itemBtnSubmit";
    public static final String id_rewardsLoading = "id/solberen_soda_rewardsLoading";
    public static final String id_internalEmpty = "id/solberen_soda_internalEmpty";
    public static final String id_listContainer = "id/solberen_soda_listContainer";
    public static final String id_progressContainer = "id/solberen_soda_progressContainer";
    public static final String id_headerReward = "id/solberen_soda_headerReward";
    public static final String id_headerCost = "id/solberen_soda_headerCost";
    public static final String id_footer_link_terms = "id/solberen_soda_footer_link_terms";
        
    public static final String id_itemDate = "id/solberen_soda_itemDate";
    public static final String id_itemActivity = "id/solberen_soda_itemActivity";
    public static final String id_itemPoints = "id/solberen_soda_itemPoints";
    public static final String id_headerDate = "id/solberen_soda_headerDate";
    public static final String id_headerActivity = "id/solberen_soda_headerActivity";
    public static final String id_headerDebitCredit = "id/solberen_soda_headerDebitCredit";
        
    public static final String id_tvPoints = "id/solberen_soda_tvPoints";
    public static final String id_tvSummary = "id/solberen_soda_tvSummary";
    public static final String id_rewardsSummary = "id/solberen_soda_rewardsSummary";
    public static final String id_rewardsRedeem = "id/solberen_soda_rewardsRedeem";
    public static final String id_rewardsYourPoints = "id/solberen_soda_rewardsYourPoints";
        
    public static final String id_drawer_layout = "id/solberen_soda_drawer_layout";
    public static final String id_content_frame = "id/solberen_soda_content_frame";
    public static final String id_right_drawer = "id/solberen_soda_right_drawer";
        
    public static final String id_settings_connect_button = "id/solberen_soda_settings_connect_button";
    public static final String id_settings_disconnect_link = "id/solberen_soda_settings_disconnect_link";
    public static final String id_settings_disconnect_explanation = "id/solberen_soda_settings_disconnect_explanation";
    public static final String id_settings_fragment_container_top = "id/solberen_soda_settings_fragment_container_top";
    public static final String id_settings_fragment_container_bottom = "id/solberen_soda_settings_fragment_container_bottom";
    public static final String id_settings_text = "id/solberen_soda_settings_text";
    public static final String id_settings_title = "id/solberen_soda_settings_title";
    
    public static final String id_menuinfo_howitworks = "id/solberen_soda_menuinfo_howitworks";
    public static final String id_menuinfo_faq = "id/solberen_soda_menuinfo_faq";
    public static final String id_menuinfo_support = "id/solberen_soda_menuinfo_support";
    public static final String id_menuoptions = "id/solberen_soda_menuoptions";
    
    public static final String id_marketingemail_title = "id/solberen_soda_marketingemail_title";
    public static final String id_marketingemail_text = "id/solberen_soda_marketingemail_text";
    public static final String id_marketingemail_email = "id/solberen_soda_marketingemail_email";
    public static final String id_marketingemail_checkbox = "id/solberen_soda_marketingemail_checkbox";
    public static final String id_marketingemail_error = "id/solberen_soda_marketingemail_error";
    public static final String id_marketingemail_successmessage = "id/solberen_soda_marketingemail_successmessage";    
    
    /**
     * The only menu key, resolved under the "menu" type.
     */
    public static final String menu_rewards = "menu/solberen_soda_menu_rewards";    
       

    public static final String color_buttongoogle = "color/solberen_soda_buttongoogle";
    public static final String color_buttonfacebook = "color/solberen_soda_buttonfacebook";
    public static final String color_gold = "color/solberen_soda_gold";
    public static final String color_orange = "color/solberen_soda_orange";
    public static final String color_red = "color/solberen_soda_red";    
    public static final String color_white = "color/solberen_soda_white";
    public static final String color_white_translucent = "color/solberen_soda_white_translucent";
    /**
     * This key names its own "android" package, so the lookup goes to the platform's resources
     * instead of packageName, unlike every other color here.
     */
    public static final String color_transparent = "@android:color/transparent";
    public static final String color_dark_gray = "color/solberen_soda_darkgray";
    public static final String color_light_gray = "color/solberen_soda_lightgray";
    public static final String color_setting_gray = "color/solberen_soda_setting_gray";
        
    /**
     * Style entry names here do not follow the solberen_soda_ lowercase pattern. getIdentifier
     * matches the entry name exactly, so each one must be spelled exactly as the style is
     * declared.
     */
    public static final String style_alertdialog = "style/SolberenSodaAlertDialog";
    public static final String style_dialog_animation = "style/rewards_notification_dialog_animation";
    public static final String style_notification = "style/SolberenSodaRewardsNotificationDialog";
    
}
