/*
 * Posts the evening reminder through MorningReceiver's shared method with notification id 2, so it
 * does not replace the morning one, which uses id 1.
 */
package com.king.cpu.monitor.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EveningReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MorningReceiver.ShowNotification(context, "Good evening! Check your phone's temperature before the night.", 2);
    }
}
