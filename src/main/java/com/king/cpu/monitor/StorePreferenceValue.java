/*
 * Reads and writes boolean settings in the private cpu_monitor_settings preferences file.
 */
package com.king.cpu.monitor;

import android.content.Context;
import android.content.SharedPreferences;

public class StorePreferenceValue {
    private static final String PREFS_NAME = "cpu_monitor_settings";

    public static boolean getIsNotificationOnOff(String key, Context context) {
        // A key never written reads as true, so settings such as notifications start switched on.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, true);
    }

    public static void setIsNotificationOnOff(String key, boolean value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        // apply writes to disk in the background and returns at once; the new value can be read
        // straight away.
        editor.apply();
    }
}
