/*
 * Stand-in for the Facebook sign-in dialog, which can't be reached here; written for this build.
 * signIn answers at once, without asking anyone or calling Facebook, with a made-up access token
 * (new on each sign-in) and a made-up Facebook user id (made on first use and kept in private
 * SharedPreferences, so it stays the same for this install). Neither is valid at Facebook.
 */
package com.sellano.bensbargains.stubs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FacebookSignIn {

    private static final String PREFERENCE_NAME = "facebook_sign_in";
    private static final String KEY_USER_ID = "user_id";

    public interface Callback {
        void onSignedIn(String accessToken, String userId);
    }

    public static void signIn(Context context, Callback callback) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String userId = preferences.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000000L));
            preferences.edit().putString(KEY_USER_ID, userId).apply();
        }
        callback.onSignedIn(UUID.randomUUID().toString(), userId);
    }
}
