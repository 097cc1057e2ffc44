// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served): the starting intent's extras are the message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<String, String>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        // Unlike Firebase, where getNotification() is null for data-only messages, this stub
        // always builds one, possibly with a null body.
        RemoteMessage.Notification notification = new RemoteMessage.Notification(intent.getStringExtra("gcm.notification.body"));
        onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), data, notification));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
