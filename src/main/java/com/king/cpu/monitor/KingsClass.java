/*
 * Static helpers shared by the screens: a connectivity check, an exit confirmation dialog, short
 * toasts, an ads-consent dialog, and intents that open the app's store page or share a link to it.
 * The consent answer is written through FastSave, which relies on MyApplication.onCreate having
 * initialised it at start-up. The helpers keep no state of their own.
 */
package com.king.cpu.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;

public class KingsClass {

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivity_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = connectivity_manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a network that exists but is not
        // yet connected also gives false.
        return network_info != null && network_info.isConnected();
    }

    /**
     * The dialog is built on the activity, and only the Yes button finishes it; No just closes the
     * dialog.
     */
    public static void ExitDialog(Context context, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void ShowSuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void ShowErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Personalised stores false and Non-personalised stores true under SHOW_NON_PERSONALIZE_ADS,
     * and either button marks ADS_CONSENT_SET. Closing the dialog with the back key picks neither
     * button and saves nothing, so the consent stays unset.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Ads consent")
                .setMessage("This app is free thanks to ads. Do you want to see ads personalised to you, or non-personalised ads?")
                .setPositiveButton("Personalised", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveConsent(false);
                    }
                })
                .setNegativeButton("Non-personalised", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveConsent(true);
                    }
                })
                .show();
    }

    public static void DoConsentProcessSetting(Context context, Activity activity) {
        DoConsentProcess(context, activity);
    }

    private static void SaveConsent(boolean non_personalize_ads) {
        // Both keys go to FastSave: the first records that a choice was made, the second which
        // choice it was.
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", non_personalize_ads);
    }

    public static void RateApp(Context context) {
        // The market scheme is handled by the Play Store app, and the appended package name opens
        // this app's own listing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }

    public static void ShareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The shared text is the app name followed, on a new line, by the store listing address
        // built from the package name.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
        // Wrapping the intent in a chooser shows the system app picker titled Share via each time,
        // instead of reusing a default app.
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
