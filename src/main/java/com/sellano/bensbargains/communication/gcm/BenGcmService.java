/*
 * Shows a notification for each legacy GCM message while push is enabled in preferences. The
 * message's "data" extra is a JSON string holding the text and either a deal_id or an alert_id.
 * That id decides whether a tap opens the deal details or the alert view. Each notification gets a
 * random id and request code, so several can be shown at once.
 */
package com.sellano.bensbargains.communication.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.ui.activity.AlertViewActivity;
import com.sellano.bensbargains.ui.activity.DetailsActivity;
import com.sellano.bensbargains.utils.AppSharePreferences;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BenGcmService extends GcmListenerService {

    /**
     * Type codes passed to sendNotification; any value other than TYPE_DEAL opens the alert
     * screen.
     */
    private static final int TYPE_DEAL = 0;
    private static final int TYPE_ALERT = 1;

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        super.onMessageReceived(from, bundle);
        // With push disabled the message is dropped without a notification.
        if (AppSharePreferences.getInstance().isPushEnabled()) {
            try {
                // A missing "data" extra or a missing "message" key throws JSONException, which is
                // caught below, so no notification is shown.
                JSONObject notificationBody = new JSONObject(bundle.getString("data"));
                String message = notificationBody.getString("message");
                // deal_id is checked first, so a payload with both ids opens the deal; a payload
                // with neither shows nothing.
                if (notificationBody.has("deal_id")) {
                    long dealId = notificationBody.getLong("deal_id");
                    sendNotification(message, dealId, TYPE_DEAL);
                } else if (notificationBody.has("alert_id")) {
                    long alertId = notificationBody.getLong("alert_id");
                    sendNotification(message, alertId, TYPE_ALERT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendNotification(String message, Long id, int type) {
        Intent intent;
        if (type == TYPE_DEAL) {
            intent = new Intent(this, DetailsActivity.class);
            intent.putExtra("deal_id", id);
        } else {
            intent = new Intent(this, AlertViewActivity.class);
            intent.putExtra("alert_id", id);
        }
        // CLEAR_TOP brings an existing instance of the target activity to the front and closes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A random UUID plus the current time, hashed, gives each notification its own request
        // code and id. Separate pending intents then keep their own extras, and notifications
        // stack instead of replacing one another.
        int requestID = (UUID.randomUUID() + String.valueOf(System.currentTimeMillis())).hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "bensb_channel")
                        .setSmallIcon(R.drawable.ic_status_icon)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(requestID /* ID of notification */, notificationBuilder.build());
    }
}
