/*
 * Robolectric tests cover the settings screen as reached from the home screen: a stored
 * notification checkbox, the rate, share, privacy-policy and license rows, and a consent row shown
 * only to EEA users. fakeCpu, which the other test classes also call, writes a one-line temp file,
 * points CpuTempReader at it alone and sets the shared ad flag to false. It returns the old paths
 * so that tearDown can restore them. lastStarted drains an activity's queue of started intents and
 * keeps only the most recent.
 */
package com.king.cpu.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private String[] paths;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the home and settings screens always read the temp file.
        paths = fakeCpu(tmp);
    }

    // Points the temperature reader at a temp file (returns the paths to restore).
    static String[] fakeCpu(TemporaryFolder tmp) throws Exception {
        String[] old = CpuTempReader.CPU_TEMP_FILE_PATHS;
        File f = tmp.newFile("temp");
        FileWriter w = new FileWriter(f);
        w.write("42000\n");
        w.close();
        // A one-element array, so the reader sees only the temp file.
        CpuTempReader.CPU_TEMP_FILE_PATHS = new String[]{f.getPath()};
        KingsHelper.is_ad_closed = false;
        return old;
    }

    @After
    public void tearDown() {
        CpuTempReader.CPU_TEMP_FILE_PATHS = paths;
        KingsHelper.is_ad_closed = true;
    }

    /**
     * Returns the most recent intent the activity started and discards the earlier ones; returns
     * null if it started none.
     */
    static Intent lastStarted(Activity a) {
        Intent i, last = null;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) last = i;
        return last;
    }

    @Test
    public void settingsRowsFromHomeScreen() {
        Activity home = Robolectric.buildActivity(CPUTaskActivity.class).setup().get();
        home.findViewById(R.id.cputask_rel_settings).performClick();
        Intent open = lastStarted(home);
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        // The settings screen is built from the exact intent the home screen started.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, open).setup().get();

        CheckBox chk = (CheckBox) s.findViewById(R.id.setting_chk_notification);
        // The box starts checked; after one click a newly built settings screen shows it
        // unchecked, so the choice is stored and not just held in the view.
        assertTrue(chk.isChecked());
        chk.performClick();
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.setting_chk_notification)).isChecked());
        // With the EEA flags unset in this test, the consent row is hidden.
        assertEquals(View.GONE, s.findViewById(R.id.setting_rel_admobconsent).getVisibility());

        s.findViewById(R.id.setting_rel_rateus).performClick();
        Intent rate = lastStarted(s);
        // The rate row opens a VIEW intent for the app's market page.
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.king.cpu.monitor", rate.getDataString());

        s.findViewById(R.id.setting_rel_shareapp).performClick();
        // Sharing goes through a chooser whose wrapped SEND intent carries the store page link in
        // its text.
        Intent chooser = lastStarted(s);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.king.cpu.monitor"));

        s.findViewById(R.id.setting_rel_privacy_policy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), lastStarted(s).getComponent().getClassName());

        s.findViewById(R.id.setting_rel_license).performClick();
        // The license row opens no activity; it shows a support-library AlertDialog.
        Dialog notices = ShadowDialog.getLatestDialog();
        assertTrue(notices instanceof android.support.v7.app.AlertDialog);
        assertTrue(notices.isShowing());
    }

    @Test
    public void consentRowForEeaUserNeedsConnection() {
        // Both EEA flags are set, so the consent row shows; with no active network, a click shows
        // a toast asking for a connection.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = s.findViewById(R.id.setting_rel_admobconsent);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        assertEquals("Please enable your internet connection!", ShadowToast.getTextOfLatestToast());
    }
}
