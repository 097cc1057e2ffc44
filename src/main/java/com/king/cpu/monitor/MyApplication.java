/*
 * Initialises FastSave once at process start so later screens can read and write through it. It
 * then stores under EEA_USER whether the user appears to be in the European Economic Area, taking
 * the country from the SIM and falling back to the device locale.
 */
package com.king.cpu.monitor;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.appizona.yehiahd.fastsave.FastSave;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MyApplication extends Application {

    // European Economic Area: the EU 27 plus Iceland, Liechtenstein and Norway.
    static final Set<String> EEA_COUNTRIES = new HashSet<String>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));

    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(this);

        TelephonyManager telephony_manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony_manager.getSimCountryIso();
        if (country == null || country.isEmpty())
            country = Locale.getDefault().getCountry();
        // Upper-casing with Locale.US turns a SIM code such as "de" into "DE" to match the set,
        // unaffected by locale-specific case rules.
        FastSave.getInstance().saveBoolean("EEA_USER", EEA_COUNTRIES.contains(country.toUpperCase(Locale.US)));
    }
}
