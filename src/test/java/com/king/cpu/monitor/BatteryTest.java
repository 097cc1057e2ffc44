/*
 * Robolectric tests for the battery screens, fed by a sticky ACTION_BATTERY_CHANGED broadcast that
 * setUp sends before any activity starts. They check that the home row opens the battery screen,
 * which shows level, voltage, temperature and health and links to three further screens; that the
 * detail screen shows the same readings; and that a paused detail screen picks up a changed
 * battery only on resume. The shared CPU temperature path list is saved and restored because one
 * test points it at a temporary file.
 */
package com.king.cpu.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.king.cpu.monitor.customviews.RateTextCircularProgressBar;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String[] paths;

    /**
     * Sticky, so receivers registered later still get these values at once; scale is fixed at 100
     * so level reads as a percent, voltage is 3800 mV and temperature 315 tenths of a degree.
     */
    static void battery(int level, int status, int plugged, int health) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3800).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
    }

    @Before
    public void setUp() {
        // Saved so tearDown can put back the static list the first test replaces.
        paths = CpuTempReader.CPU_TEMP_FILE_PATHS;
        battery(57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_HEALTH_GOOD);
        // Creates TemperatureService so its creation runs in every test before any screen starts.
        Robolectric.buildService(TemperatureService.class).create();
    }

    @After
    public void tearDown() {
        CpuTempReader.CPU_TEMP_FILE_PATHS = paths;
    }

    /**
     * Clicks the row and returns the activity intent that click started, or null if it started
     * none.
     */
    private static Intent next(Activity from, int row) {
        from.findViewById(row).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeRowOpensBatteryScreenWithLevelHealthAndRows() throws Exception {
        File temp = tmp.newFile("temp");
        // 40000 millidegrees gives the home screen a 40.0 reading through CpuTempReader.
        Files.write(temp.toPath(), "40000".getBytes());
        CpuTempReader.CPU_TEMP_FILE_PATHS = new String[]{temp.getPath()};
        Activity home = Robolectric.buildActivity(CPUTaskActivity.class).setup().get();
        Intent open = next(home, R.id.cputask_rel_fastbattery);
        assertEquals(FastBatteryTaskActivity.class.getName(), open.getComponent().getClassName());

        Activity battery = Robolectric.buildActivity(FastBatteryTaskActivity.class, open).setup().get();
        // Drains queued main-looper work so values posted after setup are on screen before the
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();
        RateTextCircularProgressBar circle = (RateTextCircularProgressBar) battery.findViewById(R.id.battery_progress);
        // The circle's second child holds the percent text: level 57 on scale 100 shows as 57%.
        assertEquals("57%", ((TextView) circle.getChildAt(1)).getText().toString());
        // 3800 mV is shown in volts with two decimals.
        assertEquals("3.80", text(battery, R.id.txt_vol_val));
        // 315 tenths is 31.5 degrees; the arc gets 31, not 32, so the value is cut rather than
        // rounded.
        assertEquals(31, (int) ReflectionHelpers.getField(battery.findViewById(R.id.arc_progress), "progress"));
        assertEquals("Good", text(battery, R.id.txt_health_val));

        assertEquals(BatteryDetailActivity.class.getName(), next(battery, R.id.rel_battery_detail).getComponent().getClassName());
        assertEquals(SetModeActivity.class.getName(), next(battery, R.id.rel_power_saving).getComponent().getClassName());
        assertEquals(ChargingScreensaverActivity.class.getName(), next(battery, R.id.rel_charging_optimizer).getComponent().getClassName());
    }

    @Test
    public void detailShowsVoltageHealthTechnologyTemperatureAndCharging() {
        // Built without extras: every value asserted below comes from the sticky broadcast sent in
        // setUp.
        Activity battery = Robolectric.buildActivity(FastBatteryTaskActivity.class).setup().get();
        Activity detail = Robolectric.buildActivity(BatteryDetailActivity.class, next(battery, R.id.rel_battery_detail)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3.80V", text(detail, R.id.txt_vol_val));
        assertEquals("Good", text(detail, R.id.txt_health_val));
        assertEquals("Li-ion", text(detail, R.id.txt_technology_val));
        assertEquals("31 \u00B0C", text(detail, R.id.txt_temperature_val));
        assertEquals("Charging", text(detail, R.id.txt_battery_status));
    }

    @Test
    public void detailFollowsUnpluggedOverheatedBatteryWhenResumed() {
        ActivityController<BatteryDetailActivity> controller = Robolectric.buildActivity(BatteryDetailActivity.class).setup();
        // Paused before the new broadcast, so the screen should not reflect it until resumed.
        Activity detail = controller.pause().get();
        battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        shadowOf(Looper.getMainLooper()).idle();
        // While paused the status still shows the charging state from setUp.
        assertEquals("Charging", text(detail, R.id.txt_battery_status));
        // On resume the screen is expected to read the latest sticky values: status 0 plug means
        // discharging, health overheat.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Charge", text(detail, R.id.txt_battery_status));
        assertEquals("OverHeat", text(detail, R.id.txt_health_val));
    }
}
