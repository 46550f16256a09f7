/*
 * Checks the app's push handling under Robolectric: token registration for a signed-in user,
 * notifications built from Firebase and GCM messages, and which screen each notification opens.
 * Helpers collect the notifications posted to the shadow NotificationManager, find the app's
 * Firebase messaging service through its manifest, and deliver messages to it or to BenGcmService.
 * Registration runs off the main thread, so the token tests poll the server's profile with waitFor
 * instead of checking at once.
 */
package com.sellano.bensbargains.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sellano.bensbargains.AppTestBase;
import com.sellano.bensbargains.communication.gcm.BenGcmService;
import com.sellano.bensbargains.communication.gcm.RegistrationIntentService;
import com.sellano.bensbargains.communication.parsers.ResponseExtractor;
import com.sellano.bensbargains.ui.activity.AlertViewActivity;
import com.sellano.bensbargains.ui.activity.DetailsActivity;
import com.sellano.bensbargains.utils.AppSharePreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Extending AppTestBase gives each test the shared server and a fresh application, and resets the
 * singletons after each test, so notifications do not carry over between tests.
 */
public class PushTest extends AppTestBase {

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Lists every notification this test's application has posted, including ones later
        // replaced by id.
        return shadowOf(manager).getAllNotifications();
    }

    /** The screen and the id extra the notification's tap opens. */
    private static void assertOpens(Notification notification, Class<?> screen, String extra, long id) {
        assertEquals("bensb_channel", notification.getChannelId());
        // getSavedIntent reads the intent wrapped in the PendingIntent without firing it.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The default of 0 means a missing extra fails the check for any non-zero expected id.
        assertEquals(id, opened.getLongExtra(extra, 0));
    }

    /** The service the manifest gives Firebase's messaging event, which the host starts. */
    private static FirebaseMessagingService firebaseService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to the app's own services. If the manifest declares none,
        // resolveService returns null and the next line throws, failing the test.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        // setupService runs the service's create lifecycle before it is handed back.
        return Robolectric.setupService(Class.forName(name).asSubclass(FirebaseMessagingService.class));
    }

    /** A message from Firebase with a notification payload and the given data. */
    private static void firebasePush(String key, String id) throws Exception {
        Bundle message = new Bundle();
        // The notification part uses RemoteMessage's own bundle keys. key with id is the single
        // data entry the app reads to choose a screen.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.notification.body", "New deals for you");
        message.putString(key, id);
        // Called directly and synchronously, so callers can inspect notifications right after it
        // returns.
        firebaseService().onMessageReceived(new RemoteMessage(message));
    }

    /** A message from GCM: its data is a JSON text under "data". */
    private static void gcmPush(String json) {
        Intent message = new Intent().putExtra("from", "000000000000").putExtra("data", json);
        // create() then startCommand with flags 0 and start id 1 runs the message handling
        // synchronously.
        Robolectric.buildService(BenGcmService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void newTokenIsRegisteredForTheSignedInUser() throws Exception {
        // Signing up logs the user in, so a new token has an account to be attached to.
        String name = signUp("pushuser").getUsername();
        ApiService service = BenApi.getInstance().getService();
        AppSharePreferences.getInstance().savePushNotification(true);

        // The token includes the unique user name, so the polled profile cannot match a token left
        // by another test.
        firebaseService().onNewToken("token-" + name);

        // The server's device token for the user, as the profile the app reads reports it.
        waitFor(() -> new JSONObject(ResponseExtractor.getStringBody(service.getProfile()))
                .getJSONObject("data").optString("device_token").equals("token-" + name));
        // Besides the server, the token must also be kept in the local preferences.
        assertEquals("token-" + name, AppSharePreferences.getInstance().getPushToken());
    }

    @Test
    public void dealPushOpensTheDeal() throws Exception {
        firebasePush("deal_id", "101");
        assertEquals(1, notifications().size());
        assertOpens(notifications().get(0), DetailsActivity.class, "deal_id", 101);
    }

    @Test
    public void alertPushOpensTheAlert() throws Exception {
        firebasePush("alert_id", "7");
        assertEquals(1, notifications().size());
        assertOpens(notifications().get(0), AlertViewActivity.class, "alert_id", 7);
    }

    @Test
    public void gcmPushShowsANotificationOnlyWhilePushIsOn() {
        AppSharePreferences.getInstance().savePushNotification(false);
        // With push off, a GCM message must post nothing.
        gcmPush("{\"message\": \"New deals for you\", \"alert_id\": 7}");
        assertTrue(notifications().isEmpty());

        AppSharePreferences.getInstance().savePushNotification(true);
        gcmPush("{\"message\": \"New deals for you\", \"deal_id\": 101}");
        assertEquals(1, notifications().size());
        // The deal payload maps to DetailsActivity with the deal_id extra, the same as a Firebase
        // deal push.
        assertOpens(notifications().get(0), DetailsActivity.class, "deal_id", 101);
    }

    @Test
    public void gcmRegistrationSendsTheTokenAndTurnsPushOn() throws Exception {
        signUp("gcmuser");
        ApiService service = BenApi.getInstance().getService();
        // The service runs the GCM registration flow; its result shows up in the preferences and
        // on the server, not in a return value.
        Robolectric.buildService(RegistrationIntentService.class, new Intent()).create().startCommand(0, 1);

        // isPushEnabled turning true is the sign that the flow has finished.
        waitFor(() -> AppSharePreferences.getInstance().isPushEnabled());
        // The token is read back from InstanceID under Robolectric, so the value the server stored
        // can be compared with it.
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken(null, null, null);
        assertEquals(token, new JSONObject(ResponseExtractor.getStringBody(service.getProfile()))
                .getJSONObject("data").optString("device_token"));
    }

    @Test
    public void aSecondDealPushOpensItsOwnDeal() throws Exception {
        firebasePush("deal_id", "101");
        firebasePush("deal_id", "124");
        // Still one notification after two pushes, now opening deal 124, so a newer deal
        // notification replaces the earlier one.
        assertEquals(1, notifications().size());
        assertOpens(notifications().get(0), DetailsActivity.class, "deal_id", 124);
    }
}
