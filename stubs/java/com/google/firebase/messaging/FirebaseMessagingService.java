/*
 * Stand-in for Firebase Cloud Messaging, which needs Google's servers and Play services: a plain
 * service whose onMessageReceived is called by whoever delivers a message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
