/*
 * Turns incoming Firebase Cloud Messaging data payloads into a system notification that opens
 * CPUTaskActivity. onMessageReceived logs the message and reads the message, image and
 * AnotherActivity keys. It then downloads the image synchronously into the bitmap field and posts
 * a notification only if the stored REMOVE_ADS flag is not true. sendNotification uses the
 * downloaded image as the large icon and passes AnotherActivity as an intent extra for the
 * activity to read.
 */
package com.king.cpu.monitor.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.king.cpu.monitor.CPUTaskActivity;
import com.king.cpu.monitor.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageService";
    Bitmap bitmap;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Map lookups return null for absent keys, so a message without these keys yields null
        // text, a null image URL and a null extra rather than an error.
        String title = remoteMessage.getData().get("message");
        String imageUri = remoteMessage.getData().get("image");
        String anotherActivity = remoteMessage.getData().get("AnotherActivity");

        // The download runs before the REMOVE_ADS check, so the image is fetched even when no
        // notification is shown.
        bitmap = getBitmapfromUrl(imageUri);

        try {
            FastSave.init(getApplicationContext());

            // FastSave is initialised on every message before the flag is read. Any exception
            // here, including one from building or posting the notification, is caught and logged
            // instead of propagating.
            if(FastSave.getInstance().getBoolean("REMOVE_ADS")!=true)
            {
                sendNotification(title, bitmap, anotherActivity);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            Log.e("Notification:", "App Crash!");
        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification(String message, Bitmap image, String anotherActivity) {
        Intent intent = new Intent(this, CPUTaskActivity.class);
        // If CPUTaskActivity is already in the task, CLEAR_TOP finishes the activities above it
        // rather than stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AnotherActivity",anotherActivity);
        // Request code 0 and ONE_SHOT: every notification shares one PendingIntent slot, and it
        // can be sent only once; UPDATE_CURRENT gives that slot the newest message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int icon = getNotificationIcon();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(image)
                .setSmallIcon(icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the ID is fixed, each new notification replaces the one still showing rather
        // than adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        // Lollipop and later get the dedicated status-bar icon; older versions fall back to the
        // launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_state_notify : R.mipmap.ic_launcher;
    }

    /**
     * Opens an HTTP connection and decodes the whole response body into a Bitmap. It returns null
     * when the URL is null or malformed, the connection fails, or the body cannot be decoded. A
     * null result goes straight to setLargeIcon.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap1 = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

            return bitmap1;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }

    }
}
