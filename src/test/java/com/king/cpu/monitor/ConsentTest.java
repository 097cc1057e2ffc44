/*
 * Robolectric tests for the ad-consent flow, whose answers are kept in FastSave under
 * ADS_CONSENT_SET and SHOW_NON_PERSONALIZE_ADS. An EEA user is asked in a dialog before any banner
 * request exists, and the stored answer decides whether the next banner request carries the AdMob
 * npa extra. Offline, the ad area is hidden and no dialog appears. The EEA_USER flag is expected
 * to come from the SIM country, with the locale used when that is empty. setUp marks the user as
 * EEA; the JVM default locale is restored afterwards because one test changes it.
 */
package com.king.cpu.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * Captured when the test instance is built, before any test body changes the default.
     */
    private final Locale locale = Locale.getDefault();
    private FastSave save;

    @Before
    public void setUp() {
        save = FastSave.getInstance();
        save.saveBoolean("EEA_USER", true);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Clicks the given button on the latest dialog, then drains the main looper so the click's
     * handlers run before the caller asserts.
     */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eeaUserIsAskedAndNonPersonalisedAnswerReachesBanner() {
        ActivityController<SetModeActivity> c = Robolectric.buildActivity(SetModeActivity.class).setup();
        // No banner request exists while consent is unanswered.
        assertNull(c.get().banner_adRequest);
        // The negative button is the non-personalised answer.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(save.getBoolean("ADS_CONSENT_SET"));
        assertTrue(save.getBoolean("SHOW_NON_PERSONALIZE_ADS"));
        // Pause then resume is expected to build a banner request from the stored answer.
        c.pause().resume();
        // A non-personalised request carries npa set to "1" in its AdMob extras bundle.
        assertEquals("1", c.get().banner_adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void settingsRowStoresPersonalisedAnswer() {
        // Consent already given, so no dialog opens until the settings row is clicked.
        save.saveBoolean("ADS_CONSENT_SET", true);
        save.saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        c.get().findViewById(R.id.setting_rel_admobconsent).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(save.getBoolean("SHOW_NON_PERSONALIZE_ADS"));
        c.pause().resume();
        // A personalised request carries no AdMob extras bundle at all.
        assertNull(c.get().banner_adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void offlineHidesAdsWithoutAsking() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how offline is modelled.
        shadowOf(cm).setActiveNetworkInfo(null);
        SetModeActivity a = Robolectric.buildActivity(SetModeActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.ad_layout).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eeaUserFromSimCountryElseLocale() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Locale.setDefault(Locale.US);
        shadowOf(tm).setSimCountryIso("de");
        // onCreate is called again by hand so the app recomputes EEA_USER for each SIM and locale
        // pair.
        app.onCreate();
        assertTrue(FastSave.getInstance().getBoolean("EEA_USER"));
        Locale.setDefault(Locale.FRANCE);
        // The SIM country wins over the locale: a US SIM with a French locale is not EEA.
        shadowOf(tm).setSimCountryIso("us");
        app.onCreate();
        assertFalse(FastSave.getInstance().getBoolean("EEA_USER"));
        // With an empty SIM country the French locale decides, so the user counts as EEA.
        shadowOf(tm).setSimCountryIso("");
        app.onCreate();
        assertTrue(FastSave.getInstance().getBoolean("EEA_USER"));
    }
}
