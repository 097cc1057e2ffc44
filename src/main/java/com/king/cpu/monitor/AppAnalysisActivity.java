/*
 * Shows a scanning screen: a laser-line image sweeps across the layout while a looping sound
 * plays, and when the sweep animation ends the activity opens OverheatingAppsActivity. onCreate
 * builds everything in setview, and a one-second delayed task starts the animation and the sound
 * together. The animation listener and BackScreen both stop the shared MediaPlayer, so sound ends
 * whether the scan completes or the user leaves early; leaving also drops a task not yet run, and
 * the player is released when the activity is destroyed. On every resume, AdMobConsent either
 * loads the banner or hides the ad area, based on saved flags and network state.
 */
package com.king.cpu.monitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AppAnalysisActivity extends AppCompatActivity {

    String TAG = "AppAnalysisActivity ::";
    ActionBar actionBar;
    Typeface font_type;
    /**
     * Static handle to the latest instance, assigned in setview and passed to
     * KingsClass.DoConsentProcess; it keeps pointing at the last created instance.
     */
    public static Activity app_analysis_activity;
    TextView txt_header, txt_actionTitle;
    ImageView img_scan_line;
    MediaPlayer sound_media_player;
    Animation scan_line_anim;
    Handler scan_handler = new Handler();

    RelativeLayout rel_ad_layout;
    AdView admob_banner_view;
    AdRequest banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setview();
    }

    /**
     * Order matters here: the layout must be set before any findViewById call, and the listener
     * must be attached before the delayed task starts the animation, or the end callback would
     * never run.
     */
    private void setview() {
        setContentView(R.layout.activity_analysis);
        app_analysis_activity = AppAnalysisActivity.this;
        // Loads the custom font from the path in KingsHelper.app_font_path; the typeface is also
        // applied to the toolbar title in setUpActionBar.
        font_type = Typeface.createFromAsset(getAssets(), KingsHelper.app_font_path);
        setUpActionBar();
        txt_header = (TextView) findViewById(R.id.lbl_header);
        txt_header.setTypeface(font_type);
        img_scan_line = (ImageView) findViewById(R.id.scan_img_laser);
        sound_media_player = MediaPlayer.create(this, R.raw.scan_sound);
        scan_line_anim = AnimationUtils.loadAnimation(this, R.anim.move_anim);
        // Only onAnimationEnd does work. It hides the line, stops the sound and moves to the next
        // screen, so the length of move_anim sets how long the scan lasts.
        scan_line_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("Animation End", "Animation End");
                img_scan_line.setVisibility(View.INVISIBLE);
                if (sound_media_player != null) {
                    sound_media_player.stop();
                }
                OverheatingAppsScreen();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The Handler is created on the main thread with the activity, so after a 1000 ms delay
        // the run method can safely touch views there; until then the line stays in its layout
        // state.
        scan_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                img_scan_line.setVisibility(View.VISIBLE);
                img_scan_line.startAnimation(scan_line_anim);
                // Looping keeps the sound going for however long the animation runs; it is stopped
                // only in onAnimationEnd or BackScreen.
                sound_media_player.setLooping(true);
                sound_media_player.start();
            }
        }, 1000);
    }

    /**
     * Starts the results screen and plays a slide-from-right transition. This activity is not
     * finished here, so it stays on the back stack.
     */
    private void OverheatingAppsScreen() {
        Intent i_ana = new Intent(this, OverheatingAppsActivity.class);
        startActivity(i_ana);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Makes the layout toolbar the support action bar with a custom title view, so the built-in
     * title is turned off.
     */
    private void setUpActionBar() {
        // setup action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setTypeface(font_type);
        txt_actionTitle.setText("Analysis Apps");
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // customize action bar
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // android.R.id.home is the toolbar up or home button; it gets the same cleanup as the back
        // key.
        if (id == android.R.id.home) {
            BackScreen();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads are rechecked on every resume, so changes to network state or consent made elsewhere
        // take effect when the user comes back.
        AdMobConsent();
    }

    /**
     * Ad decision: if ads are removed or the device is offline, the ad_layout container is hidden.
     * If the user is in the EEA and has not set consent yet, KingsClass.DoConsentProcess runs
     * instead of loading an ad. Otherwise a banner is loaded.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
            if (KingsClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER")) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET")) {
                        LoadAd();
                    } else {
                        KingsClass.DoConsentProcess(this, app_analysis_activity);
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
        // "npa"="1" is the AdMob network extra that asks for non-personalized ads; it is attached
        // only when SHOW_NON_PERSONALIZE_ADS is saved as true.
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
        // super.onBackPressed already finishes the activity, and BackScreen then stops the sound
        // and animation and sets the left-to-right slide transition.
        super.onBackPressed();
        BackScreen();
    }

    /**
     * Null checks cover a back press that arrives before setview has created the player or the
     * animation. Cancelling the animation still fires onAnimationEnd, so the listener, which
     * would open the results screen, is removed first.
     */
    private void BackScreen() {
        scan_handler.removeCallbacksAndMessages(null);
        if (sound_media_player != null) {
            sound_media_player.stop();
        }
        if (scan_line_anim != null) {
            scan_line_anim.setAnimationListener(null);
            scan_line_anim.cancel();
        }
        finish();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);

    }

    @Override
    protected void onDestroy() {
        scan_handler.removeCallbacksAndMessages(null);
        if (sound_media_player != null) {
            sound_media_player.release();
        }
        super.onDestroy();
    }
}
