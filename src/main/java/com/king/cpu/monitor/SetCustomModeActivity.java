/*
 * Lets the user build a custom power-saving profile: five on/off toggles plus a brightness and a
 * stand-by choice, each kept as an int in the default SharedPreferences. onCreate wires each row
 * to a handler, and Set_Default_Value copies the stored values onto the switches and labels. Each
 * toggle handler reads its key again, flips it between 0 and 1, and writes it back. The Set menu
 * action records the custom profile as SAVER_MODE 3. Leaving by back or up may first show an AdMob
 * interstitial that LoadAd prepared in onResume, with BackScreen finishing the screen afterwards.
 */
package com.king.cpu.monitor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SetCustomModeActivity extends AppCompatActivity {

    /**
     * Static handle to the live instance. It is set in onCreate, cleared in onDestroy only while
     * it still points here, and passed to the consent process.
     */
    public static Activity custom_mode_activity;
    SharedPreferences share;
    /**
     * Reassigned from share.edit() before every write and committed right away, so no edit is ever
     * left pending across calls.
     */
    SharedPreferences.Editor editor;

    RelativeLayout r_wifi, r_bluetooth, r_mobile_data, r_brightness, r_stand_by, r_mute, r_vibration;
    /**
     * For the five toggles, 0 means off and any other value means on. For brightness and stand-by,
     * the value is an index into the matching string array. The handlers re-read preferences
     * rather than trusting these cached copies.
     */
    int CUSTOME_WIFI_ON, CUSTOME_BLUETOOTH_ON, CUSTOME_MOBILE_DATA_ON, CUSTOME_BRIGHTNESS_ON,
            CUSTOME_STAND_BY_ON, CUSTOME_MUTE_ON, CUSTOME_VIBRATION_ON;

    TextView txt_brightness_value, txt_stand_by_value;
    SwitchCompat switch_wifi_value, switch_bluetooth_value, switch_mobile_data_value, switch_mute_value, switch_vibration_value;


    //Google Admob
    RelativeLayout rel_ad_layout;
    AdView admob_banner_view;
    AdRequest banner_adRequest;
    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_custom_mode);

        custom_mode_activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_set_mode);
        setSupportActionBar(toolbar);
        // The toolbar's built-in title is hidden on the next lines, so this custom TextView is the
        // only visible title.
        TextView title = ((TextView) findViewById(R.id.toolbar_title));
        title.setText("Custome Mode");
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //get all share prefrence
        share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // These reads are repeated by Set_Default_Value at the end of onCreate, which is where the
        // values actually reach the views.
        CUSTOME_WIFI_ON = share.getInt("CUSTOME_WIFI_ON", 0);
        CUSTOME_BLUETOOTH_ON = share.getInt("CUSTOME_BLUETOOTH_ON", 0);
        CUSTOME_MOBILE_DATA_ON = share.getInt("CUSTOME_MOBILE_DATA_ON", 0);
        CUSTOME_MUTE_ON = share.getInt("CUSTOME_MUTE_ON", 0);
        CUSTOME_VIBRATION_ON = share.getInt("CUSTOME_VIBRATION_ON", 0);

        CUSTOME_BRIGHTNESS_ON = share.getInt("CUSTOME_BRIGHTNESS_ON", 0);
        CUSTOME_STAND_BY_ON = share.getInt("CUSTOME_STAND_BY_ON", 0);

        //Set All Values
        r_wifi = (RelativeLayout) findViewById(R.id.r_wifi);
        r_bluetooth = (RelativeLayout) findViewById(R.id.r_bluetooth);
        r_mobile_data = (RelativeLayout) findViewById(R.id.r_mobile_data);
        r_brightness = (RelativeLayout) findViewById(R.id.r_brightness);
        r_stand_by = (RelativeLayout) findViewById(R.id.r_stand_by);
        r_mute = (RelativeLayout) findViewById(R.id.r_mute);
        r_vibration = (RelativeLayout) findViewById(R.id.r_vibration);

        txt_brightness_value = (TextView) findViewById(R.id.txt_brightness_value);
        txt_stand_by_value = (TextView) findViewById(R.id.txt_stand_by_value);


        switch_wifi_value = (SwitchCompat) findViewById(R.id.switch_wifi_value);
        switch_bluetooth_value = (SwitchCompat) findViewById(R.id.switch_bluetooth_value);
        switch_mobile_data_value = (SwitchCompat) findViewById(R.id.switch_mobile_data_value);
        switch_mute_value = (SwitchCompat) findViewById(R.id.switch_mute_value);
        switch_vibration_value = (SwitchCompat) findViewById(R.id.switch_vibration_value);


        // Each row is wired to its handler, so tapping anywhere on the row changes the setting,
        // not only the switch inside it.
        r_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifi_On_Off();
            }
        });

        r_bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bluetooth_On_Off();
            }
        });

        r_mobile_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile_data_On_Off();
            }
        });


        r_brightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set_brightness();
            }
        });

        r_stand_by.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set_stand_by();
            }
        });

        r_mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mute_On_Off();
            }
        });


        r_vibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibration_On_Off();
            }
        });

        // Must run after every view above has been looked up, or setChecked and setText would hit
        // null references.
        Set_Default_Value();
    }

    /**
     * Pushes the stored preferences onto the views. Toggles show checked for any non-zero value,
     * and the brightness and stand-by labels show the array entry at the stored index. For
     * example, a stored brightness of 2 shows the third entry of pref_brightness_value. A stored
     * index must stay below the array length, or the lookup throws.
     */
    private void Set_Default_Value() {

        CUSTOME_WIFI_ON = share.getInt("CUSTOME_WIFI_ON", 0);
        if (CUSTOME_WIFI_ON == 0) {
            switch_wifi_value.setChecked(false);
        } else {
            switch_wifi_value.setChecked(true);
        }

        CUSTOME_BLUETOOTH_ON = share.getInt("CUSTOME_BLUETOOTH_ON", 0);
        if (CUSTOME_BLUETOOTH_ON == 0) {
            switch_bluetooth_value.setChecked(false);
        } else {
            switch_bluetooth_value.setChecked(true);
        }

        CUSTOME_MOBILE_DATA_ON = share.getInt("CUSTOME_MOBILE_DATA_ON", 0);
        if (CUSTOME_MOBILE_DATA_ON == 0) {
            switch_mobile_data_value.setChecked(false);
        } else {
            switch_mobile_data_value.setChecked(true);
        }

        CUSTOME_MUTE_ON = share.getInt("CUSTOME_MUTE_ON", 0);
        if (CUSTOME_MUTE_ON == 0) {
            switch_mute_value.setChecked(false);
        } else {
            switch_mute_value.setChecked(true);
        }

        CUSTOME_VIBRATION_ON = share.getInt("CUSTOME_VIBRATION_ON", 0);
        if (CUSTOME_VIBRATION_ON == 0) {
            switch_vibration_value.setChecked(false);
        } else {
            switch_vibration_value.setChecked(true);
        }

        CUSTOME_BRIGHTNESS_ON = share.getInt("CUSTOME_BRIGHTNESS_ON", 0);
        // Both the default 0 and the positions saved by Set_brightness index the same array, so
        // reordering its entries changes what existing saved values mean.
        txt_brightness_value.setText(getResources().getStringArray(R.array.pref_brightness_value)[CUSTOME_BRIGHTNESS_ON]);


        CUSTOME_STAND_BY_ON = share.getInt("CUSTOME_STAND_BY_ON", 0);
        txt_stand_by_value.setText(getResources().getStringArray(R.array.pref_stand_by_value)[CUSTOME_STAND_BY_ON]);

    }

    /**
     * Reads the key fresh instead of using the field, so the stored value decides the flip. Stored
     * 0 checks the switch and saves 1; stored 1 (or any non-zero) unchecks it and saves 0. The
     * same pattern is used by bluetooth, mobile data, mute and vibration below.
     */
    private void wifi_On_Off() {
        CUSTOME_WIFI_ON = share.getInt("CUSTOME_WIFI_ON", 0);
        if (CUSTOME_WIFI_ON == 0) {
            switch_wifi_value.setChecked(true);
            editor = share.edit();
            editor.putInt("CUSTOME_WIFI_ON", 1);
            // commit writes synchronously, so the next tap's getInt already sees the new value.
            editor.commit();
        } else {
            switch_wifi_value.setChecked(false);
            editor = share.edit();
            editor.putInt("CUSTOME_WIFI_ON", 0);
            editor.commit();
        }
    }


    private void bluetooth_On_Off() {
        CUSTOME_BLUETOOTH_ON = share.getInt("CUSTOME_BLUETOOTH_ON", 0);
        if (CUSTOME_BLUETOOTH_ON == 0) {
            switch_bluetooth_value.setChecked(true);
            editor = share.edit();
            editor.putInt("CUSTOME_BLUETOOTH_ON", 1);
            editor.commit();
        } else {
            switch_bluetooth_value.setChecked(false);
            editor = share.edit();
            editor.putInt("CUSTOME_BLUETOOTH_ON", 0);
            editor.commit();
        }
    }


    private void mobile_data_On_Off() {
        CUSTOME_MOBILE_DATA_ON = share.getInt("CUSTOME_MOBILE_DATA_ON", 0);
        if (CUSTOME_MOBILE_DATA_ON == 0) {
            switch_mobile_data_value.setChecked(true);
            editor = share.edit();
            editor.putInt("CUSTOME_MOBILE_DATA_ON", 1);
            editor.commit();
        } else {
            switch_mobile_data_value.setChecked(false);
            editor = share.edit();
            editor.putInt("CUSTOME_MOBILE_DATA_ON", 0);
            editor.commit();
        }
    }


    /**
     * Shows a list dialog built from pref_brightness_value. The chosen row's text becomes the
     * label, and its zero-based position is saved, which Set_Default_Value later maps back through
     * the same array.
     */
    private void Set_brightness() {
        new MaterialDialog.Builder(SetCustomModeActivity.this)
                .title("Set Brightness")
                .items(R.array.pref_brightness_value)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        txt_brightness_value.setText(text);
                        editor = share.edit();
                        editor.putInt("CUSTOME_BRIGHTNESS_ON", position);
                        editor.commit();
                    }
                })
                .show();

    }

    /**
     * Same as Set_brightness, but with pref_stand_by_value and the CUSTOME_STAND_BY_ON key. The
     * saved position and the label array must stay aligned.
     */
    private void Set_stand_by() {
        new MaterialDialog.Builder(SetCustomModeActivity.this)
                .title("Set Stand By Mode")
                .items(R.array.pref_stand_by_value)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        txt_stand_by_value.setText(text);
                        editor = share.edit();
                        editor.putInt("CUSTOME_STAND_BY_ON", position);
                        editor.commit();
                    }
                })
                .show();

    }

    /**
     * Flips CUSTOME_MUTE_ON between 0 and 1, using the stored value rather than the switch's
     * current state.
     */
    private void mute_On_Off() {
        CUSTOME_MUTE_ON = share.getInt("CUSTOME_MUTE_ON", 0);
        if (CUSTOME_MUTE_ON == 0) {
            switch_mute_value.setChecked(true);
            editor = share.edit();
            editor.putInt("CUSTOME_MUTE_ON", 1);
            editor.commit();
        } else {
            switch_mute_value.setChecked(false);
            editor = share.edit();
            editor.putInt("CUSTOME_MUTE_ON", 0);
            editor.commit();
        }
    }


    /**
     * Flips CUSTOME_VIBRATION_ON between 0 and 1, using the stored value rather than the switch's
     * current state.
     */
    private void vibration_On_Off() {
        CUSTOME_VIBRATION_ON = share.getInt("CUSTOME_VIBRATION_ON", 0);
        if (CUSTOME_VIBRATION_ON == 0) {
            switch_vibration_value.setChecked(true);
            editor = share.edit();
            editor.putInt("CUSTOME_VIBRATION_ON", 1);
            editor.commit();
        } else {
            switch_vibration_value.setChecked(false);
            editor = share.edit();
            editor.putInt("CUSTOME_VIBRATION_ON", 0);
            editor.commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.set_custome_mode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation goes through the same ad gate as the back button. Without ads removed, the
        // screen closes only after the interstitial is dismissed or found unavailable.
        if (id == android.R.id.home) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
                ShowInterstitialAd();
            } else {
                BackScreen();
            }
        }

        // The toggle and dialog values are already committed as they change, so Set only records
        // mode 3 and closes. It closes with plain finish, without the slide animation used by
        // BackScreen.
        if (id == R.id.action_set) {
            editor = share.edit();
            editor.putInt("SAVER_MODE", 3);
            editor.commit();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    // Give consent to Ads for Admob
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so LoadAd may build a fresh banner request and a new interstitial
        // each time the screen returns to the foreground.
        AdMobConsent();
    }


    /**
     * Chooses between hiding the ad area, starting the consent process, or loading ads. Ads load
     * directly for non-EEA users, or for EEA users whose consent is already recorded. If ads are
     * removed or the device is offline, the ad layout is hidden and LoadAd never runs, so
     * admob_interstitial stays null.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
            if (KingsClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER")) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET")) {
                        LoadAd();
                    } else {
                        KingsClass.DoConsentProcess(this, custom_mode_activity);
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
        try {
            Bundle extras = new Bundle();
            // The npa extra set to "1" asks AdMob for non-personalized ads. It is attached only
            // when SHOW_NON_PERSONALIZE_ADS is true; otherwise plain requests are built.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                interstitial_adRequest = new
                        AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }


            admob_banner_view = (AdView) findViewById(R.id.banner_ad);
            admob_banner_view.loadAd(banner_adRequest);

            // A new interstitial is created per load. The listener is attached after loadAd is
            // called, but only onAdClosed does real work, so navigation depends solely on the
            // close event.
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(KingsHelper.admob_interstial_ad_unit);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {}

                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Dismissing the interstitial completes the back or up navigation that
                    // triggered it.
                    BackScreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


//Back Button Method
    @Override
    public void onBackPressed() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * Shows the interstitial only when one exists and has loaded. In every other case it leaves at
     * once, so the user is never stuck on this screen waiting for an ad.
     */
    private void ShowInterstitialAd() {
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void BackScreen() {
        finish();
        // Called right after finish so the slide transition replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // The identity check stops a late onDestroy from an older instance from clearing a newer
        // instance's static reference.
        if (custom_mode_activity == this)
            custom_mode_activity = null;
        super.onDestroy();
    }
}
