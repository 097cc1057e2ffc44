/*
 * Robolectric tests for the home screen, CPUTaskActivity, each pointing CpuTempReader at a single
 * temporary file that write() fills; deleting that file models a failed reading. They cover the
 * temperature text and its status thresholds, memory arcs, the beer progress filled by an
 * AsyncTask, the scrolling temperature chart, the service and alarms started at launch, the rows
 * that open other screens, and the back-button dialogs, which differ online, offline and with ads
 * removed. Devices are online unless a test says otherwise, and the static path list, ad flag and
 * Choreographer pause are reset after each test.
 */
package com.king.cpu.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.king.cpu.monitor.tempreader.CpuTempReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private String[] saved_paths;
    private File temp_file;
    private Application app;

    @Before
    public void setUp() throws Exception {
        saved_paths = CpuTempReader.CPU_TEMP_FILE_PATHS;
        temp_file = tmp.newFile("temp");
        // One file for every read, so a test controls each reading by rewriting or deleting it.
        CpuTempReader.CPU_TEMP_FILE_PATHS = new String[]{temp_file.getPath()};
        KingsHelper.is_ad_closed = true;
        app = RuntimeEnvironment.getApplication();
        // Online by default: the back-button test expects the exit screen, not the exit dialog, in
        // this state.
        setOnline(true);
    }

    @After
    public void tearDown() {
        CpuTempReader.CPU_TEMP_FILE_PATHS = saved_paths;
        KingsHelper.is_ad_closed = true;
        ShadowChoreographer.setPaused(false);
    }

    private void write(String value) throws Exception {
        Files.write(temp_file.toPath(), value.getBytes());
    }

    private void setOnline(boolean online) {
        // A connected Wi-Fi network models online, and a null active network models offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private CPUTaskActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Also checks the manifest makes CPUTaskActivity the launcher.
        assertEquals(CPUTaskActivity.class.getName(), launch.getComponent().getClassName());
        CPUTaskActivity activity = Robolectric.buildActivity(CPUTaskActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String text(CPUTaskActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns whatever dialog back opened last.
     */
    private AlertDialog backDialog(CPUTaskActivity activity) {
        activity.onBackPressed();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hour of day, in local time, of each scheduled alarm, sorted so scheduling order does not
     * matter.
     */
    private List<Integer> alarmHours() {
        List<Integer> hours = new ArrayList<Integer>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.triggerAtTime);
            hours.add(time.get(Calendar.HOUR_OF_DAY));
        }
        Collections.sort(hours);
        return hours;
    }

    @Test
    public void startShowsReadingsStartsServiceAlarmsAndRows() throws Exception {
        write("50000");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1 GiB free of 4 GiB: 25 % free and 75 % used, the two arc values asserted below.
        memory.availMem = 1L << 30;
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Usage-stats access is denied, so the screen is expected to open the usage-access
        // settings.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // AsyncTasks queue on a paused executor, so the beer progress is filled only after runAll
        // below.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);

        CPUTaskActivity activity = launch();
        // 50000 millidegrees shows as 50.0 °C, in the abnormal band.
        assertEquals("50.0 °C", text(activity, R.id.cputask_txt_cputemp));
        assertEquals("Temp is abnormal", text(activity, R.id.cputask_txt_cputemp_status));
        // the chart's range moves up to the reading it was handed
        assertEquals(50, (int) ReflectionHelpers.<Integer>getField(activity.findViewById(R.id.home_chratview), "maxValue"));
        assertEquals(25, (int) ReflectionHelpers.<Integer>getField(activity.findViewById(R.id.cputask_internal_arc_progress), "progress"));
        assertEquals(75, (int) ReflectionHelpers.<Integer>getField(activity.findViewById(R.id.cputask_externalmemory_arc_progress), "progress"));
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, (int) ReflectionHelpers.<Integer>getField(activity.findViewById(R.id.cputask_temp_beer_progress), "beerProgress"));

        assertEquals(TemperatureService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Alarms at 9 and 18, the order of scheduling aside.
        assertEquals(Arrays.asList(9, 18), alarmHours());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Launch is expected to clear the flag setUp set.
        assertFalse(KingsHelper.is_ad_closed);

        activity.findViewById(R.id.cputask_rel_fastbattery).performClick();
        assertEquals(FastBatteryTaskActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.cputask_rel_settings).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ramArcsWithCommaDecimalLocale() throws Exception {
        // A locale that writes decimals with a comma, so the arcs must not depend on parsing
        // dot-formatted numbers.
        Locale.setDefault(Locale.GERMANY);
        write("50000");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1.5 GiB free of 6 GiB is again 25 % free, 75 % used.
        memory.availMem = 3L << 29;
        memory.totalMem = 6L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        CPUTaskActivity activity = launch();
        assertEquals(25, (int) ReflectionHelpers.<Integer>getField(activity.findViewById(R.id.cputask_internal_arc_progress), "progress"));
        assertEquals(75, (int) ReflectionHelpers.<Integer>getField(activity.findViewById(R.id.cputask_externalmemory_arc_progress), "progress"));
    }

    @Test
    public void closedHomeScreenStopsReading() throws Exception {
        write("50000");
        ActivityController<CPUTaskActivity> home = Robolectric.buildActivity(CPUTaskActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Destroyed before the new reading is written.
        home.pause().stop().destroy();
        write("60000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Still the old value, so no read reached the destroyed screen.
        assertEquals("50.0 °C", ((TextView) home.get().findViewById(R.id.cputask_txt_cputemp)).getText().toString());
    }

    // draws the chart frame by frame, as the screen does, until the condition holds
    private static void drawChartUntil(View chart, Bitmap bitmap, Callable<Boolean> done) throws Exception {
        // At most 1000 frames, 16 ms of looper time each, then the condition must hold.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            chart.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(done.call());
    }

    /**
     * Every pixel in columns from_x up to, not including, to_x must be fully transparent.
     */
    private static void assertClear(Bitmap bitmap, int from_x, int to_x) {
        for (int x = from_x; x < to_x; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) assertEquals(0, Color.alpha(bitmap.getPixel(x, y)));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xhdpi") // a chart tall enough to show its first points
    public void chartRevealsNewReadingsAndKeepsThemAtTheirHeight() throws Exception {
        // Without this the animators would also move with real frame callbacks.
        ShadowChoreographer.setPaused(true); // the chart animates on the looper clock only
        write("38000");
        CPUTaskActivity activity = Robolectric.buildActivity(CPUTaskActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        final View chart = activity.findViewById(R.id.home_chratview);
        final List<PointF> points = ReflectionHelpers.getField(chart, "point_list");
        final ValueAnimator scroll = ReflectionHelpers.getField(chart, "scrollAnimator");
        // Five slots across; the plot band is the height less a fifth at top and bottom, split
        // into 5 degree steps, so a value v sits at height - height/5 - unit*(v - min). Example:
        // height 500 gives unit 60, and 38 in range 35..40 sits at 220.
        final int height = chart.getHeight(), slot = chart.getWidth() / 5, unit = (height - height / 5 * 2) / 5;
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), height, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap)); // the sweep has not begun: the plot is hidden
        // Before the sweep starts, the first four slots are empty.
        assertClear(bitmap, 0, slot * 4);

        // two readings of 38 (range 35..40) in, the newer one still hidden by the clip
        drawChartUntil(chart, bitmap, () -> points.get(3).y == height - height / 5 - unit * 3
                && ReflectionHelpers.<Boolean>getField(chart, "clipRightActive"));
        bitmap.eraseColor(Color.TRANSPARENT);
        chart.draw(new Canvas(bitmap));
        // The 10 px just left of slot 4 stay clear while the clip hides the newer point.
        assertClear(bitmap, slot * 4 - 10, slot * 4);

        // 41 is read while a scroll runs: the range moves to 36..41 and the older points follow it
        drawChartUntil(chart, bitmap, () -> scroll.isRunning());
        // Written only once a scroll is running, so the range change lands mid-scroll.
        write("41000");
        // Waits until the range is 36..41 and no scroll steps are left.
        drawChartUntil(chart, bitmap, () -> ReflectionHelpers.<Integer>getField(chart, "minValue") == 36
                && ReflectionHelpers.<Integer>getField(chart, "scrollSteps") == 0);
        // 41 in 36..41 is five steps up, and the older 38 moves to two steps up.
        assertEquals(height - height / 5 - unit * 5, points.get(4).y, 0);
        assertEquals(height - height / 5 - unit * 2, points.get(3).y, 0);

        // without new readings the last one is repeated, one slot apart
        assertTrue(temp_file.delete());
        // Waits until the repeated reading reaches slot 2 and scrolling has stopped.
        drawChartUntil(chart, bitmap, () -> points.get(2).y == points.get(4).y && !scroll.isRunning());
        assertEquals(slot * 4, points.get(4).x, 0);
        assertEquals(slot * 3, points.get(3).x, 0);
    }

    @Test
    public void statusFollowsThresholds() throws Exception {
        // 42 is under 1000, so it is taken as degrees and is OK.
        write("42");
        CPUTaskActivity activity = launch();
        assertEquals("Temp is OK", text(activity, R.id.cputask_txt_cputemp_status));
        // 65000 becomes 65.0, still abnormal.
        write("65000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Temp is abnormal", text(activity, R.id.cputask_txt_cputemp_status));
        // 65.5 is already in the too-high band, so the boundary lies between 65.0 and 65.5.
        write("65.5");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("65.5 °C", text(activity, R.id.cputask_txt_cputemp));
        assertEquals("Temperature is too high", text(activity, R.id.cputask_txt_cputemp_status));
    }

    @Test
    public void noReadingKeepsTheLastText() throws Exception {
        write("70000");
        CPUTaskActivity activity = launch();
        // With the file gone no reading arrives, and the last text must stay.
        assertTrue(temp_file.delete());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("70.0 °C", text(activity, R.id.cputask_txt_cputemp));
        assertEquals("Temperature is too high", text(activity, R.id.cputask_txt_cputemp_status));
    }

    @Test
    public void readerSkipsMissingAndEmptyFilesAndGivesDegrees() throws Exception {
        write("45000");
        // A missing file, then an empty one, then the real file: neither of the first two may end
        // the search.
        CpuTempReader.CPU_TEMP_FILE_PATHS = new String[]{new File(tmp.getRoot(), "missing").getPath(),
                tmp.newFile("empty").getPath(), temp_file.getPath()};
        final Double[] result = new Double[1];
        CpuTempReader.getCPUTemp(new CpuTempReader.TemperatureResultCallback() {
            @Override
            public void callbackResult(CpuTempReader.ResultCpuTemperature temperature) {
                result[0] = temperature.getTemperature();
            }
        });
        // 45000 millidegrees comes back as 45.0 degrees.
        assertEquals(45.0, result[0], 0.001);
    }

    @Test
    public void backAsksWithExitScreenOnlineAndExitDialogOffline() {
        CPUTaskActivity activity = launch();
        AlertDialog exit_screen = backDialog(activity);
        // Online, the exit screen has an empty title, unlike the exit dialog.
        assertEquals("", shadowOf(exit_screen).getTitle().toString());
        // The negative button keeps the activity open.
        click(exit_screen, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // Offline gives the exit dialog, titled with the app name.
        setOnline(false);
        AlertDialog exit_dialog = backDialog(activity);
        assertEquals(app.getString(R.string.app_name), shadowOf(exit_dialog).getTitle().toString());
        click(exit_dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removedAdsSetNoAlarmsAndBackGivesExitDialog() {
        // With ads removed, no alarms are set and back gives the exit dialog even online.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        CPUTaskActivity activity = launch();
        assertTrue(alarmHours().isEmpty());
        AlertDialog exit_dialog = backDialog(activity);
        assertEquals(app.getString(R.string.app_name), shadowOf(exit_dialog).getTitle().toString());
        click(exit_dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
