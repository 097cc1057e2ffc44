/*
 * Displays the privacy policy layout under a toolbar whose custom title uses the app font, and
 * returns to the previous screen on both the up arrow and the back key with the reverse slide
 * animation.
 */
package com.king.cpu.monitor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Used as the toolbar title text.
     */
    private static final String TAG = "Privacy Policy";
    TextView txt_actionTitle;
    Typeface app_font_type;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        app_font_type = Typeface.createFromAsset(getAssets(), KingsHelper.app_font_path);
        setupActionbar();
    }

    private void setupActionbar() {
        Toolbar tool_bar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // Must come before getSupportActionBar so the bar returned below is the one backed by this
        // toolbar.
        setSupportActionBar(tool_bar);

        actionBar = getSupportActionBar();
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setTypeface(app_font_type);
        txt_actionTitle.setText(TAG);
        // Hides the built-in title so only the custom TextView shows.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            BackScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    private void BackScreen() {
        // The transition is set right after finish so the closing animation replaces the default
        // one.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
