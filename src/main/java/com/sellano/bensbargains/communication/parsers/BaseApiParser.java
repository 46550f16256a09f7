/*
 * Shared helpers for API parsers: unwrapping the status/data envelope, reading the three image
 * sizes, and turning loose strings into booleans.
 */
package com.sellano.bensbargains.communication.parsers;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.domain.ImageUrls;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class BaseApiParser {
    private static final String FAIL = "fail";

    /**
     * On status "fail", data is either the error text or an object whose "message" is thrown as
     * ApiException. Any other or absent status returns data, which must be an object or
     * JSONException is thrown.
     */
    protected static JSONObject initialParse(Response response) throws JSONException {
        String body = ResponseExtractor.getStringBody(response);
        JSONObject obj = new JSONObject(body);

        if (obj.has("status") && obj.getString("status").equals(FAIL)) {
            if (obj.get("data") instanceof String) {
                throw new ApiException(obj.getString("data"));
            } else {
                throw new ApiException(obj.getJSONObject("data").getString("message"));
            }
        } else {
            return obj.getJSONObject("data");
        }
    }

    protected static ImageUrls parseImageFromJson(JSONObject object) throws JSONException {
        ImageUrls image = new ImageUrls();
        // The keys 1x, 2x and 3x map to small, medium and large; all three are required.
        image.setSmall(object.getString("1x"));
        image.setMedium(object.getString("2x"));
        image.setLarge(object.getString("3x"));
        return image;
    }

    /**
     * Numbers count as true only when positive: "3" is true, while "0" and "-1" are false.
     * Non-numbers fall back to Boolean.parseBoolean, so "true" is true and anything else,
     * including null, is false.
     */
    public static boolean parseBoolean(String data) {
        try {
            int iData = Integer.parseInt(data);
            return iData > 0;
        } catch (NumberFormatException e) {
            return Boolean.parseBoolean(data);
        }
    }
}
