/*
 * Robolectric tests for the charging screensaver screen: a tap on its charging text applies a
 * saver mode to the ringer, Bluetooth, Wi-Fi, brightness and screen timeout, and the exit menu
 * item puts the user's earlier settings back and finishes the screen. The mode comes from the
 * SAVER_MODE preference, and the CUSTOME_* keys when it is 3. setUp fixes a known set of user
 * settings so each restore can be checked against it. Tests that watch animations pause the
 * Choreographer so they run only on the looper clock, and tearDown unpauses it because that switch
 * is static.
 */
package com.king.cpu.monitor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.github.zeng1990java.widget.WaveProgressView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChargingOptimizerTest {

    private Context app;
    private ContentResolver settings;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = app.getContentResolver();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Baseline user settings each optimize step changes and exit must restore: automatic
        // brightness, 60000 ms timeout, silent ringer, Bluetooth on.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    @After
    public void tearDown() {
        // The paused switch is static, so leaving it on would stop frames in later tests.
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Returns -2 for an unset setting, so a missing value fails an assertion instead of throwing.
     */
    private int system(String name) {
        return Settings.System.getInt(settings, name, -2);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // startPercentMockThread sets the circle from a real thread after 2.5 s
    private static void waitCircle(Activity a, int level) throws InterruptedException {
        // Polls at most 60 rounds, about 6 s of real time: the sleep lets the background thread
        // run, and the 20 ms of looper time runs whatever it posted to the main thread.
        View circle = a.findViewById(R.id.circle_loading_view);
        for (int i = 0; i < 60 && (int) ReflectionHelpers.getField(circle, "percent") != level; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(level, (int) ReflectionHelpers.getField(circle, "percent"));
    }

    /**
     * True only when a MaterialIntroView is attached directly to the window's decor view.
     */
    private static boolean intro(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialIntroView) return true;
        }
        return false;
    }

    @Test
    public void optimizeAppliesSavingModeAndExitRestores() throws Exception {
        BatteryTest.battery(57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD);
        ShadowChoreographer.setPaused(true); // the 10 s wave runs on the looper clock only
        // Two instances of the screen: the test expects the intro overlay on the first one only.
        Activity screen = Robolectric.buildActivity(ChargingScreensaverActivity.class).setup().get();
        Activity again = Robolectric.buildActivity(ChargingScreensaverActivity.class).setup().get();
        // 500 ms of looper time for the intro overlay to be attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(intro(screen));
        assertFalse(intro(again));
        waitCircle(screen, 57);
        waitCircle(again, 57);
        // 11 s of looper time takes the wave past its end so it rests at the battery level, 57.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(57, ((WaveProgressView) screen.findViewById(R.id.wave_progress_view)).getProgress());

        // With no SAVER_MODE stored, the tap is expected to give ringer normal, Bluetooth off,
        // manual brightness 63 and a 15000 ms timeout.
        screen.findViewById(R.id.txt_charging).performClick();
        assertEquals("Saving Mode On", text(screen, R.id.txt_charging_mode));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(63, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, system(Settings.System.SCREEN_OFF_TIMEOUT));

        // Exit must restore each setUp baseline and finish the activity.
        shadowOf(screen).clickMenuItem(R.id.action_exit);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sleepModeThenCustomModeOnReturn() throws Exception {
        BatteryTest.battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, BatteryManager.BATTERY_HEALTH_GOOD);
        // commit writes synchronously, so mode 2 is stored before the screen is built; mode 2 is
        // expected to set manual brightness 25.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("SAVER_MODE", 2).commit();
        ActivityController<ChargingScreensaverActivity> controller = Robolectric.buildActivity(ChargingScreensaverActivity.class).setup();
        Activity screen = controller.get();
        screen.findViewById(R.id.txt_charging).performClick();
        assertEquals("Sleep Mode On", text(screen, R.id.txt_charging_mode));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(25, system(Settings.System.SCREEN_BRIGHTNESS));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // In mode 3 the test expects Wi-Fi and Bluetooth value 1 to mean on, brightness 3 to mean
        // automatic and stand-by 4 to mean 600000 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("SAVER_MODE", 3)
                .putInt("CUSTOME_WIFI_ON", 1).putInt("CUSTOME_BLUETOOTH_ON", 1)
                .putInt("CUSTOME_BRIGHTNESS_ON", 3).putInt("CUSTOME_STAND_BY_ON", 4).commit();
        // Pause then resume, without recreating the activity, is expected to apply the newly
        // stored custom mode.
        controller.pause().resume();
        assertEquals("Custome Mode On", text(screen, R.id.txt_charging_mode));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Custom mode turns mute off, so the silent baseline becomes normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode()); // mute off
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(600000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        waitCircle(screen, 57);
    }

    @Test
    public void secondOptimizeTapStillRestoresTheUsersVibrateRinger() throws Exception {
        BatteryTest.battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, BatteryManager.BATTERY_HEALTH_GOOD);
        // The user's ringer is vibrate here rather than the silent baseline.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Activity screen = Robolectric.buildActivity(ChargingScreensaverActivity.class).setup().get();
        screen.findViewById(R.id.txt_charging).performClick();
        // A second tap while saving mode is already on must not overwrite the saved vibrate
        // setting with the changed one.
        screen.findViewById(R.id.txt_charging).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_exit);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        waitCircle(screen, 57);
    }

    @Test
    public void fullWhileChargingShowsCompletedAndSettingsOpensBatteryScreen() throws Exception {
        // Level 100 while charging is the full case.
        BatteryTest.battery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_HEALTH_GOOD);
        Activity screen = Robolectric.buildActivity(ChargingScreensaverActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Charging Completed", text(screen, R.id.txt_charging));
        // The settings menu item opens the battery screen.
        shadowOf(screen).clickMenuItem(R.id.action_setting);
        assertEquals(FastBatteryTaskActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Lets the circle's background update finish within this test, at 100.
        waitCircle(screen, 100);
    }
}
