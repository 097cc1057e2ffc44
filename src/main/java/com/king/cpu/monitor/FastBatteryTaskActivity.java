/*
 * Shows the battery level on a circular progress view, hosts a BatteryHealthFragment below it and
 * opens three further screens from its rows. The level comes from the ACTION_BATTERY_CHANGED
 * broadcast, which is received only between onResume and onPause, so the circle is updated only
 * while the screen is in the foreground. Forward navigation slides the new screen in from the
 * right. Both the toolbar's up arrow and the back key finish the screen with the opposite slide.
 */
package com.king.cpu.monitor;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.cpu.monitor.customviews.RateTextCircularProgressBar;

public class FastBatteryTaskActivity extends AppCompatActivity {

    Typeface font_type;
    TextView txt_actionTitle;
    ActionBar actionBar;
    RateTextCircularProgressBar battery_progress;
    RelativeLayout rel_battery_detail, rel_power_saving, rel_charging_optimizer;

    /**
     * Shows the battery level as a percentage of the scale on the circle.
     */
    BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Converts the raw level to a percentage with integer division: level 45 on scale 50
            // gives 45 * 100 / 50 = 90. A scale of zero or less skips the conversion and shows the
            // raw level, which also avoids dividing by zero.
            if (scale > 0) {
                level = level * 100 / scale;
            }
            // The max is reset to 100 on each broadcast, so the progress value is read as a
            // percentage.
            battery_progress.setMax(100);
            battery_progress.setProgress(level);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_battery_task);
        font_type = Typeface.createFromAsset(getAssets(), KingsHelper.app_font_path);
        setUpActionBar();

        // Must be found here, before onResume registers the receiver that writes to this view.
        battery_progress = (RateTextCircularProgressBar) findViewById(R.id.battery_progress);

        // Replace rather than add, so the container holds only this new fragment each time
        // onCreate runs.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.battery_health_container, new BatteryHealthFragment())
                .commit();

        rel_battery_detail = (RelativeLayout) findViewById(R.id.rel_battery_detail);
        rel_power_saving = (RelativeLayout) findViewById(R.id.rel_power_saving);
        rel_charging_optimizer = (RelativeLayout) findViewById(R.id.rel_charging_optimizer);

        rel_battery_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NextScreen(BatteryDetailActivity.class);
            }
        });
        rel_power_saving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NextScreen(SetModeActivity.class);
            }
        });
        rel_charging_optimizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NextScreen(ChargingScreensaverActivity.class);
            }
        });
    }

    private void setUpActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setTypeface(font_type);
        txt_actionTitle.setText("Fast Battery");
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The built-in title is hidden so only the custom TextView title shows; the up arrow it
        // enables is handled in onOptionsItemSelected.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void NextScreen(Class<?> screen) {
        startActivity(new Intent(this, screen));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last value at
        // once and the circle fills as soon as the screen resumes.
        registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onPause() {
        // Matches the registration in onResume; each register must be paired with exactly one
        // unregister.
        unregisterReceiver(batteryLevelReceiver);
        super.onPause();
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
        // Not calling super replaces the default back handling with BackScreen, which finishes
        // with the reverse slide.
        BackScreen();
    }

    private void BackScreen() {
        // The transition is set right after finish so closing uses these slides instead of the
        // default animation.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
