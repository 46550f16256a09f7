/*
 * Holds the app's fixed values and also some non-final static fields that act as shared,
 * process-wide state. The four FILTER_* groups keep one filter text, one store map and one
 * category map for each screen type. FormatUtils reads and writes them through the EXTRA_* codes
 * and clears them all at once. Other constants are compared against server or UI values:
 * DisplayUtils checks the hotness strings, and FormatUtils uses the minimum password length.
 */
package com.sellano.bensbargains.utils;

import com.sellano.bensbargains.domain.Category;
import com.sellano.bensbargains.domain.Store;

import java.util.Map;

public class Constants {

    public static final int TIMEOUT_SECONDS = 20;
    /**
     * Non-final and never assigned here, so it reads 0 until other code sets it.
     */
    public static long TIME;

    /**
     * Consecutive codes 0 to 8; keep them distinct when adding an entry, since they are plain ints
     * with no enum to catch collisions.
     */
    public static final int NAV_DEALS = 0;
    public static final int NAV_STORES = 1;
    public static final int NAV_SEARCH = 2;
    public static final int NAV_ALERTS = 3;
    public static final int NAV_REGISTER = 4;
    public static final int NAV_SETTINGS = 5;
    public static final int NAV_HELP = 6;
    public static final int NAV_TERMS = 7;
    public static final int NAV_PRIVACY = 8;

    /**
     * Screen-type codes that FormatUtils' get/set*ByType methods use to pick one of the four
     * filter slots below. The getters treat any unknown code like EXTRA_RECENT, while the setters
     * ignore it.
     */
    public static final int EXTRA_HOME = 101;
    public static final int EXTRA_RECENT = 102;
    public static final int EXTRA_FAVORITES = 103;
    public static final int EXTRA_SEARCH = 104;
    public static final String EXTRA_FILTER = "extra_filter";
    public static final String CHANNEL_ID = "bensb_channel";

    public static final String LOG_TAG = "ben_bargains";
    public static final String FEEDBACK_URL = "http://dealsite.example/contact/";
    public static final String PRIVACY_POLICY = "https://company.example/privacy/privacy-main.html";
    public static final String TERMS_URL = "https://company.example/terms/";

    /**
     * Unlike most strings here, the sort and search-type values are not final, so any code can
     * reassign them at runtime.
     */
    public static String SORT_HOTTEST = "hottest";
    public static String SORT_POPULAR = "hot";
    public static String SORT_NEWEST = "newest";
    public static String SORT_RELEVANT = "relevant";
    public static String SORT_RECENTLY_VIEWED = "recently_viewed";
    public static String SEARCH_TYPE_CATEGORY = "category";
    public static String SEARCH_TYPE_KEYWORD = "term";
    public static String SEARCH_TYPE_STORE = "store";
    /**
     * Matched with equals in DisplayUtils.getResourceForHotness: EXPIRED and SOLD OUT pick a
     * banner, while SIZZLING! matches neither branch there and yields 0.
     */
    public static final String DEAL_HOTNESS_EXPIRED = "EXPIRED";
    public static final String DEAL_HOTNESS_SIZZLING = "SIZZLING!";
    public static final String DEAL_HOTNESS_SOLD = "SOLD OUT";

    public static final String DEEP_LINK_HOTTEST = "hottest";
    public static final String DEEP_LINK_NEWEST = "newest";

    /**
     * Checked with >= in FormatUtils.isValidPassword, so "abcde" (5 chars) fails and "abcdef"
     * passes.
     */
    public static final int MIN_LENGTH_PASSWORD = 6;

    public static final String VOTE_UP = "up";
    public static final String VOTE_DOWN = "down";
    public static final String UNVOTE = "no_vote";

    /**
     * Per-screen filter text, null until FormatUtils.setFilterByType stores a value, and null
     * again after clearAllFilters.
     */
    public static String FILTER_HOME;
    public static String FILTER_SEARCH;
    public static String FILTER_RECENT;
    public static String FILTER_FAVORITES;

    /**
     * Per-screen store selections keyed by a Long, set and read through FormatUtils by EXTRA_*
     * code; each starts out null.
     */
    public static Map<Long, Store> FILTER_STORE_HOME;
    public static Map<Long, Store> FILTER_STORE_SEARCH;
    public static Map<Long, Store> FILTER_STORE_RECENT;
    public static Map<Long, Store> FILTER_STORE_FAVORITES;

    /**
     * Per-screen category selections as a two-level map, Integer to Integer to Category. Like the
     * store maps, they start null and are replaced whole, never merged.
     */
    public static Map<Integer, Map<Integer, Category>> FILTER_CATEGORIES_HOME;
    public static Map<Integer, Map<Integer, Category>> FILTER_CATEGORIES_SEARCH;
    public static Map<Integer, Map<Integer, Category>> FILTER_CATEGORIES_RECENT;
    public static Map<Integer, Map<Integer, Category>> FILTER_CATEGORIES_FAVORITES;
    /**
     * Non-final, so the page size can be changed at runtime from its default of 30.
     */
    public static int RESULTS_PER_PAGE = 30;

    public static final String ANALYTIC_GOTO_STORE_CATEGORY = "goToStore_category";
    public static final String ANALYTIC_COMMENTS_CATEGORY = "comments_category";
    public static final String ANALYTIC_ALERT_CATEGORY = "alert_category";

    public static final String ANALYTIC_SIGNUPS_CATEGORY = "signups_category";
    public static final String ANALYTIC_MERCHANT_CATEGORY = "merchant_category";
    public static final String ANALYTIC_PUSH_CATEGORY = "push_category";
    public static final String ANALYTIC_STORE_CATEGORY = "store_category";

    public static final String ANALYTICS_ORIENTATION_PORTRAIT_CATEGORY = "portrait_deviceorientation_category";
    public static final String ANALYTICS_ORIENTATION_LANDSCAPE_CATEGORY = "landscape_deviceorientation_category";

    public static final String ANALYTICS_EVENT_ALERT = "Create Deal Alert";
    public static final String ANALYTICS_EVENT_COMMENT = "Add Comment";
    public static final String ANALYTICS_EVENT_GOTO_STORE = "Go To Store";

    public static final String ANALYTICS_BB_LOGIN_CATEGORY = "BB_Login_category";
    public static final String ANALYTICS_FACEBOOK_LOGIN_CATEGORY = "FB_Login_category";
    public static final String ANALYTICS_GUEST_LOGIN_CATEGORY = "guest_Login_category";

    public static final String ANALYTICS_BB_LOGIN = "BB_Login";
    public static final String ANALYTICS_GUEST_LOGIN = "guest_Login";
    public static final String ANALYTICS_FACEBOOK_LOGIN = "FB_Login";

    public static final String ANALYTICS_ORIENTATION_PORTRAIT = "portrait_deviceorientation";
    public static final String ANALYTICS_ORIENTATION_LANDSCAPE = "landscape_deviceorientation";

    public static final String AS_HOME = "Home";
    public static final String AS_RECENT = "Recently viewed";
    public static final String AS_FAVORITES = "Favorites";
    public static final String AS_SEARCH = "Search";
    public static final String AS_DETAILS = "Deal Details";

    public static final String AS_LOGIN = "Login";
    public static final String AS_SIGN_UP = "Create Account";
    public static final String AS_BROWSER = "Browser";
    public static final String AS_FORGET_PASSWORD = "Forget Password";
    public static final String AS_CHANGE_PASSWORD = "Change Password";

    public static final String AS_CATEGORIES = "Categories";
    public static final String AS_STORES = "Stores";
    public static final String AS_HISTORY = "History";
    public static final String AS_FILTER = "Filter";
    public static final String AS_COMMENTS = "Comments";

    public static final String AS_ALERT_VIEW = "View Alerts";
    public static final String AS_ALERT_EDIT = "Edit Alert";
    public static final String AS_ALERT_CREATE = "Create Alert";
    public static final String AS_ALERT_DEALS = "Deal Alerts";

    public static final String AS_SETTING = "Settings";
    public static final String AS_REGISTRATION = "Registration";
    public static final String AS_HELP = "Help & Feedback";

    //////////// define time format ///////////
    public static String DATE_FORMAT_DEFAULT = "dd/MM/yyyy";
    /**
     * The defaults use 24-hour HH and a day-first date.
     */
    public static String TIME_FORMAT_DEFAULT = "HH:mm";
    public static String DATE_AND_TIME_FORMAT_DEFAULT = "dd/MM/yyyy HH:mm";
    /**
     * Differs from the defaults: 12-hour hh with an am/pm marker (a), a time-zone field (z) and a
     * month-first date.
     */
    public static String TIME_ROW_COMMENT = "hh:mma z MM/dd/yyyy";

}
