/*
 * Posts a morning reminder notification that opens CPUTaskActivity when tapped. ShowNotification
 * is also used by EveningReceiver, and each caller passes its own id.
 */
package com.king.cpu.monitor.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.king.cpu.monitor.CPUTaskActivity;
import com.king.cpu.monitor.R;
import com.king.cpu.monitor.StorePreferenceValue;

public class MorningReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ShowNotification(context, "Good morning! Check your phone's CPU temperature.", 1);
    }

    // Shared with EveningReceiver: posts the reminder while the notification setting is on.
    static void ShowNotification(Context context, String message, int notification_id) {
        // The setting defaults to on, so reminders show until the user turns them off.
        if (!StorePreferenceValue.getIsNotificationOnOff("NOTIFICATION_ON_OFF", context))
            return;

        Intent notification_intent = new Intent(context, CPUTaskActivity.class);
        // Using the notification id as the request code keeps the morning and evening
        // PendingIntents distinct; FLAG_UPDATE_CURRENT reuses an existing one with the same code
        // and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notification_id, notification_intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_state_notify)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier notification instead of adding
        // another.
        notificationManager.notify(notification_id, notificationBuilder.build());
    }
}
