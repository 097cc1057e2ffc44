/*
 * Lists the apps that spent time in the foreground during the last day, showing each one's label
 * and icon. onCreate loads the list from the usage statistics service once and then hands it to
 * RunningAppsAdapter, so the list is not refreshed while the screen stays open. The up arrow and
 * the back key both finish the screen with the reverse slide animation.
 */
package com.king.cpu.monitor;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.king.cpu.monitor.adapters.RunningAppsAdapter;
import com.king.cpu.monitor.classes.RunningAppData;

import java.util.ArrayList;
import java.util.List;

public class OverheatingAppsActivity extends AppCompatActivity {

    Typeface font_type;
    TextView txt_actionTitle;
    ActionBar actionBar;
    ListView list_overheating_apps;
    ArrayList<RunningAppData> array_apps = new ArrayList<RunningAppData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overheating_apps);
        font_type = Typeface.createFromAsset(getAssets(), KingsHelper.app_font_path);
        setUpActionBar();

        list_overheating_apps = (ListView) findViewById(R.id.overheating_apps_list);
        LoadUsedApps();
        // The adapter gets the count at this moment along with the list, so LoadUsedApps must
        // finish before this line.
        list_overheating_apps.setAdapter(new RunningAppsAdapter(this, array_apps.size(), array_apps));
    }

    private void setUpActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setTypeface(font_type);
        txt_actionTitle.setText("Overheating Apps");
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Adds each distinct package used in the last 24 hours that the package manager knows, with
     * its label and icon. No usage stats (or no usage access) leaves the list empty.
     */
    private void LoadUsedApps() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // INTERVAL_DAILY groups usage into daily buckets, so the last 24 hours (86,400,000 ms) can
        // return more than one entry for the same package, for example one for yesterday and one
        // for today.
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                now - 24 * 60 * 60 * 1000L, now);
        if (stats == null) {
            return;
        }
        PackageManager pm = getPackageManager();
        ArrayList<String> packages = new ArrayList<String>();
        for (UsageStats usage : stats) {
            String package_name = usage.getPackageName();
            // Packages with no foreground time are skipped, and the packages list drops later
            // duplicates, so each app appears at most once with its first matching entry.
            if (usage.getTotalTimeInForeground() <= 0 || packages.contains(package_name)) {
                continue;
            }
            // The name is recorded before the lookup, so a package that turns out to be
            // uninstalled is not tried again for its other entries.
            packages.add(package_name);
            try {
                ApplicationInfo info = pm.getApplicationInfo(package_name, 0);
                RunningAppData app_data = new RunningAppData();
                // The label comes from the package manager, so rows show the name users see rather
                // than the package name.
                app_data.label = pm.getApplicationLabel(info).toString();
                app_data.icon = pm.getApplicationIcon(info);
                array_apps.add(app_data);
            } catch (PackageManager.NameNotFoundException e) {
                // the package is no longer installed
            }
        }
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
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
