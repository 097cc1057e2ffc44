/*
 * Robolectric tests drive SetModeActivity and SetCustomModeActivity through their clicks and
 * dialogs. Choosing a preset row opens a dialog that lists its settings. Yes stores the preset
 * under SAVER_MODE in default SharedPreferences (1 saving, 2 sleep, 3 custom, as asserted) and
 * checks exactly one of the three mode checkboxes. No leaves the earlier mode selected. The custom
 * screen writes each switch and list choice under its own CUSTOME_ key as soon as it changes, and
 * its set action stores mode 3. The helpers click a row, drain the main looper so the dialog
 * appears, then read the newest dialog or pick an item from its list.
 */
package com.king.cpu.monitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PowerModesTest {

    /**
     * The default preferences of the test application, read here to see what the activities
     * stored.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    /**
     * If the click opens no dialog, getLatestDialog can still return one left from an earlier
     * step.
     */
    private static Dialog open(Activity a, int row) {
        a.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The item index counts the attached child views of the MaterialDialogs content RecyclerView,
     * so it must be a row that is laid out; otherwise getChildAt returns null and the click
     * throws.
     */
    private static void choose(Activity a, int row, int item) {
        RecyclerView list = (RecyclerView) open(a, row).findViewById(com.afollestad.materialdialogs.R.id.md_contentRecyclerView);
        list.getChildAt(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savingModeConfirmedAndCustomRowOpensCustomScreen() {
        // Starting from the custom mode, value 3, makes the switch to 1 after Yes visible.
        prefs().edit().putInt("SAVER_MODE", 3).commit();
        Activity mode = Robolectric.buildActivity(SetModeActivity.class).setup().get();
        Dialog dialog = open(mode, R.id.r_saving_mode);
        assertEquals("Saving Mode", text(dialog, R.id.dialog_clear_txt_header));
        assertEquals("ON", text(dialog, R.id.txt_vibration_value));
        assertEquals("25%", text(dialog, R.id.txt_brightness_value));
        assertEquals("15s", text(dialog, R.id.txt_stand_by_time_value));
        // Yes must store 1, check only the saving box and dismiss the dialog, as the four checks
        // below require.
        dialog.findViewById(R.id.dialog_clear_btn_yes).performClick();
        assertEquals(1, prefs().getInt("SAVER_MODE", 0));
        assertTrue(checked(mode, R.id.check_saving));
        assertFalse(checked(mode, R.id.check_sleep) || checked(mode, R.id.check_custome));
        assertFalse(dialog.isShowing());

        // The custom row starts SetCustomModeActivity directly, with no confirm dialog.
        mode.findViewById(R.id.r_custome_mode).performClick();
        assertEquals(SetCustomModeActivity.class.getName(),
                shadowOf(mode).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sleepModeYesThenSavingBoxNoKeepsSleep() {
        ActivityController<SetModeActivity> controller = Robolectric.buildActivity(SetModeActivity.class).setup();
        Activity mode = controller.get();
        Dialog dialog = open(mode, R.id.r_sleep_mode);
        assertEquals("Sleep Mode", text(dialog, R.id.dialog_clear_txt_header));
        assertEquals("OFF", text(dialog, R.id.txt_vibration_value));
        assertEquals("10%", text(dialog, R.id.txt_brightness_value));
        dialog.findViewById(R.id.dialog_clear_btn_yes).performClick();
        assertEquals(2, prefs().getInt("SAVER_MODE", 0));

        // Clicking the saving checkbox itself ticks it and opens its dialog. Answering No then
        // keeps SAVER_MODE at 2, puts the tick back on sleep and clears saving.
        dialog = open(mode, R.id.check_saving);
        assertTrue(checked(mode, R.id.check_saving));
        dialog.findViewById(R.id.dialog_clear_btn_no).performClick();
        assertEquals(2, prefs().getInt("SAVER_MODE", 0));
        assertTrue(checked(mode, R.id.check_sleep));
        assertFalse(checked(mode, R.id.check_saving) || checked(mode, R.id.check_custome));
    }

    @Test
    public void customScreenStoresSwitchesListsAndSaveMode() {
        // Kept as a controller so it can be paused and resumed after the custom screen saves,
        // which makes it show the new mode.
        ActivityController<SetModeActivity> modes = Robolectric.buildActivity(SetModeActivity.class).setup();
        Activity custom = Robolectric.buildActivity(SetCustomModeActivity.class).setup().get();
        // Bluetooth is clicked once and stores 1. Mute is clicked twice, so it turns on and back
        // off and ends at 0.
        custom.findViewById(R.id.r_bluetooth).performClick();
        custom.findViewById(R.id.r_mute).performClick();
        custom.findViewById(R.id.r_mute).performClick();
        assertTrue(checked(custom, R.id.switch_bluetooth_value));
        assertEquals(1, prefs().getInt("CUSTOME_BLUETOOTH_ON", 0));
        assertFalse(checked(custom, R.id.switch_mute_value));
        // The default of 1 means this check passes only if a 0 was actually written.
        assertEquals(0, prefs().getInt("CUSTOME_MUTE_ON", 1));

        // The stored value is the list position: item 3 stores 3 and shows "Automatic", while item
        // 4 of the stand-by list stores 4 and shows "10 minutes".
        choose(custom, R.id.r_brightness, 3);
        assertEquals(3, prefs().getInt("CUSTOME_BRIGHTNESS_ON", 0));
        assertEquals("Automatic", ((TextView) custom.findViewById(R.id.txt_brightness_value)).getText().toString());
        choose(custom, R.id.r_stand_by, 4);
        assertEquals(4, prefs().getInt("CUSTOME_STAND_BY_ON", 0));
        assertEquals("10 minutes", ((TextView) custom.findViewById(R.id.txt_stand_by_value)).getText().toString());

        // The set menu action stores mode 3 and finishes the custom screen.
        shadowOf(custom).clickMenuItem(R.id.action_set);
        assertEquals(3, prefs().getInt("SAVER_MODE", 0));
        assertTrue(custom.isFinishing());
        modes.pause().resume();
        assertTrue(checked(modes.get(), R.id.check_custome));
        assertFalse(checked(modes.get(), R.id.check_saving));
    }
}
