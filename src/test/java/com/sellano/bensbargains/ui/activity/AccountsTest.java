/*
 * Drives the account flows of the app under Robolectric: sign-up, log-in with and without
 * remember, password reset, Facebook and guest entry, the settings profile, password change, push
 * toggling, email editing and log-out. Most tests start from signUp, which creates a fresh account
 * through SignUpActivity and leaves the shared AppSharePreferences logged in. Tests that must log
 * in again call prefs().clear() first. Robolectric builds each activity directly instead of
 * launching started intents, so a step that opens a screen is checked by reading the started
 * Intent with waitForNextActivity, which also consumes it. Results are read back from prefs(),
 * toasts and views.
 */
package com.sellano.bensbargains.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.textfield.TextInputLayout;
import com.sellano.bensbargains.AppTestBase;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.BenApi;
import com.sellano.bensbargains.communication.fcm.BenFirebaseMessagingService;
import com.sellano.bensbargains.communication.parsers.ResponseExtractor;
import com.sellano.bensbargains.ui.dialogs.CreateAccountDialog;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

public class AccountsTest extends AppTestBase {

    /**
     * Every account from signUp gets this password. Its seven characters get past the length
     * checks that refuse the five-character "12345" and "short" in the refusal tests.
     */
    private static final String PASSWORD = "secret1";

    /** Robolectric's device has no Google Play services; with this shadow it has. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void signInWithUsernameAndPassword() {
        String username = signUp();
        // Logs the device out of the account signUp left it in, so isLogged below can only come
        // from this log-in.
        prefs().clear();

        // remember=true must come back as isUserRemember once the log-in answer arrives.
        RegistrationActivity activity = logIn(username, PASSWORD, true);

        assertEquals(HomeActivity.class.getName(), waitForNextActivity(activity));
        assertTrue(prefs().isLogged());
        assertTrue(prefs().isUserRemember());
        assertEquals(username, prefs().getUsername());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        String username = signUp();
        prefs().clear();

        RegistrationActivity activity = logIn(username, "wrong-password", true);

        // The log-in answer arrives asynchronously, so the test first waits for any toast and only
        // then compares its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs().isLogged());
    }

    @Test
    public void loginRefusesAnEmptyUsernameAndAShortPassword() {
        // Validation runs before any request, so an empty username is flagged on its
        // TextInputLayout and nothing starts.
        RegistrationActivity activity = logIn("", PASSWORD, false);
        assertEquals(activity.getString(R.string.sign_error_username_empty), errorOf(activity, R.id.input_layout_username));

        // Reuses the same activity, so the second click also shows that the earlier username error
        // has been cleared and the five-character password is flagged instead.
        type(activity, R.id.edit_username, "someone");
        type(activity, R.id.edit_password, "12345");
        activity.findViewById(R.id.button_login).performClick();
        assertNull(errorOf(activity, R.id.input_layout_username));
        assertEquals(activity.getString(R.string.sign_error_password), errorOf(activity, R.id.input_layout_password));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void createAnAccount() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // The sign-up button only has to start SignUpActivity. The account itself is made by
        // signUp on a separately built SignUpActivity.
        activity.findViewById(R.id.button_sign_up).performClick();
        assertEquals(SignUpActivity.class.getName(), waitForNextActivity(activity));

        String username = signUp();

        assertTrue(prefs().isLogged());
        assertTrue(prefs().isUserRemember());
        // signUp registers each account with the username at mail.example, and prefs must hold
        // that email afterwards.
        assertEquals(username + "@mail.example", prefs().getEmail());
    }

    @Test
    public void resetAForgottenPassword() {
        String email = signUp() + "@mail.example";
        prefs().clear();
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Opens the log-in form, as logIn does, before the forgot-password link is used.
        activity.findViewById(R.id.button_log_in).performClick();

        // An address that is not an email is refused locally with the sign_error_mail toast,
        // before any request.
        sendForgotPassword(activity, "not an email");
        assertEquals(activity.getString(R.string.sign_error_mail), ShadowToast.getTextOfLatestToast());

        sendForgotPassword(activity, email);
        // The earlier sign_error_mail toast keeps getTextOfLatestToast non-null, so contains never
        // runs on null. The wait ends when a toast naming the address replaces it.
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains(email));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_progress).getVisibility());
    }

    @Test
    public void signInWithFacebook() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // No credentials are typed. Prefs must end up logged in, remembered, flagged as Facebook
        // and holding a username that starts with "facebook_".
        activity.findViewById(R.id.button_facebook).performClick();

        assertEquals(HomeActivity.class.getName(), waitForNextActivity(activity));
        assertTrue(prefs().isLogged());
        assertTrue(prefs().isUserRemember());
        assertTrue(prefs().isFacebookUser());
        assertTrue(prefs().getUsername().startsWith("facebook_"));
        // A Facebook user has no password to change.
        HomeActivity home = openSettings();
        assertEquals(View.GONE, home.findViewById(R.id.layout_password).getVisibility());
    }

    @Test
    public void goOnAsAGuest() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Guest entry reaches HomeActivity but leaves prefs logged out.
        activity.findViewById(R.id.text_guest).performClick();

        assertEquals(HomeActivity.class.getName(), waitForNextActivity(activity));
        assertFalse(prefs().isLogged());
    }

    @Test
    public void theLoggedOutPromptOpensRegistration() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CreateAccountDialog.newInstance(home.getString(R.string.details_dialog_message))
                .show(home.getSupportFragmentManager(), null);
        // Runs the pending fragment transaction so the dialog exists before
        // ShadowDialog.getLatestDialog() reads it. Choosing yes must start RegistrationActivity
        // and finish home.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDialog.getLatestDialog().findViewById(R.id.account_dialog_yes).performClick();

        assertEquals(RegistrationActivity.class.getName(), waitForNextActivity(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void seeTheProfile() {
        String username = signUp();

        HomeActivity home = openSettings();

        assertEquals(username, text(home, R.id.text_photo));
        assertEquals(username + "@mail.example", text(home, R.id.edit_email));
        // A newly created account is expected to show zero credits with one decimal place.
        assertEquals("Credits: 0.0", text(home, R.id.text_credits));
        assertEquals("Version 1.5.9", text(home, R.id.text_version));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_password).getVisibility());
        // The avatar replaces the placeholder shape once Picasso delivers it, which it batches
        // for 200 ms of the looper's clock.
        ImageView avatar = home.findViewById(R.id.image_profile);
        // Each pass advances the main looper by 100 ms, so about two passes cover the 200 ms batch
        // before the drawable becomes a BitmapDrawable.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return avatar.getDrawable() instanceof BitmapDrawable;
        });
    }

    @Test
    public void changeThePassword() {
        String username = signUp();
        HomeActivity home = openSettings();
        home.findViewById(R.id.text_change).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), waitForNextActivity(home));

        // After the save the activity finishes and toasts with the account's email.
        ChangePasswordActivity activity = changePassword(PASSWORD, "secret2", "secret2");

        waitFor(activity::isFinishing);
        assertEquals("Password changed for " + username + "@mail.example", ShadowToast.getTextOfLatestToast());
        // Logging out and back in with "secret2" proves the server stored the new password.
        // remember=false is enough because only the start of HomeActivity is checked.
        prefs().clear();
        assertEquals(HomeActivity.class.getName(), waitForNextActivity(logIn(username, "secret2", false)));
    }

    @Test
    public void changePasswordRefusals() {
        signUp();

        // The first three calls are refused locally, each on a fresh ChangePasswordActivity. An
        // empty current password, a five-character new one and mismatched copies are each flagged
        // on their own password box.
        ChangePasswordActivity activity = changePassword("", "secret2", "secret2");
        assertEquals(activity.getString(R.string.setting_error_empty), errorOf(activity, R.id.edit_current));
        activity = changePassword(PASSWORD, "short", "short");
        assertEquals(activity.getString(R.string.setting_error_short), errorOf(activity, R.id.edit_new));
        activity = changePassword(PASSWORD, "secret2", "secret3");
        assertEquals(activity.getString(R.string.passwords_not_equal), errorOf(activity, R.id.edit_newAgain));

        // A wrong current password gets past the local checks. Its refusal arrives later as a
        // toast, and the screen must stay open.
        activity = changePassword("wrong-password", "secret2", "secret2");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The current password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void turnPushNotificationsOnAndOff() throws Exception {
        String username = signUp();
        // Gives the messaging service a device token before the switch is used.
        new BenFirebaseMessagingService().onNewToken("device-" + username);

        HomeActivity home = openSettings();
        home.findViewById(R.id.switch_push).performClick();
        // Leaving the screen applies the switch.
        home.onNavigationDrawerItemSelected(Constants.NAV_DEALS, null);
        // serverPush reads the profile from the server, so this waits until the change is stored
        // there, and not only in prefs.
        waitFor(this::serverPush);
        assertTrue(prefs().isPushEnabled());

        home.onNavigationDrawerItemSelected(Constants.NAV_SETTINGS, null);
        // Going back to settings rebuilds the fragment, so the switch is looked up again once its
        // view exists.
        waitFor(() -> home.findViewById(R.id.switch_push) != null);
        home.findViewById(R.id.switch_push).performClick();
        home.onNavigationDrawerItemSelected(Constants.NAV_DEALS, null);
        waitFor(() -> !serverPush());
        assertFalse(prefs().isPushEnabled());
    }

    @Test
    public void editTheEmailField() {
        String email = signUp() + "@mail.example";
        HomeActivity home = openSettings();
        EditText editEmail = home.findViewById(R.id.edit_email);
        TextView textSave = home.findViewById(R.id.text_saveEmail);

        // The first click enables editing and relabels the button to email_save.
        textSave.performClick();
        assertTrue(editEmail.isEnabled());
        assertEquals(home.getString(R.string.email_save), textSave.getText().toString());

        editEmail.setText("not an email");
        textSave.performClick();
        assertEquals(home.getString(R.string.setting_error_valid_email), ShadowToast.getTextOfLatestToast());
        // An invalid address is refused by toast. The field reverts to the stored email and stays
        // editable.
        assertEquals(email, editEmail.getText().toString());
        assertTrue(editEmail.isEnabled());

        editEmail.setText("other@mail.example");
        textSave.performClick();
        // A valid address ends editing and relabels the button back to email_change.
        assertFalse(editEmail.isEnabled());
        assertEquals(home.getString(R.string.email_change), textSave.getText().toString());
    }

    @Test
    public void anInvalidEmailWithNoProfileLoadedShowsTheError() {
        // Checks that validation still works when logged out. The test waits for the progress
        // layout to hide, then enters edit mode and saves an invalid address.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Logged out, the profile does not load.
        home.onNavigationDrawerItemSelected(Constants.NAV_SETTINGS, null);
        waitFor(() -> home.findViewById(R.id.layout_progress) != null
                && home.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
        TextView textSave = home.findViewById(R.id.text_saveEmail);
        textSave.performClick();
        ((EditText) home.findViewById(R.id.edit_email)).setText("not an email");
        textSave.performClick();
        assertEquals(home.getString(R.string.setting_error_valid_email), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOut() {
        signUp();
        HomeActivity home = openSettings();

        // Log-out must start RegistrationActivity, finish home and clear both the logged and
        // remembered flags.
        home.findViewById(R.id.text_logout).performClick();

        assertEquals(RegistrationActivity.class.getName(), waitForNextActivity(home));
        assertTrue(home.isFinishing());
        assertFalse(prefs().isLogged());
        assertFalse(prefs().isUserRemember());
    }

    @Test
    public void logOutEndsAfterTheScreenIsLeft() {
        signUp();
        HomeActivity home = openSettings();
        home.findViewById(R.id.text_logout).performClick();
        // Removes the settings fragment right after the click. The log-out must still complete,
        // seen as isLogged turning false.
        home.getSupportFragmentManager().beginTransaction()
                .remove(home.getSupportFragmentManager().findFragmentById(R.id.container)).commitNow();
        waitFor(() -> !prefs().isLogged());
    }

    /**
     * Creates a new account through the sign-up screen, which leaves the app logged in as it
     * (prefs().clear() then logs the device out). The password is PASSWORD and the email is the
     * username at mail.example.
     */
    private String signUp() {
        // The first eight UUID characters make a new name such as "user3f2a9c1b" on each call, so
        // tests do not reuse an account made earlier.
        String username = "user" + UUID.randomUUID().toString().substring(0, 8);
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(activity, R.id.edit_username, username);
        type(activity, R.id.edit_email, username + "@mail.example");
        type(activity, R.id.edit_password, PASSWORD);
        activity.findViewById(R.id.button_sign_up).performClick();
        assertEquals(HomeActivity.class.getName(), waitForNextActivity(activity));
        return username;
    }

    /**
     * Builds a fresh RegistrationActivity, opens its log-in form, fills it and clicks login
     * without waiting. Callers wait for the outcome themselves. Fields are typed exactly as given,
     * so empty values reach validation.
     */
    private RegistrationActivity logIn(String username, String password, boolean remember) {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        activity.findViewById(R.id.button_log_in).performClick();
        type(activity, R.id.edit_username, username);
        type(activity, R.id.edit_password, password);
        ((CheckBox) activity.findViewById(R.id.check_remember)).setChecked(remember);
        activity.findViewById(R.id.button_login).performClick();
        return activity;
    }

    private void sendForgotPassword(RegistrationActivity activity, String email) {
        activity.findViewById(R.id.text_forgot_password).performClick();
        // Each click opens a new dialog, which is read back as the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_email)).setText(email);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the click to its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ChangePasswordActivity changePassword(String current, String newPassword, String again) {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each field is a compound password box, so the two-argument type reaches its inner
        // edit_text. Saving goes through the options menu item action_save.
        type(activity.findViewById(R.id.edit_current), current);
        type(activity.findViewById(R.id.edit_new), newPassword);
        type(activity.findViewById(R.id.edit_newAgain), again);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        return activity;
    }

    /** Home with the settings screen open and the profile loaded. */
    private HomeActivity openSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onNavigationDrawerItemSelected(Constants.NAV_SETTINGS, null);
        // text_photo holds the username once the profile arrives, so a non-empty value marks it
        // loaded. The null check covers a settings view that is not inflated yet.
        waitFor(() -> home.findViewById(R.id.text_photo) != null && !text(home, R.id.text_photo).isEmpty());
        return home;
    }

    /** The push flag the server keeps for the signed-in user, read through the app's API client. */
    private boolean serverPush() throws Exception {
        String body = ResponseExtractor.getStringBody(BenApi.getInstance().getService().getProfile());
        // The flag sits at data.pn_enabled in the profile's JSON body.
        return new JSONObject(body).getJSONObject("data").getBoolean("pn_enabled");
    }

    private static AppSharePreferences prefs() {
        return AppSharePreferences.getInstance();
    }

    private String waitForNextActivity(Activity activity) {
        // Peeking waits without consuming the intent. getNextStartedActivity then removes it, so a
        // later call waits for a newer start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * For password boxes, where the EditText sits inside under R.id.edit_text.
     */
    private static void type(View passwordBox, String text) {
        ((EditText) passwordBox.findViewById(R.id.edit_text)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CharSequence errorOf(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Registration fields are TextInputLayouts, while change-password boxes wrap an edit_text,
        // so the error is read from whichever applies. It is turned into a String so assertEquals
        // compares text and not spans.
        CharSequence error = view instanceof TextInputLayout ? ((TextInputLayout) view).getError()
                : ((EditText) view.findViewById(R.id.edit_text)).getError();
        return error == null ? null : error.toString();
    }
}
