/*
 * Reads a push registration reply into a PushRegister. user_id, token and pn_enabled are all
 * required, and any missing or mistyped field throws JSONException.
 */
package com.sellano.bensbargains.communication.parsers;

import com.sellano.bensbargains.domain.PushRegister;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class PushParser extends BaseApiParser {

    public static PushRegister parseRegistration(Response response) throws JSONException {
        JSONObject json = initialParse(response);
        PushRegister push = new PushRegister();
        push.setUserId(json.getLong("user_id"));
        push.setToken(json.getString("token"));
        push.setEnabled(json.getBoolean("pn_enabled"));
        return push;
    }
}
