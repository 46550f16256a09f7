/*
 * Builds Alert objects from API responses, either one alert or a page of alerts. Each response
 * first goes through initialParse, which throws ApiException on a "fail" status and otherwise
 * returns the "data" object. Delete replies yield only the server's message.
 */
package com.sellano.bensbargains.communication.parsers;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.domain.Alert;
import com.sellano.bensbargains.domain.Page;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class AlertParser extends BaseApiParser {

    public static Alert parseAlert(Response response) throws JSONException, ApiException {
        return parseAlertFromJson(initialParse(response));
    }

    /**
     * The page counters and the "alerts" array are all required; if any is missing, JSONException
     * is thrown.
     */
    public static Page<Alert> parseAlertsPerPage(Response response) throws JSONException, ApiException {
        JSONObject obj = initialParse(response);
        Page<Alert> result = new Page<>();
        result.setCurrentPage(obj.getInt("current_page"));
        result.setTotalItems(obj.getInt("total"));
        result.setTotalPages(obj.getInt("total_pages"));
        result.setItems(parseAlertsFromJsonArray(obj.getJSONArray("alerts")));
        return result;
    }

    private static List<Alert> parseAlertsFromJsonArray(JSONArray array) throws JSONException {
        List<Alert> alerts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            alerts.add(parseAlertFromJson(obj));
        }
        return alerts;
    }

    private static Alert parseAlertFromJson(JSONObject obj) throws JSONException {
        Alert alert = new Alert();
        alert.setId(obj.getLong("id"));
        alert.setName(obj.getString("name"));
		// format it like "Keyword1, Keyword2, Keyword3"
        String keywords = obj.getString("keywords") + "";
        if (keywords.startsWith("[") && keywords.endsWith("]")){
            keywords = keywords.substring(1, keywords.length() - 1);
            keywords = keywords.replaceAll("\"", "");
        }
        alert.setKeywords(keywords);
        alert.setStartPrice(obj.getLong("price_start_range"));
        alert.setEndPrice(obj.getLong("price_end_range"));
        // Every field except category_id is required; a missing or wrongly typed field throws
        // JSONException for the whole alert or page.
        alert.setPush(obj.getBoolean("push_notify"));
        alert.setNotifyType(obj.getString("notify_type"));
        alert.setDealId(obj.getLong("deal_id"));
        alert.setDealAlert(obj.getBoolean("is_deal_alert"));
        // category_id is optional; when it is absent, the alert's default category is left in
        // place.
        if (obj.has("category_id")) {
            alert.setCategoryId(obj.getInt("category_id"));
        }
        return alert;
    }

    /**
     * A "fail" status throws ApiException from initialParse before the message is read.
     */
    public static String parseDelete(Response response) throws JSONException {
        JSONObject jsonObject = initialParse(response);
        return jsonObject.getString("message");
    }
}
