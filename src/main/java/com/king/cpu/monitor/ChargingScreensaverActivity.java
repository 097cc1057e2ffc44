/*
 * Shows a charging screen that animates the battery level and, when the user taps the blinking
 * prompt, switches device settings to a power-saving profile, then puts the user's own settings
 * back on exit. A battery broadcast receiver registered in onCreate keeps Current_Battery_level
 * current, and a background thread reads that value once after 2.5 seconds and pushes it to the
 * circle view and the wave animator on the UI thread. The first tap snapshots wifi, Bluetooth,
 * ringer, mobile data, brightness and screen timeout into the d_ fields through Get_Default_Value,
 * and Set_Default_Mode then applies the profile named by the SAVER_MODE preference.
 * Set_Default_Value, reached from Back or the exit menu item, writes the snapshot back only if a
 * tap has run, then finishes. onResume reapplies the profile while optimizing, so it holds when
 * the screen comes back to the foreground.
 */
package com.king.cpu.monitor;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.github.zeng1990java.widget.WaveProgressView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Keeps the snapshot of the user's settings only in instance fields, so it exists just as long as
 * this activity object does.
 */
public class ChargingScreensaverActivity extends AppCompatActivity {

    private AnimatedCircleLoadingView animatedCircleLoadingView;
    /**
     * Latest battery level stored by the receiver; it starts at 0 and is read once by the delayed
     * thread, so the views show 0 if no broadcast has arrived by then.
     */
    int Current_Battery_level=0;

    /**
     * Drives the wave view's progress; created in animWave and later given a new target by
     * changePercent.
     */
    ObjectAnimator  progressAnim ;
    WaveProgressView waveProgressView;
    /**
     * Snapshot of the ringer mode; Set_Default_Value restores whichever mode has its flag set.
     */
    boolean d_ring_mode=false,d_silent_mode=false,d_vibration_mode=false;
    /**
     * Set true by the first tap and never reset. It gates both the reapply in onResume and the
     * restore in Set_Default_Value, so before a tap neither one writes the unset d_ fields to
     * system settings.
     */
    boolean optimize_running;
    /**
     * Snapshot of the brightness mode; it stays -1 if reading fails, and on restore any value
     * other than automatic is treated as manual.
     */
    int d_mode=-1;
    /**
     * Snapshot of the manual brightness level, read only when the captured mode is not automatic.
     */
    float d_curBrightnessValue = 0;
    boolean d_bluetooth_mode,d_wifi_mode,d_mobile_mode;
    /**
     * d_time_out holds the captured screen timeout in milliseconds, -1 if the setting is missing;
     * saver_mode is the profile number 1, 2 or 3 read from SAVER_MODE with default 1.
     */
    int d_time_out,saver_mode;
    /**
     * Static reference to the last created instance, assigned in onCreate and cleared when that
     * instance is destroyed.
     */
    public static Activity ch_activity;
    TextView txt_charging,txt_charging_mode;
    SharedPreferences share;
    SharedPreferences.Editor editor;
    int service_on;
    AdView admob_banner_view_bottom;
    AdRequest banner_adRequest;
    InterstitialAd admob_interstitial;
    AdRequest interstial_adRequest;
    /**
     * Custom-profile choices read from preferences each time profile 3 is applied; each is 0 when
     * its key is absent.
     */
    int CUSTOME_WIFI_ON,CUSTOME_BLUETOOTH_ON,CUSTOME_MOBILE_DATA_ON,CUSTOME_MUTE_ON,CUSTOME_VIBRATION_ON,CUSTOME_BRIGHTNESS_ON,CUSTOME_STAND_BY_ON;
	@Override
    protected void onResume() {
        super.onResume();
        // Before the first tap this does nothing; afterwards SAVER_MODE is read again, so a
        // changed profile number takes effect when the screen returns.
        if(optimize_running) {
			saver_mode = share.getInt("SAVER_MODE", 1);
			Set_Default_Mode(saver_mode);
		}
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_screensaver);

        ch_activity=ChargingScreensaverActivity.this;
        share= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        service_on = share.getInt("SCREEN_SEVER_SERVICE_ON", 1);
        // Read once here for the tap handler; onResume reads it again on each resume after
        // optimizing.
        saver_mode = share.getInt("SAVER_MODE", 1);

        txt_charging = (TextView) findViewById(R.id.txt_charging);
        txt_charging_mode = (TextView) findViewById(R.id.txt_charging_mode);

        // The blinking label is the tap target; Set_Default_Mode stops the blinking and replaces
        // the text when a profile is applied.
        txt_charging.setText("Optimize Now");
		txt_charging_mode.setText("");
        Animation MyAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
		txt_charging.startAnimation(MyAnimation);

        // Highlights the prompt with an intro overlay after a 500 ms delay, pointing the user at
        // the label that starts optimizing.
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(true)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(500)
                .setTargetPadding(80)
                .enableDotAnimation(true)
                .enableFadeAnimation(true)
                .performClick(true)
                .setInfoText("Select Optimize For Fast Charging.")
                .setTarget(txt_charging)
                .setUsageId("intro_card")
                .show();

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is sent the current state
        // soon after registering, before the 2.5 second read in startPercentMockThread; onDestroy
        // unregisters this same receiver.
        registerReceiver(this.batteryStatusReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.charging_screensaver_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        animatedCircleLoadingView = (AnimatedCircleLoadingView) findViewById(R.id.circle_loading_view);

        startLoading();
        startPercentMockThread();

        waveProgressView = (WaveProgressView) findViewById(R.id.wave_progress_view);
        waveProgressView.setMax(100);

        // Starts the wave rising from 0 to 100 over 10 seconds; progressAnim must exist before the
        // thread's changePercent runs, which it does because the thread first sleeps 2.5 seconds.
        animWave(waveProgressView, 10000l);
		optimize_running = false;
		txt_charging.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first tap captures the user's settings; later taps keep those originals.
				if (!optimize_running)
					Get_Default_Value();
				// Set on every tap, so from now on onResume reapplies the profile and Back or exit
				// restores the snapshot.
				optimize_running = true;
				Set_Default_Mode(saver_mode);
			}
		});

        //ad mob
        LoadAd();
    }
    /**
     * Loads a bottom banner and an interstitial; the interstitial is shown from the settings menu
     * item, and closing it opens the same screen that is opened directly when no ad has loaded.
     */
    private void LoadAd()
    {
        admob_banner_view_bottom = (AdView) findViewById(R.id.banner_ad);
        banner_adRequest = new AdRequest.Builder().build();
        admob_banner_view_bottom.loadAd(banner_adRequest);

		admob_interstitial = new InterstitialAd(ChargingScreensaverActivity.this);
        admob_interstitial.setAdUnitId(KingsHelper.admob_interstial_ad_unit);
        interstial_adRequest = new AdRequest.Builder().build();
        admob_interstitial.loadAd(interstial_adRequest);

        admob_interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                Log.e("Ad mob", "Ad loading...");
            }

            public void onAdFailedToLoad(int errorCode) {
                Log.e("Ad mob", "Ad Failed to Load...");
            }

            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }

            // Closing the ad continues to the settings screen, the same result as the no-ad path
            // in onOptionsItemSelected.
            public void onAdClosed() {
                Main_Screen();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.charging_screensaver, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_setting) {

            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
				Main_Screen();
            }
            return true;
        }
        else if (id == R.id.action_exit) {

            // Exit restores the snapshot and finishes, the same path as Back.
            Set_Default_Value();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens FastBatteryTaskActivity without finishing this one, so the snapshot stays in memory
     * and onResume reapplies the profile on return.
     */
    private void Main_Screen() {

        Intent intent=new Intent(ChargingScreensaverActivity.this,FastBatteryTaskActivity.class);
        startActivity(intent);
    }

    private void startLoading() {
        animatedCircleLoadingView.startDeterminate();
    }
    /**
     * Sleeps 2.5 seconds on a new thread, then reads Current_Battery_level once; later level
     * changes from the receiver do not reach the circle or the wave.
     */
    private void startPercentMockThread() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {

                    Thread.sleep(2500);
                    changePercent(Current_Battery_level);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        };

        new Thread(runnable).start();
    }

    /**
     * Posts to the UI thread because views and animators are touched only there. The circle gets
     * the raw level while the wave target is capped at 92: a level of 97 gives 92, a level of 60
     * gives 60.
     */
    private void changePercent(int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animatedCircleLoadingView.setPercent(percent);
                if (percent <= 92) {
                    progressAnim.setIntValues(percent);
                } else {
                    progressAnim.setIntValues(92);
                }
            }
        });
    }

    /**
     * Wraps the reset in runOnUiThread, so it can be called from any thread.
     */
    public void resetLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animatedCircleLoadingView.resetLoading();

            }
        });
    }

    /**
     * ofInt animates the view through its progress setter, from 0 to getMax(), which is 100
     * because setMax runs just before this call.
     */
    private void animWave(WaveProgressView waveProgressView, long time) {

        progressAnim = ObjectAnimator.ofInt(waveProgressView, "progress", 0, waveProgressView.getMax());
        progressAnim.setDuration(time);
        progressAnim.start();
    }


    /**
     * Applies profile 1 (brightness 63, vibration on) or 2 (brightness 25, vibration off), both
     * also turning Bluetooth and mobile data off and setting a 15 second timeout, or profile 3
     * from the custom preferences. Any other number only stops the blinking. Writing
     * Settings.System values needs the app to hold permission to write system settings.
     */
    private void Set_Default_Mode(int saver_mode) {
		txt_charging.clearAnimation();
        switch (saver_mode) {
            case 1: {

				txt_charging.setText("Fast Charging");
                txt_charging_mode.setText("Saving Mode On");

                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_ON);
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);

                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter.isEnabled())
                    mBluetoothAdapter.disable();

                // Mobile data is switched off only when the reflective check reports it on; if
                // that check fails it reports off, and nothing is toggled.
                if (isMobileDataEnable())
                    toggleMobileDataConnection(false);

                // Manual mode is set first so the fixed level of 63 out of 255 is used rather than
                // automatic adjustment.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 63);
                // Index 0 maps to 15 seconds in setTimeout.
                setTimeout(0);

            }
            break;
            case 2: {
				
				txt_charging.setText("Fast Charging");
                txt_charging_mode.setText("Sleep Mode On");

                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_OFF);
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);

                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter.isEnabled())
                    mBluetoothAdapter.disable();

                if (isMobileDataEnable())
                    toggleMobileDataConnection(false);

                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                // Sleep mode dims further than saving mode, to 25 out of 255.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 25);

                setTimeout(0);
            }
            break;
            case 3: {

                // Read on every call, so a change to the custom choices takes effect on the next
                // tap or resume.
                CUSTOME_WIFI_ON=share.getInt("CUSTOME_WIFI_ON", 0);
                CUSTOME_BLUETOOTH_ON=share.getInt("CUSTOME_BLUETOOTH_ON", 0);
                CUSTOME_MOBILE_DATA_ON=share.getInt("CUSTOME_MOBILE_DATA_ON", 0);
                CUSTOME_MUTE_ON=share.getInt("CUSTOME_MUTE_ON", 0);
                CUSTOME_VIBRATION_ON=share.getInt("CUSTOME_VIBRATION_ON", 0);
                CUSTOME_BRIGHTNESS_ON=share.getInt("CUSTOME_BRIGHTNESS_ON", 0);
                CUSTOME_STAND_BY_ON=share.getInt("CUSTOME_STAND_BY_ON", 0);

				txt_charging.setText("Fast Charging");
                txt_charging_mode.setText("Custome Mode On");

                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                // For wifi, Bluetooth and mobile data, 0 means off and any other value on; unlike
                // profiles 1 and 2, each is set whatever its current state.
                if (CUSTOME_WIFI_ON ==0)
                    wifiManager.setWifiEnabled(false);
                else
                    wifiManager.setWifiEnabled(true);

                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (CUSTOME_BLUETOOTH_ON ==0)
                    mBluetoothAdapter.disable();
                else
                    mBluetoothAdapter.enable();

                if (CUSTOME_MOBILE_DATA_ON ==0)
                    toggleMobileDataConnection(false);
                else
                    toggleMobileDataConnection(true);

                if (CUSTOME_VIBRATION_ON ==0) {
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                }
                else
                {
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
                }

                // This runs after the vibration block, which already set the ringer to normal. A
                // mute value of 1 therefore ends in silent mode regardless of the vibration
                // choice.
                if (CUSTOME_MUTE_ON ==0)
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                else
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);

                // The brightness choice 0 to 3 and the timeout choice 0 to 5 are turned into
                // system values by these two helpers.
                Change_Brightness_Mode(CUSTOME_BRIGHTNESS_ON);
                setTimeout(CUSTOME_STAND_BY_ON);
            }
            break;

            default:
                break;

        }
    }
    /**
     * Choices 0, 1 and 2 set manual brightness to 1, 127 and 255, about minimum, half and full; 3
     * and any other value switch to automatic. Only the manual cases catch exceptions.
     */
    private void Change_Brightness_Mode(int status) {
        switch (status) {
            case 0:
                try {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1);
                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127);
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                } catch (Exception e) {
                }
                break;
            case 3:
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                break;

            default:
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                break;
        }
    }

    /**
     * Calls getMobileDataEnabled on the connectivity manager by reflection; if the method is not
     * found or the call fails, the exception is swallowed and false is returned, so callers treat
     * an unknown state as off.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean isMobileDataEnable(){
        boolean mobileDataEnabled = false; // Assume disabled
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getDeclaredMethod on this runtime class finds only methods declared by that exact
            // class, not inherited ones.
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean)method.invoke(cm);
        } catch (Exception e) {
            // Some problem accessible private API
        }
        return mobileDataEnabled;
    }

    /**
     * Reads the private mService field of the connectivity manager and calls setMobileDataEnabled
     * on the object it holds, by reflection. Any failure is swallowed and both paths return true,
     * so the result does not say whether data changed; callers here ignore it.
     */
    public boolean toggleMobileDataConnection(boolean ON) {
        ConnectivityManager dataManager;
        try {
            dataManager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            @SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
			Class cmClass = Class.forName(dataManager.getClass().getName());
            Field iConnectivityManagerField = cmClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager =iConnectivityManagerField.get(dataManager);
            Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            // Boolean.TYPE selects the overload that takes a primitive boolean.
            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, ON);
            return true;
        } catch (Exception e) {}
        return true;
    }

    /**
     * Maps a choice index to milliseconds: 0 is 15 s, 1 is 30 s, 2 is 1 min, 3 is 2 min, 4 is 10
     * min, 5 is 30 min; for example 4 writes 600000. Any other index leaves timeOut at -1, which
     * is still written.
     */
    private void setTimeout(int value)
    {
        int timeOut=-1;
        switch (value) {

            case 0:
                timeOut=15000;
                break;
            case 1:
                timeOut=30000;
                break;
            case 2:
                timeOut=60000;
                break;
            case 3:
                timeOut=120000;
                break;
            case 4:
                timeOut=600000;
                break;
            case 5:
                timeOut=1800000;
                break;

            default:
                break;
        }
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeOut);

    }

    /**
     * Snapshots the current device state into the d_ fields so Set_Default_Value can undo the
     * profile; it has to run before Set_Default_Mode changes anything, which is why the tap
     * handler calls it first.
     */
    private void Get_Default_Value() {

        // wifi status
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager.isWifiEnabled())
            d_wifi_mode=true;
        else
            d_wifi_mode=false;

        // Bluetooth status
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.isEnabled())
            d_bluetooth_mode =true ;
        else
            d_bluetooth_mode =false;

        // sound status
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Only one of the three ringer flags is set for the current mode; all three are cleared
        // first, so a flag set by an earlier call does not stay true.
        d_ring_mode = d_silent_mode = d_vibration_mode = false;
        if(am.getRingerMode()==AudioManager.RINGER_MODE_NORMAL)
            d_ring_mode=true;
        else if(am.getRingerMode()==AudioManager.RINGER_MODE_SILENT)
            d_silent_mode=true;
        else if(am.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE)
            d_vibration_mode=true;

        // mobile data status
        if (isMobileDataEnable())
            d_mobile_mode =true;
        else
            d_mobile_mode =false;

        // get default value of screen time out
        d_time_out=Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,-1);

        // get brightness mode
        try {
            // If this read throws, d_mode keeps its earlier value, initially -1, which the check
            // below treats as manual.
            d_mode= Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
        }

        // Only manual mode needs a level to restore; in automatic mode the restore writes the mode
        // alone.
        if(d_mode!=Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
            try {
                d_curBrightnessValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Undoes the profile from the snapshot only if a tap has run, then finishes in either case.
     * Wifi, Bluetooth and mobile data are each set on or off explicitly, even if the applied
     * profile did not change them.
     */
    private void Set_Default_Value() {
        if(optimize_running) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            if (!d_wifi_mode)
                wifiManager.setWifiEnabled(false);
            else
                wifiManager.setWifiEnabled(true);

            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!d_bluetooth_mode)
                mBluetoothAdapter.disable();
            else
                mBluetoothAdapter.enable();

            if (!d_mobile_mode)
                toggleMobileDataConnection(false);
            else
                toggleMobileDataConnection(true);

            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The ringer restore is applied in order normal, silent, vibrate; only one flag is set.
            if (d_ring_mode)
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            if (d_silent_mode)
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            // Vibrate mode also turns the ringer and notification vibrate settings back on, since
            // profiles 2 and 3 can have turned them off.
            if (d_vibration_mode) {
                am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
            }

            try {
                if (d_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                else {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    // The level was read as an int, so the cast back loses nothing.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) d_curBrightnessValue);
                }
            } catch (Exception e) {
            }

            // Puts back the captured timeout in milliseconds.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, d_time_out);
        }
        // Reached even when nothing was restored, so Back and exit always close the screen.
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(this.batteryStatusReceiver);
        if (ch_activity == this)
            ch_activity = null;
    }
    @Override
    public void onBackPressed() {
        // super is not called; Set_Default_Value ends the activity itself through finish().
        Set_Default_Value();
    }

    /**
     * Stores the level from every battery broadcast whether or not the device is charging. When
     * the status is charging or the plug is USB or AC and the level is exactly 100, the label
     * changes to show completion. EXTRA_LEVEL is used directly as a percent, without dividing by
     * EXTRA_SCALE.
     */
    BroadcastReceiver batteryStatusReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            // Defaults to 0 when the broadcast carries no level.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            boolean  isCharging = false;
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging=(status==BatteryManager.BATTERY_STATUS_CHARGING);
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean isUsbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
            boolean isAcCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

           if (isUsbCharge||isCharging||isAcCharge) {
               if(level==100)
               {
                   txt_charging.setText("Charging Completed");
               }
                Current_Battery_level=level;
            }
            else
            {
               Current_Battery_level=level;
            }

        }
    };

}
