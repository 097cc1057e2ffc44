/*
 * Runs in the background and copies battery voltage and temperature from each
 * ACTION_BATTERY_CHANGED broadcast into the shared BatteryStats object, so other screens can read
 * the latest values. The receiver is registered from onCreate until onDestroy.
 */
package com.king.cpu.monitor;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.king.cpu.monitor.classes.BatteryStats;

public class TemperatureService extends Service {

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_VOLTAGE is in millivolts, EXTRA_TEMPERATURE in tenths of a degree Celsius.
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // For example 4123 mV becomes 4.123 V and 352 becomes 35.2 degrees; a missing extra
            // gives 0.0.
            BatteryStats.getInstance().setVoltage(voltage / 1000.0);
            BatteryStats.getInstance().setTemp(temperature / 10.0);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
