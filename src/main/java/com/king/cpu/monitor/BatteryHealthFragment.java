/*
 * Fragment that shows battery voltage as plain text, temperature on an ArcProgress gauge, a health
 * label and a banner ad. Voltage and temperature are read once from the BatteryStats singleton
 * when the view is created. The health label is written by SetHealth, which is called from
 * batteryStatusReceiver's onReceive for each battery broadcast it gets. The banner loads with a
 * default request each time the view is created.
 */
package com.king.cpu.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.king.cpu.monitor.classes.BatteryStats;

public class BatteryHealthFragment extends Fragment {

    TextView txt_vol_val, txt_health_val;
    ArcProgress arc_progress;

    AdView admob_banner_view;
    AdRequest banner_adRequest;

    /**
     * Reads the full battery snapshot from the broadcast extras, but only health is passed on to
     * the UI, through SetHealth.
     */
    BroadcastReceiver batteryStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            int icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            boolean present = intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            String technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

            // SetHealth writes to txt_health_val, which is assigned in onCreateView, so a
            // broadcast needs the view to exist first.
            SetHealth(health);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View parentView = inflater.inflate(R.layout.battery_health_fragment,
                container, false);
        txt_health_val = (TextView) parentView.findViewById(R.id.txt_health_val);
        txt_vol_val = (TextView) parentView.findViewById(R.id.txt_vol_val);

        Log.e("BatteryStatus voltage..", "" + BatteryStats.getInstance().getVoltage());
        String vol_value = String.format("%1.2f", BatteryStats.getInstance().getVoltage());
        // The value is shown without a unit, unlike the activity, which adds "V". For example, 4.1
        // is shown as "4.10".
        txt_vol_val.setText(vol_value);

        arc_progress = (ArcProgress) parentView.findViewById(R.id.arc_progress);
        // Progress is reset to 0 before the temperature is applied. The cast truncates, so 36.7
        // becomes 36 on the arc.
        arc_progress.setProgress(0);
        arc_progress.setProgress((int) BatteryStats.getInstance().getTemp());
        arc_progress.setUnfinishedStrokeColor(getResources().getColor(R.color.arc_unfinish_color));
        arc_progress.setFinishedStrokeColor(getResources().getColor(R.color.arc_finish_color));

        // The banner loads at once, with no removed-ads or consent checks, each time onCreateView
        // runs.
        admob_banner_view = (AdView) parentView.findViewById(R.id.banner_ad);
        banner_adRequest = new AdRequest.Builder().build();
        admob_banner_view.loadAd(banner_adRequest);

        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(batteryStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(batteryStatusReceiver);
    }

    /**
     * Same label mapping as in the detail activity, but with no toast.
     */
    private void SetHealth(int health) {
        Log.e("BatteryStatus Health...", String.valueOf(health));

        switch (health) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                txt_health_val.setText("Cold");
                break;

            case BatteryManager.BATTERY_HEALTH_DEAD:
                txt_health_val.setText("Dead");
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                txt_health_val.setText("Good");
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                txt_health_val.setText("OverHeat");
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                txt_health_val.setText("OverVoltage");
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                txt_health_val.setText("Unspecified Failure");
                break;

            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                txt_health_val.setText("Unknown");
                break;
            // Unlisted health values, including the 0 default when the extra is missing, are shown
            // as "Good".
            default:
                txt_health_val.setText("Good");
                break;
        }
    }

}
