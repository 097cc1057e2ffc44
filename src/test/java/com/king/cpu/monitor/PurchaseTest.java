/*
 * Robolectric tests exercise the in-app billing paths through IabHelper. The billing helper
 * registers a service for the billing BIND intent, in the package manager and for bindService, so
 * the helper binds to whatever binder a test supplies. The first test taps remove-ads on the home
 * screen before any billing service exists, then on settings with a plain Binder behind the
 * service. It expects ads to stay visible, REMOVE_ADS to stay false and two IabHelper log entries.
 * The second test uses Paid and an RSA key pair made for that run. A purchase result is accepted
 * only when its request code matches the one launched and its data matches the signature under the
 * public key given to the helper.
 */
package com.king.cpu.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.appizona.yehiahd.fastsave.FastSave;
import com.king.cpu.monitor.inapp.IabHelper;
import com.king.cpu.monitor.inapp.IabResult;
import com.king.cpu.monitor.inapp.Purchase;
import com.king.cpu.monitor.tempreader.CpuTempReader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Starts as the current reader paths, so tearDown restores them even in the test that never
     * calls fakeCpu.
     */
    private String[] paths = CpuTempReader.CPU_TEMP_FILE_PATHS;

    @After
    public void tearDown() {
        CpuTempReader.CPU_TEMP_FILE_PATHS = paths;
        KingsHelper.is_ad_closed = true;
    }

    // Puts a billing service for the BIND intent on the device, answering with the given binder.
    static void billing(IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        // Both registrations are needed: the ResolveInfo makes a package manager query for this
        // intent find a service, and the bind mapping makes bindService deliver the given binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "Billing";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), binder);
    }

    // Test-only service that answers paid: a buy intent for every item.
    static class Paid extends IInAppBillingService.Stub {
        /**
         * Returns 0 for every version and type, the billing API's OK code, so setup reports
         * success.
         */
        public int isBillingSupported(int v, String pkg, String type) { return 0; }
        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // The buy intent wraps an immutable PendingIntent for an activity; the helper launches
            // it as an intent sender, which the second test checks through
            // getLastIntentSenderRequest.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }
    }

    @Test
    public void removeAdsFromHomeAndSettingsEndsUnpaid() throws Exception {
        paths = SettingsTest.fakeCpu(tmp);
        // Clears earlier log entries so that only the two from this test's clicks are counted.
        ShadowLog.clear();
        Activity home = Robolectric.buildActivity(CPUTaskActivity.class).setup().get();
        // Tapped before any billing service is registered; the first log entry is expected to say
        // the helper is not set up.
        home.findViewById(R.id.img_ad_free).performClick();
        billing(new Binder());
        Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Lets the settings screen's billing setup run on the main looper before its remove-ads
        // row is tapped, which leads to the second entry, an error saying it is unable to buy.
        shadowOf(Looper.getMainLooper()).idle();
        s.findViewById(R.id.setting_rel_adfree).performClick();

        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_ad_free).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.setting_rel_adfree).getVisibility());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IabHelper");
        assertEquals(2, logs.size());
        assertEquals(Log.ERROR, logs.get(1).type);
        assertTrue(logs.get(0).msg.contains("not set up"));
        assertTrue(logs.get(1).msg.contains("Unable to buy"));
    }

    @Test
    public void onlyVerifiedPurchaseOfOwnRequestSucceeds() throws Exception {
        // A fresh key pair each run; the helper gets the public key's X.509 encoding as Base64
        // text.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        billing(new Paid());
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper helper = new IabHelper(act, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
        // One-element arrays let the anonymous listeners hand back values that the test then
        // checks.
        final IabResult[] result = new IabResult[1];
        final Purchase[] bought = new Purchase[1];
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult r) { result[0] = r; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result[0].isSuccess());
        helper.launchPurchaseFlow(act, "remove_ads", 10001, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult r, Purchase p) { result[0] = r; bought[0] = p; }
        }, "");
        assertNotNull(shadowOf(act).getLastIntentSenderRequest());

        // The signature covers exactly these bytes, and the data sent adds a trailing space, so
        // verification must fail on the first matching result.
        String json = "{\"productId\":\"remove_ads\"}";
        Signature sign = Signature.getInstance("SHA1withRSA");
        sign.initSign(keys.getPrivate());
        sign.update(json.getBytes());
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json + " ")
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(sign.sign(), Base64.DEFAULT));
        // Request code 10002 differs from the 10001 launched, so the helper returns false and
        // leaves the listener alone; 10001 is handled, but the bad signature gives a failure with
        // no Purchase.
        assertFalse(helper.handleActivityResult(10002, Activity.RESULT_OK, data));
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, data));
        assertFalse(result[0].isSuccess());
        assertNull(bought[0]);

        // With the extra replaced by the exact signed JSON, the same request code succeeds even
        // after the earlier failure, and the Purchase keeps the original JSON.
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, data.putExtra("INAPP_PURCHASE_DATA", json)));
        assertTrue(result[0].isSuccess());
        assertEquals(json, bought[0].getOriginalJson());
    }
}
