/*
 * Keeps session, user profile and app settings in one app-wide preference file that is encrypted
 * when the platform allows it. Saves go through setValue and deleteValue from BasePreferences.
 * Most getters read through getPreference and return a fixed default when it throws
 * UnsupportedClassException. A few members bypass the file: isStoreEmpty counts database rows, and
 * isGooglePlayServicesInstalled asks Play services.
 */
package com.sellano.bensbargains.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sellano.bensbargains.BenApplication;
import com.sellano.bensbargains.domain.Store;
import com.sellano.bensbargains.domain.User;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;

public class AppSharePreferences extends BasePreferences {

    private static final String PREFERENCE_NAME = "ben_pref";

    private static final String TOKEN = "token";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String CREDIT = "credit";
    private static final String USER_ID = "user_id";
    private static final String EMAIL = "email";
    private static final String GCM_TOKEN = "gcm_token";
    private static final String REMEMBER_USER = "remember_user";
    private static final String FACEBOOK_USER = "facebook_user";
    private static final String PUSH_TOKEN = "push_token";
    private static final String CATEGORIES_DATABASE = "categories_database";
    private static final String STORES_DATABASE = "stores_database";
    private static final String RECENT_DEALS_ID = "recent_deal_ids";
    private static final String PUSH_NOTIFICATION = "pn_enabled";
    private static final String PROFILE_PICTURE_URL = "profile_pic_url";
    private static final String DEALS_TYPE_SPINNER = "deals_type_spinner";

    /**
     * Created lazily on the first getInstance call, which needs BenApplication.getContext() to
     * already return a context.
     */
    private static AppSharePreferences instance;

    public static AppSharePreferences getInstance() {
        if (instance == null) {
            instance = new AppSharePreferences();
        }
        return instance;
    }

    private AppSharePreferences() {
        // manager is the preference store that the BasePreferences helpers read and write.
        manager = createEncryptedSharedPreferences(PREFERENCE_NAME);
    }

    public static SharedPreferences createEncryptedSharedPreferences(String fileName) {
        SharedPreferences encryptedPrefs;

        try {
            // The master key is an AES256-GCM key from the Android keystore. Preference names are
            // encrypted with the deterministic AES256-SIV scheme, so the same name always maps to
            // the same stored key, and values are encrypted with AES256-GCM.
            encryptedPrefs = EncryptedSharedPreferences.create(fileName,
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    BenApplication.getContext(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            e.printStackTrace();
            // fall back to plain preferences when encryption is unavailable
            encryptedPrefs = BenApplication.getContext().
                    getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }

        return encryptedPrefs;
    }

    public void clear() {
        // The deals type is read before clearing and written back afterwards, so it survives the
        // clear. Because getDealsType maps 2 to 0 when no one is logged in, a stored 2 comes back
        // as 0 if the user was logged out.
        int dealsType = getDealsType(0);
        manager.edit().clear().apply();
        setDealsType(dealsType);
    }

    public void saveUsername(String username) {
        setValue(USERNAME, username);
    }

    public void savePassword(String password) {
        setValue(PASSWORD, password);
    }

    /**
     * Private: credit is written only through saveUser.
     */
    private void saveCredit(double credit) {
        setValue(CREDIT, credit);
    }

    public void saveUserId(Long userId) {
        setValue(USER_ID, userId);
    }

    public void savePushNotification(Boolean pn) {
        setValue(PUSH_NOTIFICATION, pn);
    }

    public void saveProfilePictureUrl(String url) {
        setValue(PROFILE_PICTURE_URL, url);
    }

    public void savePushToken(String token) {
        setValue(PUSH_TOKEN, token);
    }

    /**
     * Adds to the stored set: {"5"} plus 7 gives {"5","7"}, and adding an id that is already there
     * changes nothing. commit writes synchronously on the calling thread.
     */
    public void saveRecentDealId(Long dealId) {
        Set<String> recentDealIds = getRecentDealIds();
        if (recentDealIds == null) recentDealIds = new HashSet<String>();
        recentDealIds.add(dealId.toString());
        getSharedPreferences().edit().putStringSet(RECENT_DEALS_ID, recentDealIds).commit();
    }

    public Set<String> getRecentDealIds() {
        // Returns null, not an empty set, when no id has been saved.
        return getSharedPreferences().getStringSet(RECENT_DEALS_ID, null);
    }

    public void saveUsernameAndPassword(String username, String password) {
        saveUsername(username);
        savePassword(password);
    }

    public void saveToken(String token) {
        setValue(TOKEN, token);
    }

    public void clearToken() {
        deleteValue(TOKEN);
    }

    public String getUsername() {
        String username = null;
        try {
            // Returns null when getPreference throws UnsupportedClassException; the other getters
            // below follow the same pattern with their own defaults.
            username = (String) getPreference(USERNAME, String.class);
        } catch (UnsupportedClassException ignored) {
        }
        return username;
    }

    public String getPassword() {
        String password = null;
        try {
            password = (String) getPreference(PASSWORD, String.class);
        } catch (UnsupportedClassException e) {
        }
        return password;
    }

    public Long getUserId() {
        Long userId = null;
        try {
            userId = (Long) getPreference(USER_ID, Long.class);
        } catch (UnsupportedClassException e) {
        }
        return userId;
    }

    public String getProfilePictureUrl() {
        String profilePictureUrl = null;
        try {
            profilePictureUrl = (String) getPreference(PROFILE_PICTURE_URL, String.class);
        } catch (UnsupportedClassException e) {
        }
        return profilePictureUrl;
    }

    public String getToken() {
        String token = null;
        try {
            token = (String) getPreference(TOKEN, String.class);
        } catch (UnsupportedClassException e) {
        }
        return token;
    }

    public Boolean isPushEnabled() {
        Boolean enabled = false;
        try {
            enabled = (Boolean) getPreference(PUSH_NOTIFICATION, Boolean.class);
        } catch (UnsupportedClassException e) {
        }
        return enabled;
    }

    public String getEmail() {
        String email = null;
        try {
            email = (String) getPreference(EMAIL, String.class);
        } catch (UnsupportedClassException e) {
        }
        return email;
    }

    public double getCredit() {
        double credit = 0.0;
        try {
            credit = (Double) getPreference(CREDIT, Double.class);
        } catch (UnsupportedClassException e) {
        }
        return credit;
    }

    /**
     * Writes six values. The password, the remember-me flag and the Facebook flag are left
     * untouched.
     */
    public void saveUser(User user) {
        saveToken(user.getAccessToken());
        saveUserId(user.getId());
        saveUsername(user.getUsername());
        saveEmail(user.getEmail());
        saveCredit(user.getCredit());
        saveProfilePictureUrl(user.getAvatarUrl());
    }

    private void saveEmail(String email) {
        setValue(EMAIL, email);
    }

    public void setRememberUser(boolean value) {
        setValue(REMEMBER_USER, value);
    }

    public boolean isUserRemember() {
        boolean value = false;
        try {
            value = (boolean) getPreference(REMEMBER_USER, Boolean.class);
        } catch (UnsupportedClassException ignored) {
        }
        return value;
    }

    /**
     * True only for a non-null, non-empty token, so clearToken or saving an empty token logs the
     * user out as far as this check goes.
     */
    public boolean isLogged() {
        return getToken() != null && !getToken().isEmpty();
    }

    public boolean isFacebookUser() {
        boolean value = false;
        try {
            value = (boolean) getPreference(FACEBOOK_USER, Boolean.class);
        } catch (UnsupportedClassException ignored) {
        }
        return value;
    }

    public void saveFacebookUser(boolean value) {
        setValue(FACEBOOK_USER, value);
    }

    /**
     * Stores only a boolean flag under the gcm_token name; the push token string itself is saved
     * by savePushToken.
     */
    public void setGcmToken(boolean value) {
        setValue(GCM_TOKEN, value);
    }

    public boolean isGcmTokenSet() {
        boolean value = false;
        try {
            value = (boolean) getPreference(GCM_TOKEN, Boolean.class);
        } catch (UnsupportedClassException ignored) {
        }
        return value;
    }

    public String getPushToken() {
        String value = null;
        try {
            value = (String) getPreference(PUSH_TOKEN, String.class);
        } catch (UnsupportedClassException ignored) {
        }
        return value;
    }

    /**
     * Counts rows in the Store table instead of reading a preference. Any exception leaves the
     * result false, so a failed count is treated as "not empty" and StoresFragment then reads the
     * local table instead of fetching.
     */
    public boolean isStoreEmpty() {
        boolean value = false;
        try {
            if (Store.count(Store.class, null, null) == 0) {
                value = true;
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Reports the categories flag set by saveCategory. Unlike isStoreEmpty, it does not look at
     * the database.
     */
    public boolean isCategorySaved() {
        boolean value = false;
        try {
            value = (boolean) getPreference(CATEGORIES_DATABASE, Boolean.class);
        } catch (UnsupportedClassException ignored) {
        }
        return value;
    }

    public void saveCategory(boolean value) {
        setValue(CATEGORIES_DATABASE, value);
    }

    /**
     * Static and independent of the preference file; any result other than SUCCESS, including one
     * that could be resolved, counts as not installed.
     */
    public static boolean isGooglePlayServicesInstalled(Context context) {
        int queryResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return queryResult == ConnectionResult.SUCCESS;
    }

    /**
     * Stored 2 while logged out returns 0; stored 1 returns 1 either way; with nothing stored,
     * defValue passes through the same mapping.
     */
    public int getDealsType(int defValue) {
        int dealsType = getIntValue(DEALS_TYPE_SPINNER, defValue);
        if (isLogged()) {
            return dealsType;
        } else {
            // deals type 2 is only available to logged-in users
            return dealsType == 2 ? 0 : dealsType;
        }
    }

    public void setDealsType(int value) {
        setValue(DEALS_TYPE_SPINNER, value);
    }
}
