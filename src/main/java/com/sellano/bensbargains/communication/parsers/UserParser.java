/*
 * Maps account-related responses into User objects or plain message strings. Each method takes the
 * JSON object from the inherited initialParse and reads a fixed set of keys. Required keys throw
 * JSONException when absent, and the others are guarded by has checks. parse and parseFacebook
 * fill most of the profile, and parseChangePassword fills only the identity fields. The
 * forgot-password and logout replies are reduced to their message text.
 */
package com.sellano.bensbargains.communication.parsers;

import com.sellano.bensbargains.domain.User;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class UserParser extends BaseApiParser {

    public static User parse(Response response) throws JSONException {
        JSONObject json = initialParse(response);
        User user = new User();
        user.setAvatarUrl(json.getString("avatar_url"));
        user.setUsername(json.getString("username"));
        user.setMemberType(json.getString("member_type"));
        user.setEmail(json.getString("email"));
        // pn_enabled, user_id, access_key and device_token are optional here, and when they are
        // missing the User keeps its defaults for those fields. avatar_url, username, member_type,
        // email and bens_credit are mandatory.
        if (json.has("pn_enabled")) {
            user.setPush(json.getBoolean("pn_enabled"));
        }
        if (json.has("user_id")) {
            user.setId(json.getLong("user_id"));
        }
        user.setCredit(json.getDouble("bens_credit"));
        if (json.has("access_key")) {
            user.setAccessToken(json.getString("access_key"));
        }
        if (json.has("device_token")) {
            user.setDeviceToken(json.getString("device_token"));
        }
        return user;
    }

    public static User parseChangePassword(Response response) throws JSONException {
        JSONObject json = initialParse(response);
        User user = new User();
        user.setUsername(json.getString("username"));
        user.setEmail(json.getString("email"));
        user.setId(json.getLong("user_id"));
        return  user;
    }

    public static String parseForgotPassword(Response response) throws JSONException {
        JSONObject json = initialParse(response);
        // Only the message text is returned, so other keys in the reply are not read.
        return json.getString("message");
     }

     public static String parseLogout(Response response) throws JSONException {
        JSONObject json = initialParse(response);
         return json.getString("message");
     }

     public static User parseFacebook(Response response) throws JSONException {
         JSONObject json = initialParse(response);
         User user = new User();
         // Here access_key and user_id are mandatory, unlike in parse, and no push or device-token
         // fields are read.
         user.setAccessToken(json.getString("access_key"));
         user.setMemberType(json.getString("member_type"));
         user.setCredit(json.getDouble("bens_credit"));
         user.setId(json.getLong("user_id"));
         user.setEmail(json.getString("email"));
         user.setUsername(json.getString("username"));
         user.setAvatarUrl(json.getString("avatar_url"));
         return user;
     }

}
