/*
 * Turns incoming Firebase pushes into a system notification and handles token refresh the same way
 * the instance-id service does. A push is shown only when it has both a data map and a
 * notification part. The body text comes from the notification part, and the deal or alert id in
 * the data map picks which screen the tap opens. Every notification shares one fixed id and one
 * request code, so a new push replaces the one still on screen.
 */
package com.sellano.bensbargains.communication.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.PostPushTask;
import com.sellano.bensbargains.ui.activity.AlertViewActivity;
import com.sellano.bensbargains.ui.activity.DetailsActivity;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;

import java.util.Map;

public class BenFirebaseMessagingService extends FirebaseMessagingService implements LoadingListener {
    private static final String TAG = "FirebaseMessaging";
    /**
     * Fixed notification id: notify() with the same id replaces the previous notification instead
     * of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1234;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "Push notification received from: " + remoteMessage.getFrom());
        // The body text needs the notification part and the target ids need the data map, so a
        // push lacking either is only logged.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() >= 0 && remoteMessage.getNotification() != null) {
            displayNotification(remoteMessage.getData(), remoteMessage.getNotification());
        }
    }

    private void displayNotification(Map<String, String> data, RemoteMessage.Notification notification) {
        // The title is always the app name; only the body is taken from the push.
        String title = getString(R.string.app_name);
        String message = notification.getBody();

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A missing or non-numeric deal_id leaves 0, because Long.parseLong(null) and
        // Long.parseLong("abc") both throw NumberFormatException; for example "42" gives 42,
        // absent gives 0.
        long dealId = 0;
        try {
            dealId = Long.parseLong(data.get("deal_id"));
        } catch (NumberFormatException e) {}

        // Parsed the same way as deal_id, so a missing alert_id also ends up as 0.
        long alertId = 0;
        try {
            alertId = Long.parseLong(data.get("alert_id"));
        } catch (NumberFormatException e) {}

        // A positive deal id wins. Otherwise the alert screen opens, even when alertId is zero.
        // The request code is fixed, so FLAG_UPDATE_CURRENT puts this push's id into a pending
        // intent still left from an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0 /* Request code */, dealId > 0 ? createViewDealIntent(dealId) : createViewAlertIntent(alertId),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id must match a channel the app registers; auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "bensb_channel")
                        .setSmallIcon(R.drawable.ic_status_icon)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // The accent colour is only set on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.notification_color));
        }

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private Intent createViewAlertIntent(long alertId) {
        Intent alertView = new Intent(this, AlertViewActivity.class);
        alertView.putExtra("alert_id", alertId);
        return alertView;
    }

    private Intent createViewDealIntent(long dealId) {
        Intent dealView = new Intent(this, DetailsActivity.class);
        dealView.putExtra("deal_id", dealId);
        return dealView;
    }

    /**
     * Same flow as the instance-id service: save the token, then post it only if push is enabled.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        AppSharePreferences.getInstance().savePushToken(token);
        sendRegistrationToServer(token);
    }

    /**
     * Sends the token to the server when push notifications are enabled.
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        if (AppSharePreferences.getInstance().isPushEnabled()) {
            long userId = AppSharePreferences.getInstance().getUserId();
            AsyncTaskExecutor.executeConcurrently(new PostPushTask(this, userId, token));
        }
    }

    @Override
    public void loadStart() {
    }

    @Override
    public void loadFinish(Object data, int taskId) {
        // Only logs; no state changes when the post succeeds.
        Log.d(TAG, "sendRegistrationToServer success");
    }

    @Override
    public void loadError(Exception exception) {
        Log.d(TAG, "sendRegistrationToServer failed");
    }
}
