/*
 * Robolectric tests for the detect-apps flow: the home row, allowed only with storage permission,
 * opens a scan screen that plays a looping sound for a few seconds and then opens a list of apps.
 * The list is expected to hold each installed app with foreground use once, with its label and
 * icon. Fake packages come from the shadow package manager and usage records from the shadow usage
 * stats service. The CPU temperature paths and the static ad flag are reset before and after each
 * test so the home screen behaves the same in every test.
 */
package com.king.cpu.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.king.cpu.monitor.tempreader.CpuTempReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetectAppsTest {
    private String[] saved_paths;
    private Application app;

    @Before
    public void setUp() {
        saved_paths = CpuTempReader.CPU_TEMP_FILE_PATHS;
        // With an empty list the reader's loop never runs, so every temperature read gives null.
        CpuTempReader.CPU_TEMP_FILE_PATHS = new String[0];
        // Static flag, set in setUp and tearDown so no test sees a value another left behind.
        KingsHelper.is_ad_closed = true;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        CpuTempReader.CPU_TEMP_FILE_PATHS = saved_paths;
        KingsHelper.is_ad_closed = true;
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Installs a package with the given label and a solid red icon, and returns that icon so a
     * test can check the list shows the same object.
     */
    private Drawable install(String package_name, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = package_name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = package_name;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        Drawable icon = new ColorDrawable(0xffff0000);
        shadowOf(app.getPackageManager()).setApplicationIcon(package_name, icon);
        return icon;
    }

    /**
     * Adds one daily record that spans the last hour, ends a minute ago, and carries the given
     * foreground time.
     */
    private void used(String package_name, long foreground_ms) {
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(package_name)
                        .setFirstTimeStamp(now - 3600000).setLastTimeStamp(now - 60000)
                        .setTotalTimeInForeground(foreground_ms).build());
    }

    private ListAdapter listAdapter(Intent intent) {
        OverheatingAppsActivity activity = Robolectric.buildActivity(OverheatingAppsActivity.class, intent).setup().get();
        return ((ListView) activity.findViewById(R.id.overheating_apps_list)).getAdapter();
    }

    @Test
    public void detectAppsRowScansThenListsUsedApps() {
        Drawable icon = install("com.example.game", "Game");
        used("com.example.game", 600000);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CPUTaskActivity home = Robolectric.buildActivity(CPUTaskActivity.class).setup().get();
        // Drops activities started while the home screen launched, so the next query sees only the
        // row click.
        shadowOf(home).clearNextStartedActivities();

        home.findViewById(R.id.cputask_rel_detectapp).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(AppAnalysisActivity.class.getName(), scan.getComponent().getClassName());
        // Must come before the scan screen is built, since the shadow MediaPlayer needs media info
        // for the sound it creates.
        allowScanSound();
        AppAnalysisActivity analysis = Robolectric.buildActivity(AppAnalysisActivity.class, scan).setup().get();
        // 5 s of looper time lets the scan run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(analysis.sound_media_player.isLooping());
        // The sound is looping while the scan runs and stopped once it ends.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(analysis.sound_media_player).getState());
        Intent list = shadowOf(analysis).getNextStartedActivity();
        assertEquals(OverheatingAppsActivity.class.getName(), list.getComponent().getClassName());

        ListAdapter adapter = listAdapter(list);
        // Only the one installed app with foreground use is listed.
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, null);
        assertEquals("Game", ((TextView) row.findViewById(R.id.runningapps_row_txt_name)).getText().toString());
        assertSame(icon, ((ImageView) row.findViewById(R.id.runningapps_row_image)).getDrawable());
    }

    // Robolectric's MediaPlayer needs media info to create the scan sound
    private static void allowScanSound() {
        // Gives empty media info for any data source, which is enough for the shadow player to
        // accept it.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
    }

    @Test
    public void leavingDuringTheScanOpensNoResults() {
        allowScanSound();
        ShadowChoreographer.setPaused(true); // the 3 s sweep runs on the looper clock only
        AppAnalysisActivity analysis = Robolectric.buildActivity(AppAnalysisActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = analysis.getWindow().getDecorView();
        // Draws one frame mid-sweep so the sweep's drawing code runs while the scan is still
        // going.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888))); // a frame of the sweep
        // Leaves via the up button before the scan ends.
        shadowOf(analysis).clickMenuItem(android.R.id.home);
        // Idles past the scan's end to show that finishing earlier stopped the results screen from
        // opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(analysis.isFinishing());
        assertNull(shadowOf(analysis).getNextStartedActivity());
    }

    @Test
    public void rowWithoutStoragePermissionOpensNothing() {
        // No storage permission is granted here, so the click must start nothing.
        CPUTaskActivity home = Robolectric.buildActivity(CPUTaskActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.cputask_rel_detectapp).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void noUsageGivesEmptyList() {
        assertEquals(0, listAdapter(new Intent(app, OverheatingAppsActivity.class)).getCount());
    }

    @Test
    public void listLeavesOutIdleUninstalledAndRepeatedApps() {
        install("com.example.game", "Game");
        install("com.example.idle", "Idle");
        used("com.example.game", 600000);
        used("com.example.game", 300000);
        used("com.example.idle", 0);
        used("com.example.gone", 600000);
        // Game counts once despite two records, Idle has no foreground time, and gone is not
        // installed, so one row remains.
        assertEquals(1, listAdapter(new Intent(app, OverheatingAppsActivity.class)).getCount());
    }
}
