/*
 * Turns API responses into Deal, Comment, Page and Recent objects. Each public entry point takes a
 * Retrofit Response, gets a JSON object from the inherited initialParse, and passes it to the
 * JSON-level builders. parseDealFromJson is the core builder: the page parser calls it once per
 * element, and it is public so callers that already hold a parsed object can use it. Required
 * fields are read with get* calls, so a missing or mistyped key throws JSONException. Optional
 * fields are guarded by has checks and otherwise keep the model defaults. Timestamps arrive in
 * seconds and are multiplied by 1000 for java.util.Date.
 */
package com.sellano.bensbargains.communication.parsers;

import com.sellano.bensbargains.domain.Bizrate;
import com.sellano.bensbargains.domain.Comment;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.domain.Recent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class DealParser extends BaseApiParser {

    public static Deal parseDeal(Response response) throws JSONException {
        JSONObject json = initialParse(response);
        return parseDealFromJson(json);
    }

    public static Deal parseDealFromJson(JSONObject dJson) throws JSONException {
        Deal deal = new Deal();
        deal.setId(dJson.getLong("id"));
        deal.setName(dJson.getString("title"));
        // A missing or JSON-null price becomes 0, but price_retail has no such guard, so a null
        // there throws JSONException.
        deal.setPrice(dJson.isNull("price") ? 0 : dJson.getDouble("price"));
        deal.setPriceRetail(dJson.getDouble("price_retail"));
        deal.setHotnessLabel(dJson.getJSONObject("hotness").getString("label"));
        deal.setHotnessMeter(dJson.getJSONObject("hotness").getInt("meter"));
        // date_posted is in epoch seconds, so 1500000000 becomes 1500000000000 ms. Because getLong
        // returns a long, the product is computed in long range.
        deal.setPostedOn(new Date(dJson.getLong("date_posted")*1000));
        // optInt yields 0 when bannerId is absent or not numeric, so this key never throws.
        deal.setBannerId(dJson.optInt("bannerId"));
        if (dJson.has("description")) {
            deal.setDescription(dJson.getString("description"));
        }
        if (dJson.has("is_favorite")) {
            deal.setFavorite(dJson.getBoolean("is_favorite"));
        }
        if (dJson.has("store")) {
            deal.setStore(CategoriesAndStoresParser.parseStoreFromJson(dJson.getJSONObject("store")));
        }
        if (dJson.has("poster_name")) {
            deal.setPosterName(dJson.getString("poster_name"));
        }
        if (dJson.has("category_name")) {
            deal.setCategoryName(dJson.getString("category_name"));
        }
        if (dJson.has("store_url"))  {
            deal.setDealUrl(dJson.getString("store_url"));
        }
        if (dJson.has("share_url"))  {
            deal.setShareUrl(dJson.getString("share_url"));
        }
        if (dJson.has("comments_count")) {
            deal.setCommentsCount(dJson.getInt("comments_count"));
        }
        if (dJson.has("comments")) {
            deal.setComments(parseCommentsFromJson(dJson.getJSONArray("comments")));
        }
        if (dJson.has("image_urls")) {
            deal.setImage(parseImageFromJson(dJson.getJSONObject("image_urls")));
        }
        if (dJson.has("amazon_price")) {
            deal.setAmazonPrice(dJson.getString("amazon_price"));
        }
        if (dJson.has("has_price_history")) {
            deal.setHasPriceHistory(dJson.getBoolean("has_price_history"));
        }
        if (dJson.has("bizrate")) {
            JSONObject bizrateJson = dJson.getJSONObject("bizrate");
            Bizrate bizrate = new Bizrate();
            bizrate.setSeeAllOffers(bizrateJson.getString("see_all_offers"));
            // offers is stored only when its value is a JSON array, and any other value type
            // leaves the Bizrate offers unset. see_all_offers is required whenever a bizrate
            // object is present.
            if (bizrateJson.get("offers").getClass().equals(JSONArray.class)) {
                bizrate.setOffers(parseStringJsonArray(dJson.getJSONObject("bizrate").getJSONArray("offers")));
            }
            deal.setBizrate(bizrate);
        }
        if (dJson.has("has_alert")) {
            // has_alert is read as a string and handed to the inherited parseBoolean. alert_id is
            // read only when that result is true, so a deal without an alert keeps its default
            // alert id even if the key is present.
            deal.setHasAlert(parseBoolean(dJson.getString("has_alert")));
            if (deal.hasAlert() && dJson.has("alert_id")) {
                deal.setAlertId(dJson.getLong("alert_id"));
            }
        }
        if (dJson.has("discount_type")) {
            deal.setDiscountType(dJson.getString("discount_type"));
        }
        return deal;
    }

    private static List<String> parseStringJsonArray(JSONArray jArray) throws JSONException {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < jArray.length(); i++) {
            // Each element is converted with toString, so numbers or nested objects end up as
            // their JSON text.
            data.add(jArray.get(i).toString());
        }
        return data;
    }

    private static List<Deal> parseDealsFromJsonArray(JSONArray dArray) throws JSONException {
        List<Deal> deals = new ArrayList<>();
        for (int i = 0; i < dArray.length(); i++) {
            // A single malformed deal aborts the whole list with JSONException, and no partial
            // list is returned.
            deals.add(parseDealFromJson(dArray.getJSONObject(i)));
        }
        return deals;
    }

    public static Page<Deal> parseDealsAsPage(Response response) throws JSONException {
        JSONObject json = initialParse(response);
        Page<Deal> page = new Page<>();
        page.setCurrentPage(json.getInt("current_page"));
        page.setTotalItems(json.getInt("total"));
        page.setTotalPages(json.getInt("total_pages"));
        // When total is 0 the deals array is never read, so the response may omit it, and the page
        // still gets a non-null empty list.
        if (page.getTotalItems() != 0) {
            page.setItems(parseDealsFromJsonArray(json.getJSONArray("deals")));
        } else {
            page.setItems(new ArrayList<Deal>());
        }
        return page;
    }

    private static List<Comment> parseCommentsFromJson(JSONArray cArray) throws JSONException {
        List<Comment> comments = new ArrayList<>();
        for (int i = 0; i < cArray.length(); i++) {
            comments.add(parseComment(cArray.getJSONObject(i)));
        }
        return comments;
    }

    private static Comment parseComment(JSONObject cJson) throws JSONException {
        Comment comment = new Comment();
        comment.setId(cJson.getLong("id"));
        comment.setUsername(cJson.getString("username"));
        comment.setImageUrl(cJson.getString("avatar_url"));
        comment.setBensCredits(cJson.getInt("bens_credit"));
        // Like deal dates, comment timestamps are epoch seconds scaled to milliseconds.
        comment.setPostedOn(new Date(cJson.getLong("date_posted")*1000));
        comment.setMessage(cJson.getString("message"));
        comment.setVotesUp(cJson.getInt("votes_up"));
        comment.setVotesDown(cJson.getInt("votes_down"));
        comment.setVoted(cJson.getString("voted"));
        return comment;
    }

    public static Page<Comment> parseCommentsAsPage(Response response) throws JSONException {
        JSONObject json = initialParse(response);
        Page<Comment> page = new Page<>();
        page.setCurrentPage(json.getInt("current_page"));
        page.setTotalItems(json.getInt("total"));
        page.setTotalPages(json.getInt("total_pages"));
        // Unlike the deal page, the comments array is read unconditionally and must be present
        // even when total is 0.
        page.setItems(parseCommentsFromJson(json.getJSONArray("comments")));
        return page;
    }

    public static List<Recent> parseUserRecent(Response response) throws JSONException, ParseException {
        // The pattern has no zone field, so times are interpreted in the device's default time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        JSONObject json = initialParse(response);
        JSONArray rArray = json.getJSONArray("recent");
        List<Recent> recent = new LinkedList<>();
        for (int i = 0; i < rArray.length(); i++) {
            JSONObject r = rArray.getJSONObject(i);
            Recent recentItem = new Recent();
            recentItem.setType(r.getString("type"));
            recentItem.setId(r.getLong("id"));
            recentItem.setTitle(r.getString("title"));
            // optString returns the text "null" for a JSON null, which the check below replaces
            // with a fixed fallback timestamp. An absent key yields an empty string instead, and
            // parse rejects that with ParseException.
            String date = r.optString("search_time");
            if ( date.equalsIgnoreCase("null")){
                date = "2017-01-01 00:00:00-07";
            }
            // parse reads from the start of the text and ignores anything after the seconds field.
            // The result is stored as epoch milliseconds.
            recentItem.setDate(simpleDateFormat.parse(date).getTime());
            recent.add(recentItem);
        }
        Collections.sort(recent,new Comparator<Recent>() {
            @Override
            public int compare(Recent lhs, Recent rhs) {
                // Comparing rhs to lhs sorts the list newest first.
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });
        // Only the three newest entries are kept: five entries give the first three after sorting,
        // and two entries are returned unchanged.
        if (recent.size() >= 3) {
            List<Recent> tmpList = new LinkedList<>();
            for (int i = 0; i < 3; i++) {
                tmpList.add(recent.get(i));
            }
            return tmpList;
        }
        return  recent;
    }
}
