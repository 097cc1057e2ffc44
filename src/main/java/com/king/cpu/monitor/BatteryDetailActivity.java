/*
 * Battery detail screen. It reads voltage from BatteryStats once at creation, reads design
 * capacity through reflection on PowerProfile, and gets live health, technology, temperature and
 * charging state from the ACTION_BATTERY_CHANGED broadcast. The receiver is registered in onResume
 * and unregistered in onPause, so views are updated each time a battery broadcast arrives while
 * it is registered. Ads follow the same consent-gated flow the analysis screen uses.
 */
package com.king.cpu.monitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.king.cpu.monitor.classes.BatteryStats;

public class BatteryDetailActivity extends AppCompatActivity {

    TextView txt_vol_val, txt_battery_status, txt_technology_val, txt_temperature_val, txt_health_val, txt_max_cap;
    /**
     * Static handle to the latest instance, assigned in onCreate and passed to
     * KingsClass.DoConsentProcess.
     */
    public static Activity battery_detail_activity;
    Toolbar toolbar;
    TextView txt_actionTitle;
    ActionBar actionBar;
    Typeface font_type;
    RelativeLayout rel_ad_layout;
    AdView admob_banner_view;
    AdRequest banner_adRequest;

    /**
     * Each broadcast carries a full battery snapshot as intent extras. Only health, status, plug
     * type, technology and temperature reach the UI; the other extras are read but not shown.
     */
    BroadcastReceiver batteryStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A default of -1 matches no plug constant, so when the extra is missing, both
            // usbCharge and acCharge become 0.
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            int usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB ? 1 : 0;
            int acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC ? 1 : 0;

            int icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            boolean present = intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            String technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

            // Health is applied first, so the health text and its toast update on every broadcast,
            // even if later lines fail.
            SetHealth(health);

            // Status CHARGING counts as charging by itself. For example, a wireless plug value
            // with status CHARGING still shows "Charging", because statusCharge is 1 even though
            // the USB and AC flags are 0.
            int statusCharge = status == BatteryManager.BATTERY_STATUS_CHARGING ? 1 : 0;

            txt_technology_val.setText(technology);
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius. Integer division drops the
            // fraction, so 315 is shown as "31 °C".
            txt_temperature_val.setText(String.valueOf(temperature / 10) + " \u00B0C");

            if (acCharge == 0 && usbCharge == 0 && statusCharge == 0) {
                txt_battery_status.setText("No Charge");
            } else {
                txt_battery_status.setText("Charging");
            }
        }
    };

    @Override
    public void onPause() {
        // unregisterReceiver throws if this receiver is not registered, for example if the
        // activity is paused before its first onResume; the exception is swallowed so teardown
        // can go on.
        try {
            unregisterReceiver(this.batteryStatusReceiver);
        } catch (Exception e) {
            // the receiver was never registered
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_detail);
        battery_detail_activity = BatteryDetailActivity.this;

        // setup action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setTypeface(font_type);
        txt_actionTitle.setText("Battery Detail");
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // customize action bar
        actionBar.setDisplayShowTitleEnabled(false);
        // Shows the up arrow. Its android.R.id.home click is handled in onOptionsItemSelected,
        // which calls BackScreen.
        actionBar.setDisplayHomeAsUpEnabled(true);

        txt_health_val = (TextView) findViewById(R.id.txt_health_val);
        txt_vol_val = (TextView) findViewById(R.id.txt_vol_val);
        txt_battery_status = (TextView) findViewById(R.id.txt_battery_status);
        txt_technology_val = (TextView) findViewById(R.id.txt_technology_val);
        txt_temperature_val = (TextView) findViewById(R.id.txt_temperature_val);
        txt_max_cap = (TextView) findViewById(R.id.txt_max_cap_val);

        Log.e("BatteryStatus voltage..", "" + BatteryStats.getInstance().getVoltage());
        // Voltage comes from the BatteryStats singleton, not from the broadcast, and is read only
        // once. "%1.2f" gives two decimals, so 3.8 is shown as "3.80V".
        String vol_value = String.format("%1.2f", BatteryStats.getInstance().getVoltage());
        txt_vol_val.setText(vol_value + "V");

        // Capacity is read once at creation; it does not change with broadcasts.
        getBatteryCapacity(this);
    }

    // Reads the battery capacity through the hidden PowerProfile API
    public void getBatteryCapacity(Context context) {
        // Stays null if construction fails. The second try then throws when it invokes an instance
        // method on null, so both failures end in a catch and leave txt_max_cap unchanged.
        Object powerProfile = null;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
        try {
            powerProfile = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getAveragePower("battery.capacity") returns a Double that is unboxed here. Concatenating
        // the double gives text such as "3000.0 mah", including the ".0".
        try {
            double batteryCapacity = (Double) Class.forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");

            txt_max_cap.setText(batteryCapacity + " mah");
        } catch (Exception e) {
            // the capacity could not be read through the hidden API
            e.printStackTrace();
        }
    }

    /**
     * Maps the BatteryManager health constant to a label and shows a matching toast. Since it runs
     * on every broadcast, a new toast appears each time one arrives.
     */
    private void SetHealth(int health) {
        Log.e("BatteryStatus Health...", String.valueOf(health));

        switch (health) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                Toast.makeText(this, "Battery Status Health...Cold", Toast.LENGTH_SHORT).show();
                txt_health_val.setText("Cold");
                break;

            case BatteryManager.BATTERY_HEALTH_DEAD:
                Toast.makeText(this, "Battery Status Health...Dead", Toast.LENGTH_SHORT).show();
                txt_health_val.setText("Dead");
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                Toast.makeText(this, "Battery Status Health...Good", Toast.LENGTH_SHORT).show();
                txt_health_val.setText("Good");
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                Toast.makeText(this, "Battery Status Health...OverHeat", Toast.LENGTH_SHORT).show();
                txt_health_val.setText("OverHeat");
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                Toast.makeText(this, "Battery Status Health...OverVoltage", Toast.LENGTH_SHORT).show();
                txt_health_val.setText("OverVoltage");
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                Toast.makeText(this, "Battery Status Health...Unspecified Failure", Toast.LENGTH_SHORT).show();
                txt_health_val.setText("Unspecified Failure");
                break;

            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                Toast.makeText(this, "Battery Status Health...Unknown", Toast.LENGTH_SHORT).show();
                txt_health_val.setText("Unknown");
                break;
            // Any value outside the listed constants, including the 0 default when the extra is
            // missing, is shown as "Good".
            default:
                Toast.makeText(this, "Battery Status Health...Good", Toast.LENGTH_SHORT).show();
                txt_health_val.setText("Good");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once; the views fill in right after resume without waiting for a change.
        this.registerReceiver(this.batteryStatusReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        AdMobConsent();
    }

    /**
     * Same flow as in the analysis screen: the ad area is hidden when ads are removed or the
     * device is offline, consent is requested for an EEA user without saved consent, and otherwise
     * the banner loads.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
            if (KingsClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER")) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET")) {
                        LoadAd();
                    } else {
                        KingsClass.DoConsentProcess(this, battery_detail_activity);
                    }
                } else {
                    LoadAd();
                }
            } else {
                rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
            }
        } else {
            rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
        }
    }

    private void LoadAd() {
        Bundle extras = new Bundle();
        // "npa"="1" asks AdMob for non-personalized ads; the extras bundle is attached only when
        // SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }
        admob_banner_view = (AdView) findViewById(R.id.banner_ad);
        admob_banner_view.loadAd(banner_adRequest);

    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    /**
     * Only finishes the activity. Back press and the up arrow both come here, with no custom
     * transition.
     */
    void BackScreen() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            BackScreen();
        }
        return super.onOptionsItemSelected(item);

    }

}
