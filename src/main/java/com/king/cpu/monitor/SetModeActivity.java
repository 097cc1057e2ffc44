/*
 * Lets the user pick a power-saving mode, stored as the int "SAVER_MODE" in the default
 * SharedPreferences, where 1 is saving, 2 is sleep and 3 is custom. Tapping the saving or sleep
 * row or checkbox opens a confirmation dialog that lists that mode's settings. Yes writes the mode
 * and sets the boxes; No or cancel re-reads the stored value through Set_Value. Custom opens
 * SetCustomModeActivity, and onResume re-reads the preference so the boxes match the stored mode,
 * then decides from FastSave flags whether to show a banner ad.
 */
package com.king.cpu.monitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

//Extends the AppCompatActivity (Fragment Activity) Class
public class SetModeActivity extends AppCompatActivity {
    /**
     * Static handle to this screen, set in onCreate and passed with this to
     * KingsClass.DoConsentProcess.
     */
    public static Activity set_mode_activity;
    AdRequest banner_adRequest;
    AdView admob_banner_view;
    RelativeLayout rel_ad_layout;

    SharedPreferences share;
    SharedPreferences.Editor editor;
    RelativeLayout r_saving_mode, r_sleep_mode, r_custome_mode;
    CheckBox check_saving, check_sleep, check_custome;

    /**
     * Copy of the stored mode, refreshed in onCreate, onResume and the dialog's No handler; the
     * Yes handler writes the preference without updating it.
     */
    int saver_mode;

    //Mode confirmation dialog views
    Dialog ad_conform_dialog;
    /**
     * These dialog views are looked up again each time Set_Mode_Dialog runs, so they always point
     * at the most recently built dialog.
     */
    Button btn_ad_yes, btn_ad_no;
    TextView txt_ad_header, txt_phone_sms_value, txt_vibration_value,
            txt_bluetooth_value, txt_wifi_value, txt_mobile_net_value,
            txt_brightness_value, txt_stand_by_time_value;

    //Override Method : Set Activity and its views
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_mode);

        set_mode_activity = this;

        //Get Tool bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_set_mode);
        //Set Custom Tool bar
        setSupportActionBar(toolbar);
        //Set Tool Bar Title
        TextView txt_title = (TextView) findViewById(R.id.toolbar_title);
        txt_title.setText("Set Power Saving Mode");
        ActionBar actionBar = getSupportActionBar();
        // The default title is hidden because the text is shown in toolbar_title instead.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Set Back Button in Action bar using Support ActionBar for Fragment Activity
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When the key is absent the default 1 applies, so on first run the saving mode shows as
        // checked.
        saver_mode = share.getInt("SAVER_MODE", 1);

        //Initialization
        r_saving_mode = (RelativeLayout) findViewById(R.id.r_saving_mode);
        r_sleep_mode = (RelativeLayout) findViewById(R.id.r_sleep_mode);
        r_custome_mode = (RelativeLayout) findViewById(R.id.r_custome_mode);
        check_saving = (CheckBox) findViewById(R.id.check_saving);
        check_sleep = (CheckBox) findViewById(R.id.check_sleep);
        check_custome = (CheckBox) findViewById(R.id.check_custome);

        // Sets the boxes from the stored mode; onResume does the same again right after creation.
        Set_Value(saver_mode);//Set Default Current Mode

        // Setting ClickListeners
        //  Saving Mode
        r_saving_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set_Saving_Mode();
            }
        });

        // A tap on a box toggles it before this runs, so the box can show a change that has not
        // been confirmed; the dialog's Yes, No or cancel sets all three boxes again.
        check_saving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set_Saving_Mode();
            }
        });

        // Sleep Mode
        r_sleep_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set_Sleep_Mode();
            }
        });

        check_sleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set_Sleep_Mode();
            }
        });

        // Custom Mode
        r_custome_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set_Custome_Mode();
            }
        });

        // The tap toggles this box before the custom screen opens; on return, onResume resets all
        // boxes to whatever SAVER_MODE holds then.
        check_custome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set_Custome_Mode();
            }
        });
    }

    // Method to set Current Mode
    private void Set_Value(int mode) {
        // Checks only the box for the given mode and clears the other two; for example, mode 2
        // leaves only check_sleep ticked.
        switch (mode) {
            //  Set True for Saving Mode
            case 1:
                check_saving.setChecked(true);
                check_sleep.setChecked(false);
                check_custome.setChecked(false);
                break;

            // Set True for Sleep Mode
            case 2:
                check_saving.setChecked(false);
                check_sleep.setChecked(true);
                check_custome.setChecked(false);
                break;

            // Set True for Custom Mode
            case 3:
                check_saving.setChecked(false);
                check_sleep.setChecked(false);
                check_custome.setChecked(true);
                break;

            // Any other value, such as 0 or 4, clears all three boxes.
            default:
                check_saving.setChecked(false);
                check_sleep.setChecked(false);
                check_custome.setChecked(false);
                break;
        }
    }

    // Method Saving Mode
    private void Set_Saving_Mode() {
        Set_Mode_Dialog(1);
    }

    // Method Sleep Mode
    private void Set_Sleep_Mode() {
        Set_Mode_Dialog(2);
    }

    // Method Custom Mode
    private void Set_Custome_Mode() {
        // Unlike the other two modes, this shows no dialog and writes nothing to SAVER_MODE.
        Intent intent = new Intent(SetModeActivity.this, SetCustomModeActivity.class);
        startActivity(intent);
    }

    //Override Method For Action Bar Options Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.set_mode, menu);
        return true;
    }

    //Override Method On Clicking Action Bar Items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //User Clicks on Back Button of Action Bar
        int item_id = item.getItemId();
        // The home id is the up arrow turned on by setDisplayHomeAsUpEnabled in onCreate.
        if (item_id == android.R.id.home) {
            BackScreen();//Move to Back Screen
        }
        // The superclass still receives every item, including home after BackScreen has run.
        return super.onOptionsItemSelected(item);
    }

    // Method To Show Dialog
    public void Set_Mode_Dialog(final int mode) {
        // A new dialog with the TransparentBackground style is built on every call, and its views
        // and listeners are wired up below.
        ad_conform_dialog = new Dialog(SetModeActivity.this, R.style.TransparentBackground);
        ad_conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad_conform_dialog.setContentView(R.layout.dialog_set_mode);
        btn_ad_yes = (Button) ad_conform_dialog.findViewById(R.id.dialog_clear_btn_yes);
        btn_ad_no = (Button) ad_conform_dialog.findViewById(R.id.dialog_clear_btn_no);
        txt_ad_header = (TextView) ad_conform_dialog.findViewById(R.id.dialog_clear_txt_header);


        txt_phone_sms_value = (TextView) ad_conform_dialog.findViewById(R.id.txt_phone_sms_value);
        txt_vibration_value = (TextView) ad_conform_dialog.findViewById(R.id.txt_vibration_value);
        txt_bluetooth_value = (TextView) ad_conform_dialog.findViewById(R.id.txt_bluetooth_value);
        txt_wifi_value = (TextView) ad_conform_dialog.findViewById(R.id.txt_wifi_value);
        txt_mobile_net_value = (TextView) ad_conform_dialog.findViewById(R.id.txt_mobile_net_value);
        txt_brightness_value = (TextView) ad_conform_dialog.findViewById(R.id.txt_brightness_value);
        txt_stand_by_time_value = (TextView) ad_conform_dialog.findViewById(R.id.txt_stand_by_time_value);

        // Only 1 and 2 are passed in; any value other than 1 gets the sleep-mode text.
        if (mode == 1) {
            txt_ad_header.setText("Saving Mode");
            txt_phone_sms_value.setText("ON");
            txt_vibration_value.setText("ON");
            txt_bluetooth_value.setText("OFF");
            txt_wifi_value.setText("ON");
            txt_mobile_net_value.setText("OFF");
            txt_brightness_value.setText("25%");
            txt_stand_by_time_value.setText("15s");
        } else {
            txt_ad_header.setText("Sleep Mode");
            txt_phone_sms_value.setText("ON");
            txt_vibration_value.setText("OFF");
            txt_bluetooth_value.setText("OFF");
            txt_wifi_value.setText("ON");
            txt_mobile_net_value.setText("OFF");
            txt_brightness_value.setText("10%");
            txt_stand_by_time_value.setText("15s");
        }

        //  Yes Button ClickListener
        btn_ad_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final mode parameter is captured by this listener, so Yes saves the mode the
                // dialog was opened for; commit writes synchronously before the boxes are updated.
                if (mode == 1) {
                    editor = share.edit();
                    editor.putInt("SAVER_MODE", 1);
                    editor.commit();

                    check_saving.setChecked(true);
                    check_sleep.setChecked(false);
                    check_custome.setChecked(false);
                } else {
                    editor = share.edit();
                    editor.putInt("SAVER_MODE", 2);
                    editor.commit();

                    check_saving.setChecked(false);
                    check_sleep.setChecked(true);
                    check_custome.setChecked(false);
                }
                ad_conform_dialog.dismiss();
            }
        });

        //  No Button ClickListener
        btn_ad_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No re-reads the stored mode and resets the boxes, which undoes a checkbox toggle
                // the user has not confirmed.
                saver_mode = share.getInt("SAVER_MODE", 1);
                Set_Value(saver_mode);

                ad_conform_dialog.dismiss();
            }
        });
        // Back or an outside touch undoes the toggle like No does.
        ad_conform_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Set_Value(share.getInt("SAVER_MODE", 1));
            }
        });
        //Show Dialog
        ad_conform_dialog.show();
    }

    // Method on Resume Activity
    @Override
    protected void onResume() {
        // Re-reading here means that, on return from the custom screen, the boxes show whatever
        // mode is stored then.
        saver_mode = share.getInt("SAVER_MODE", 1);
        Set_Value(saver_mode);

        super.onResume();

        //Set Ad Mob
        AdMobConsent();
    }

    //function to load Admob Banner
    private void AdMobConsent() {
        // With REMOVE_ADS set, or with no connection, the ad layout is hidden. An EEA user gets a
        // banner only once ADS_CONSENT_SET is true and otherwise goes through the consent process;
        // every other online user gets a banner. This runs on every resume.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
            if (KingsClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER")) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET")) {
                        LoadAd();
                    } else {
                        KingsClass.DoConsentProcess(this, set_mode_activity);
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

    // Function to Load Ads
    private void LoadAd() {
        Bundle extras = new Bundle();
        // The "npa" extra with value "1" asks AdMob for non-personalized ads, and it is attached
        // only when SHOW_NON_PERSONALIZE_ADS is set.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder()
                    .build();
        }
        // A new request is loaded into the banner view on each call, so each resume with ads on
        // asks for a fresh banner.
        admob_banner_view = (AdView) findViewById(R.id.banner_ad);
        admob_banner_view.loadAd(banner_adRequest);
    }

    @Override
    public void onBackPressed() {
        // BackScreen runs after the default back handling so that the slide transition is applied
        // as the screen closes.
        super.onBackPressed();
        BackScreen();//Move to Back Screen
    }

    //Method To Start Back Screen
    private void BackScreen() {
        finish();
        // The transition must be set right after finish to take effect on this exit: the previous
        // screen slides in from the left while this one slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
