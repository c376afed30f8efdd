/*
 * Reads the "message" and "title" entries of each message's data payload and shows them as a
 * high-priority notification on channel "notify_001", creating that channel first on Android 8.0
 * and later. Every notification uses id 0, so a new message replaces the one already shown.
 */
package com.zensatec.client;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Shows each incoming data message as a notification that opens MainActivity; as the one service
 * Firebase hands its events to, it registers new tokens through its parent.
 */
public class MyAndroidFirebaseMsgService extends MyAndroidFirebaseInstanceIdService {

    private static final String TAG = "MyAndroidFCMService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A missing key gives null, and the notification is still shown with that text.
        String msg = message.getData().get("message");
        String title = message.getData().get("title");

        createNotification(msg, title);

    }

    private void createNotification(String msg, String title) {
        // This channel id must match the one created below, or newer Android versions do not show
        // the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Tapping the notification launches MainActivity; the request code is 0 for every message.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();

        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setStyle(bigText);

        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; creating one whose id already exists is allowed, so
        // this runs on every message.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("notify_001", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }

        // Reusing id 0 updates the existing notification instead of adding another.
        mNotificationManager.notify(0, builder.build());
    }
}
