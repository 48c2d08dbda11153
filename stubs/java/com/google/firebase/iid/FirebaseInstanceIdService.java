/*
 * Stand-in for Firebase's token service, which needs Google's servers and Play services. When
 * started, it issues the app a random token once, keeps it in the app's private preferences, and
 * tells the subclass through onTokenRefresh().
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences store = getSharedPreferences("firebase_instance_id", MODE_PRIVATE);
        String token = store.getString("token", null);
        boolean issued = token == null;
        if (issued) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("token", token).apply();
        }
        FirebaseInstanceId.getInstance().setToken(token);
        if (issued) {
            onTokenRefresh();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
