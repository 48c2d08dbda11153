/*
 * Turns each incoming push message that carries a notification block into one system notification.
 * onMessageReceived copies the title and body into fields, and sendNotification then reads those
 * fields to build the notification, so the two steps must run in that order on the same instance.
 * Tapping the notification opens MainActivity when its static instance exists, and SplashActivity
 * otherwise. Every notification is posted with id 0, so a newer message replaces the one still
 * shown.
 */
package com.telnodor.craftsworld.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.activities.SplashActivity;

public class FirebaseNotificationService extends FirebaseMessagingService {
    private final static String TAG = "Firebase";
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Written by onMessageReceived and read by sendNotification; they hold only the most recent
     * message.
     */
    private String notificationTitle, notificationText;
    private Bitmap icon;

    public FirebaseNotificationService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // A data-only message has no notification block, and only that block is shown
        if (remoteMessage.getNotification() == null) {
            return;
        }
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        Log.d(TAG, "Notification Message Title: " + remoteMessage.getNotification().getTitle());

        notificationTitle = remoteMessage.getNotification().getTitle();
        notificationText = remoteMessage.getNotification().getBody();
        sendNotification();
    }

    private void sendNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Intent notificationIntent;

        // Open the running main screen if it exists, otherwise start the app from the splash screen
        if(MainActivity.getInstance() == null) {
            notificationIntent = new Intent(this, SplashActivity.class);
        } else {
            notificationIntent = new Intent(this, MainActivity.class);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent already held by
        // the system is reused and given this intent's extras, rather than a second one being
        // created.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(icon)
                .setContentTitle(notificationTitle)
                .setContentIntent(contentIntent)
                .setContentText(notificationText);

        Notification notification = notificationBuilder.build();
        // Set on the built notification: auto-cancel removes it once the user taps it, and the
        // default sound is added to whatever defaults it already has.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // A fixed id of 0 means a second message replaces the earlier notification instead of
        // stacking beside it.
        notificationManager.notify(0, notification);
        stopSelf();
    }
}
