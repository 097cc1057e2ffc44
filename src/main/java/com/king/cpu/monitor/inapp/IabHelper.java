/*
 * Keeps the billing connection and one pending purchase as instance state. startSetup must report
 * success before launchPurchaseFlow is called, because mSetupDone gates it. The buy screen's
 * result arrives in the caller's onActivityResult, which must pass it to handleActivityResult.
 * launchPurchaseFlow stores the request code and listener that handleActivityResult later matches
 * and reports to, so only one purchase can be pending at a time. Response code 0 means success,
 * and the negative codes are local errors raised by this class.
 */
package com.king.cpu.monitor.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Buys an in-app item through Google Play's billing service (API version 3): startSetup binds to
 * the service, launchPurchaseFlow starts its buy intent, and handleActivityResult checks the
 * returned purchase against the public key and reports to the listener.
 */
public class IabHelper {
    static final String TAG = "IabHelper";
    static final String RESPONSE_CODE = "RESPONSE_CODE";

    Context mContext;
    String mSignatureBase64;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * True only after the service reports in-app billing version 3 as supported; a disconnect sets
     * it back to false.
     */
    boolean mSetupDone = false;
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The explicit package limits the bind to the Play Store app; newer Android versions
        // refuse to bind a service from an implicit intent.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When nothing answers the intent, setup fails at once with code 3 and nothing is bound.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Runs on the main thread once the bind completes, so the setup listener is called
                // later, never from inside startSetup.
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Checks version 3 support for one-time in-app items; any non-zero answer is
                    // passed to the listener as the result code.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
                    if (response == 0) {
                        mSetupDone = true;
                        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
                    } else {
                        listener.onIabSetupFinished(new IabResult(response, "Billing v3 not supported."));
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With the service dropped and mSetupDone false, launchPurchaseFlow fails with
                // code 3 until setup runs again.
                mService = null;
                mSetupDone = false;
            }
        };
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (!mSetupDone) {
            purchaseFailed(listener, new IabResult(3, "Billing not set up, cannot buy " + sku + "."));
            return;
        }
        try {
            // extraData is passed to Play as the developer payload carried with the purchase.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != 0) {
                purchaseFailed(listener, new IabResult(response, "Unable to buy item " + sku + "."));
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The request code and listener are saved only after a valid buy intent, so a failed
            // launch leaves the earlier values as they were.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // Play's purchase screen answers through the activity's onActivityResult with this
            // request code.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            purchaseFailed(listener, new IabResult(-1004, "Failed to send the purchase intent."));
        } catch (RemoteException e) {
            purchaseFailed(listener, new IabResult(-1001, "RemoteException while starting the purchase flow."));
        }
    }

    /**
     * Returns false when the result belongs to another request; otherwise reports the purchase
     * (or its failure) to the purchase listener and returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) {
            return false;
        }
        // Null data is treated as code -1002; an intent without RESPONSE_CODE counts as 0.
        int response = data == null ? -1002 : data.getIntExtra(RESPONSE_CODE, 0);
        // Only RESULT_OK with response 0 goes on to verification. RESULT_OK with null data has
        // response -1002 and lands in the last branch as a failure with -1002, while
        // RESULT_CANCELED reports -1005 whatever the response.
        if (resultCode == Activity.RESULT_OK && response == 0) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (verifyPurchase(purchaseData, dataSignature)) {
                mPurchaseListener.onIabPurchaseFinished(new IabResult(0, "Success"),
                        new Purchase(purchaseData, dataSignature));
            } else {
                purchaseFailed(mPurchaseListener, new IabResult(-1003, "Signature verification failed"));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            purchaseFailed(mPurchaseListener, new IabResult(-1005, "User cancelled."));
        } else {
            purchaseFailed(mPurchaseListener, new IabResult(response, "Purchase failed."));
        }
        return true;
    }

    private void purchaseFailed(OnIabPurchaseFinishedListener listener, IabResult result) {
        // Each failure routed here is logged and reaches the listener with a null Purchase, so
        // listeners must check the result before using the purchase.
        Log.e(TAG, "In-app purchase failed: " + result.getResponse() + " " + result);
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * True only when the signature is a valid SHA1withRSA signature of the data under the
     * constructor's public key (X.509, Base64).
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded and parsed on every call; a null or malformed key, a null
            // purchase or signature, or bad Base64 all throw into the catch below and give false.
            byte[] decodedKey = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // The data is turned into bytes with the platform default charset, which is UTF-8 on
            // Android.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification error: " + e);
            return false;
        }
    }
}
