/*
 * Groups static helpers for text and values. It formats elapsed time and prices, checks email and
 * password input, builds the fixed price-range list, and styles HTML links without underline. It
 * also copies text to the clipboard. The get/set/clear *ByType methods are the access path to the
 * per-screen filter fields in Constants. A setter stores a reference for one EXTRA_* screen code,
 * the matching getter returns it later, and clearAllFilters resets every slot to null.
 */
package com.sellano.bensbargains.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.widget.TextView;

import com.sellano.bensbargains.domain.Category;
import com.sellano.bensbargains.domain.PriceRange;
import com.sellano.bensbargains.domain.Store;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FormatUtils {
    /**
     * Always prints two decimals and drops a leading zero, so 12.3 becomes "12.30" and 0.5 becomes
     * ".50". It is one shared instance for all callers.
     */
    private static NumberFormat formatter = new DecimalFormat("#.00");

    /**
     * Shows the age of publishDate with at most two non-zero units, from the largest down. For 9
     * days 5 hours 3 minutes, weeks=1 and days=2 give "1w 2d ". For 3 h 20 min the result is "3h
     * 20m". Under a minute it returns "". Zero units are skipped, so 1 week 0 days 4 hours gives
     * "1w 4h ". Most results keep a trailing space.
     */
    public static String formatDays(Date publishDate) {
        long diff = System.currentTimeMillis() - publishDate.getTime();
        long seconds = diff / 1000;
        int minutes = (int) ((seconds / 60) % 60);
        int hours = (int) ((seconds / (3600)) % 24);
        // Days are taken modulo 7 because whole weeks are counted separately; weeks have no upper
        // bound.
        int days = (int) ((seconds / (86400)) % 7);
        int weeks = (int) ((seconds / (604800)));

        int count = 0;
        StringBuilder result = new StringBuilder();

        if (weeks != 0){
            result.append(weeks).append("w ");
            count++;
        }

        if (days != 0){
            result.append(days).append("d ");
            count++;
        }
        // Two units are already shown, so smaller units are left out.
        if (count >= 2){
            return result.toString();
        }

        if (hours != 0){
            result.append(hours).append("h ");
            count++;
        }
        if (count >= 2){
            return result.toString();
        }

        // Minutes are the last unit, so count is not incremented here.
        if (minutes != 0){
            result.append(minutes).append("m");
        }
        return result.toString();
    }

    /**
     * Null returns false instead of reaching the matcher.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        // Null or shorter than Constants.MIN_LENGTH_PASSWORD is invalid.
        return password != null && !password.isEmpty() && password.length() >= Constants.MIN_LENGTH_PASSWORD;
    }

    /**
     * Builds a new list on each call, with ids 0 to 7 in ascending order. The first and last
     * entries carry text labels instead of amounts, and the last value, 2001, is one above the
     * highest fixed step of 2000.
     */
    public static List<PriceRange> generatePriceItems() {
        List<PriceRange> result = new ArrayList<>();
        result.add(new PriceRange(0, "Minimum price", 0));
        result.add(new PriceRange(1, "$50", 50));
        result.add(new PriceRange(2, "$100", 100));
        result.add(new PriceRange(3, "$200", 200));
        result.add(new PriceRange(4, "$500", 500));
        result.add(new PriceRange(5, "$1000", 1000));
        result.add(new PriceRange(6, "$2000", 2000));
        result.add(new PriceRange(7, "Maximum price", 2001));
        return result;
    }

    public static NumberFormat getNumberFormatter() {
        return formatter;
    }

    /**
     * EXTRA_RECENT and any unknown code both return the recent slot, because it is the starting
     * value.
     */
    public static Map<Long, Store> getStoresByType(int type) {
        Map<Long, Store> result = Constants.FILTER_STORE_RECENT;
        if (type == Constants.EXTRA_HOME) {
            result = Constants.FILTER_STORE_HOME;
        } else if (type == Constants.EXTRA_FAVORITES){
            result = Constants.FILTER_STORE_FAVORITES;
        } else if (type == Constants.EXTRA_SEARCH){
            result = Constants.FILTER_STORE_SEARCH;
        }
        return result;
    }

    /**
     * An unknown code changes nothing. The map is stored by reference, so later changes by the
     * caller show through the getter.
     */
    public static void setStoresByType(Map<Long, Store> storeList, int type) {
        if (type == Constants.EXTRA_HOME) {
            Constants.FILTER_STORE_HOME = storeList;
        } else if (type == Constants.EXTRA_FAVORITES){
            Constants.FILTER_STORE_FAVORITES = storeList;
        } else if (type == Constants.EXTRA_RECENT){
            Constants.FILTER_STORE_RECENT = storeList;
        } else if (type == Constants.EXTRA_SEARCH){
            Constants.FILTER_STORE_SEARCH = storeList;
        }
    }

    /**
     * Same lookup rule as getStoresByType: unknown codes read the recent filter.
     */
    public static String getFilterByType(int type) {
        String result = Constants.FILTER_RECENT;
        if (type == Constants.EXTRA_HOME) {
            result = Constants.FILTER_HOME;
        } else if (type == Constants.EXTRA_FAVORITES){
            result = Constants.FILTER_FAVORITES;
        } else if (type == Constants.EXTRA_SEARCH){
            result = Constants.FILTER_SEARCH;
        }
        return result;
    }

    /**
     * Unknown codes are ignored; no slot is written.
     */
    public static void setFilterByType(String filterDealText, int type) {
        if (type == Constants.EXTRA_HOME) {
            Constants.FILTER_HOME = filterDealText;
        } else if (type == Constants.EXTRA_FAVORITES){
            Constants.FILTER_FAVORITES = filterDealText;
        } else if (type == Constants.EXTRA_RECENT){
            Constants.FILTER_RECENT = filterDealText;
        } else if (type == Constants.EXTRA_SEARCH){
            Constants.FILTER_SEARCH = filterDealText;
        }
    }

    /**
     * Stores the reference as given; unknown codes are ignored.
     */
    public static void setCategoriesByType(Map<Integer, Map<Integer, Category>> categories, int type) {
        if (type == Constants.EXTRA_HOME) {
            Constants.FILTER_CATEGORIES_HOME = categories;
        } else if (type == Constants.EXTRA_FAVORITES){
            Constants.FILTER_CATEGORIES_FAVORITES = categories;
        } else if (type == Constants.EXTRA_RECENT){
            Constants.FILTER_CATEGORIES_RECENT = categories;
        } else if (type == Constants.EXTRA_SEARCH){
            Constants.FILTER_CATEGORIES_SEARCH = categories;
        }
    }

    /**
     * EXTRA_RECENT and unknown codes both read the recent categories.
     */
    public static Map<Integer, Map<Integer, Category>> getCategoriesByType(int type) {
        Map<Integer, Map<Integer, Category>> result = Constants.FILTER_CATEGORIES_RECENT;
        if (type == Constants.EXTRA_HOME) {
            result = Constants.FILTER_CATEGORIES_HOME;
        } else if (type == Constants.EXTRA_FAVORITES){
            result = Constants.FILTER_CATEGORIES_FAVORITES;
        } else if (type == Constants.EXTRA_SEARCH){
            result = Constants.FILTER_CATEGORIES_SEARCH;
        }
        return result;
    }

    /**
     * Resets all twelve per-screen slots, four each of categories, stores and filter text, so
     * every getter returns null afterwards.
     */
    public static void clearAllFilters() {
        Constants.FILTER_CATEGORIES_HOME = null;
        Constants.FILTER_CATEGORIES_SEARCH = null;
        Constants.FILTER_CATEGORIES_RECENT = null;
        Constants.FILTER_CATEGORIES_FAVORITES = null;
        Constants.FILTER_STORE_HOME = null;
        Constants.FILTER_STORE_SEARCH = null;
        Constants.FILTER_STORE_RECENT = null;
        Constants.FILTER_STORE_FAVORITES = null;
        Constants.FILTER_HOME = null;
        Constants.FILTER_SEARCH = null;
        Constants.FILTER_RECENT = null;
        Constants.FILTER_FAVORITES = null;
    }

    /**
     * A whole value such as 5.0 gives "5", and 5.5 gives "5.50" through the shared "#.00"
     * formatter. A null number throws NullPointerException when unboxed for the modulo.
     */
    public static String formatDecimalNumber(Double number) {
        boolean isInt = number % 1 == 0;
        return isInt ? "" + number.intValue(): FormatUtils.getNumberFormatter().format(number);
    }

    /**
     * A link span that keeps URLSpan's click handling but draws without an underline.
     */
    private static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            // super sets the link color and underline first; turning off the underline must come
            // after, or super would turn it back on.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Parses the HTML, then swaps each URLSpan for the no-underline version over the same range.
     * Setting LinkMovementMethod makes the links respond to taps.
     */
    public static void setNoUnderlineHtmlText(TextView tv, String html)
    {
        Spannable s = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(html));
        URLSpan[] urls = s.getSpans(0, s.length(), URLSpan.class);
        for(URLSpan span : urls) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // The old span is removed before the new one is added at the same start and end, so
            // each link keeps exactly one span.
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        tv.setText(s);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Replaces the current clipboard content with code as plain text, under the fixed label
     * "label".
     */
    public static void copyToClipboard(Context context, String code) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", code);
        clipboard.setPrimaryClip(clip);
    }
}
