/*
 * Shows a live dashboard of CPU temperature and RAM usage with shortcuts to other screens, and
 * runs the ad, in-app purchase and permission flows around it. onCreate builds everything in
 * setview, which also starts the billing helper, schedules two daily broadcast alarms while ads
 * are on, and posts timedTask. That runnable calls measureCpuTemperature and RAMInfo, then
 * re-posts itself every 100 ms until onDestroy removes it. RAMInfo relies on freeRamMemorySize and
 * totalRamMemorySize running first, because they leave their readings in GB in shared fields. The
 * persisted REMOVE_ADS flag, set after a purchase, decides whether alarms are scheduled, whether
 * ads load and which exit screen back opens.
 */
package com.king.cpu.monitor;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.king.cpu.monitor.chart.ChartView;
import com.king.cpu.monitor.firebase.EveningReceiver;
import com.king.cpu.monitor.firebase.MorningReceiver;
import com.king.cpu.monitor.inapp.IabHelper;
import com.king.cpu.monitor.inapp.IabResult;
import com.king.cpu.monitor.inapp.Purchase;
import com.king.cpu.monitor.tempreader.CpuTempReader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import rb.exit.myexitviewlibrary.MyExitView;

import uk.co.barbuzz.beerprogressview.BeerProgressView;

public class CPUTaskActivity extends Activity{
    /**
     * Billing helper created in setview. Its asynchronous setup result is only logged, and
     * onActivityResult forwards purchase results to it, so it must exist before a purchase flow
     * starts.
     */
    private IabHelper buyHelper;
    /**
     * Created with the activity on the main thread, so timedTask runs there and can update views
     * directly.
     */
    private Handler handler = new Handler();
    /**
     * Static reference to the current instance, set in setview and passed to the KingsClass
     * consent and exit helpers; each new instance overwrites it.
     */
    public static Activity cpu_task_activity;
    Typeface font_type;

    AdView admob_banner_view;
    AdRequest banner_adRequest;
    boolean is_external_sdcard_available;

    RelativeLayout rel_ad_layout,rel_detect_app, rel_fastbattery_task, rel_settings;
    TextView txt_cpu_status, txt_cpu_temp;
    TextView txt_detect_app, txt_fastbattery_task, txt_settings;

    ArcProgress freeram_arcprogress, usedram_arcprogress;
    BeerProgressView temp_beer_progress;
    private AsyncTask<Boolean, Integer, Boolean> mPourBeerTask;

    ChartView mCPUPathView;
    /**
     * Same value as the literal request code that InappProductProcess passes to
     * launchPurchaseFlow.
     */
    protected static final int BUY_REQUEST_CODE = 10001;
    ImageView img_ad_free;
    DeviceMemoryInfo device_memory_info;

    /**
     * Filled once in setview; the external strings stay null unless storage was mounted at that
     * moment.
     */
    String internal_total_memory, internal_used_memory, internal_free_memory,
            external_total_memory, external_used_memory, external_free_memory;

    /**
     * After freeRamMemorySize returns, holds free RAM in GB rounded to four decimals, whatever
     * unit the display string used; RAMInfo divides it by total_ram_value.
     */
    double free_ram_value = 0;
    /**
     * Intermediate value: the free-RAM reading converted from its display unit to GB, before
     * rounding into free_ram_value.
     */
    double free_gb_value;

    /**
     * Starts at 0, but RAMInfo always calls totalRamMemorySize to fill it in GB before dividing by
     * it.
     */
    double total_ram_value = 0;
    double total_gb_value;

    /**
     * Percentages of total RAM, recomputed on every timedTask run; used is always 100 minus free.
     */
    double free_ram_percentage, used_ram_percentage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setview();
    }

    private void setview(){
        setContentView(R.layout.activity_cpu_task);

        // Opens the system usage-access settings when this app lacks the usage-stats app op.
        // startActivity does not wait, so the setup below continues either way.
        if (!isAccessGranted()) {
            Intent usagestats = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivity(usagestats);
        }

        cpu_task_activity = this;
        // Loaded from assets and applied to every label set up below.
        font_type = Typeface.createFromAsset(getAssets(), KingsHelper.app_font_path);
        MyExitView.init(this);
        buyHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Setup finishes asynchronously and a failure is only logged, so the ad-free badge still
        // starts purchase attempts afterwards.
        buyHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if(!result.isSuccess())
                    Log.e("InApp", "Failed: " + result);
                else
                    Log.e("InApp", "In-app set up OK");
            }
        });

        // The morning and evening alarms are scheduled only while the REMOVE_ADS flag is unset.
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS")){
            MorningTask();
            EveningTask();
        }

        // Checked once here; the external storage figures below are computed only when this is
        // true.
        is_external_sdcard_available = isSdCardPresent();

        mCPUPathView = (ChartView) findViewById(R.id.home_chratview);

        rel_detect_app = (RelativeLayout) findViewById(R.id.cputask_rel_detectapp);
        rel_fastbattery_task = (RelativeLayout) findViewById(R.id.cputask_rel_fastbattery);
        rel_settings = (RelativeLayout) findViewById(R.id.cputask_rel_settings);

        txt_detect_app = (TextView) findViewById(R.id.cputask_lbl_detectapp);
        txt_fastbattery_task = (TextView) findViewById(R.id.cputask_lbl_fastbattery);
        txt_settings = (TextView) findViewById(R.id.cputask_lbl_settings);

        txt_detect_app.setTypeface(font_type);
        txt_fastbattery_task.setTypeface(font_type);
        txt_settings.setTypeface(font_type);

        txt_cpu_temp = (TextView) findViewById(R.id.cputask_txt_cputemp);
        txt_cpu_status = (TextView) findViewById(R.id.cputask_txt_cputemp_status);
        txt_cpu_temp.setTypeface(font_type);
        txt_cpu_status.setTypeface(font_type);

        freeram_arcprogress = (ArcProgress) findViewById(R.id.cputask_internal_arc_progress);
        // Both arcs start at 0 and stay there until the first RAMInfo call sets real percentages.
        freeram_arcprogress.setProgress(0);
        freeram_arcprogress.setUnfinishedStrokeColor(getResources().getColor(R.color.arc_unfinish_color));
        freeram_arcprogress.setFinishedStrokeColor(getResources().getColor(R.color.arc_finish_color));

        usedram_arcprogress = (ArcProgress) findViewById(R.id.cputask_externalmemory_arc_progress);
        usedram_arcprogress.setProgress(0);
        usedram_arcprogress.setUnfinishedStrokeColor(getResources().getColor(R.color.arc_unfinish_color));
        usedram_arcprogress.setFinishedStrokeColor(getResources().getColor(R.color.arc_finish_color));

        temp_beer_progress = (BeerProgressView) findViewById(R.id.cputask_temp_beer_progress);
        // Fills the beer gauge to a fixed 50, not to the measured temperature.
        pourBeer(ContextCompat.getColor(this, R.color.beer_finish_color), ContextCompat.getColor(this, R.color.beer_unfinish_color), 50);

        device_memory_info = new DeviceMemoryInfo(this);
        internal_total_memory = Formatter.formatFileSize(this, DeviceMemoryInfo.getTotalInternalMemorySize());
        internal_free_memory = Formatter.formatFileSize(this, DeviceMemoryInfo.getAvailableInternalMemorySize());
        internal_used_memory = DeviceMemoryInfo.getUsedInternalMemorySize();

        // Queues the refresh loop; the first run happens after onCreate returns and the main
        // thread is free.
        handler.post(timedTask);
        startService(new Intent(this, TemperatureService.class));

        if(is_external_sdcard_available){
            external_total_memory = Formatter.formatFileSize(this, DeviceMemoryInfo.getTotalExternalMemorySize());
            external_free_memory = Formatter.formatFileSize(this, DeviceMemoryInfo.getAvailableExternalMemorySize());
            external_used_memory = DeviceMemoryInfo.getFreeExternalMemorySize();
        }

        rel_detect_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks for read-storage permission on every tap. The analysis screen opens only on
                // grant, and both outcomes clear is_ad_closed so onResume does not prompt again.
                TedPermission.with(CPUTaskActivity.this).setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE).setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.e("Permission:", "Permission Granted!");
                        KingsHelper.is_ad_closed = false;
                        AnalysisScreen();
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        Log.e("Permission:", "Permission Denied!");
                        KingsHelper.is_ad_closed = false;
                    }
                }).check();

            }
        });

        rel_fastbattery_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FastBatteryScreen();
            }
        });

        rel_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingScreen();
            }
        });


        img_ad_free = (ImageView) findViewById(R.id.img_ad_free);
        // Pulses the ad-free badge between 20% and full opacity, 800 ms each way, without end.
        Animation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(800);
        animation.setStartOffset(50);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        img_ad_free.startAnimation(animation);
        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InappProductProcess(KingsHelper.remove_ads_sku);
            }
        });
    }

    /**
     * Starts the billing flow for the given SKU. The result comes back through onActivityResult
     * into buyHelper, which reports to the listener below. Success and response 7 both save
     * REMOVE_ADS and hide the ad area and badge, and differ only in the toast. Any other result is
     * ignored, and exceptions from the view updates are printed.
     */
    private void InappProductProcess(String id) {
        buyHelper.launchPurchaseFlow(this, id, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                try{
                    if (result.isSuccess()) {
                        KingsClass.ShowSuccessToast(CPUTaskActivity.this, "Ads removed successfully.");
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
                        rel_ad_layout.setVisibility(View.GONE);
                        img_ad_free.setVisibility(View.GONE);
                    } else if (result.getResponse() == 7) {
                        KingsClass.ShowSuccessToast(CPUTaskActivity.this, "Item already purchased.");
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
                        rel_ad_layout.setVisibility(View.GONE);
                        img_ad_free.setVisibility(View.GONE);
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before setview has created the helper are not processed further.
        if(buyHelper == null) return;

        // The helper handles results from its own purchase flow; any other result is passed to the
        // superclass.
        if (!buyHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Schedules a daily RTC_WAKEUP broadcast to MorningReceiver at 9:00 local time. Each call
     * builds an equal PendingIntent, so AlarmManager replaces the earlier alarm instead of adding
     * another.
     */
    public void MorningTask() {
        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.set(Calendar.HOUR_OF_DAY, 9);
        alarmStartTime.set(Calendar.MINUTE, 00);
        alarmStartTime.set(Calendar.SECOND, 00);
        alarmStartTime.set(Calendar.MILLISECOND, 00);

        // Moves the first trigger to tomorrow once today's 9:00 has passed: opened at 10:30, it
        // first fires at 9:00 the next day.
        if (Calendar.getInstance().after(alarmStartTime)) {
            alarmStartTime.add(Calendar.DATE, 1);
        }

        Intent intent = new Intent(this, MorningReceiver.class);
        // Shares request code 10000 with EveningTask; the two PendingIntents stay distinct because
        // their intents name different receiver classes.
        PendingIntent pintent = PendingIntent.getBroadcast(this, 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        manager.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pintent);
    }

    /**
     * Same scheme as MorningTask, but fires at 18:00 and targets EveningReceiver. Opened at 19:00,
     * it first fires at 18:00 the next day.
     */
    public void EveningTask() {
        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.set(Calendar.HOUR_OF_DAY, 18);
        alarmStartTime.set(Calendar.MINUTE, 00);
        alarmStartTime.set(Calendar.SECOND, 00);
        alarmStartTime.set(Calendar.MILLISECOND, 00);

        if (Calendar.getInstance().after(alarmStartTime)) {
            alarmStartTime.add(Calendar.DATE, 1);
        }

        Intent intent = new Intent(this, EveningReceiver.class);
        PendingIntent pintent = PendingIntent.getBroadcast(this, 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        manager.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pintent);
    }

    /**
     * Cancels any running fill task and empties the gauge before starting over, so two tasks never
     * drive the view at once. The new PourBeerTask is kept so the next call can cancel it.
     */
    private void pourBeer(int beerColor, int bubbleColor, int progress) {
        if (mPourBeerTask != null) {
            mPourBeerTask.cancel(true);
            mPourBeerTask = null;
            temp_beer_progress.setBeerProgress(0);
        }
        temp_beer_progress.setBeerColor(beerColor);
        temp_beer_progress.setBubbleColor(bubbleColor);
        mPourBeerTask = new PourBeerTask(this, temp_beer_progress, progress).execute(true);
    }

    private void SettingScreen(){
        Intent intent = new Intent(CPUTaskActivity.this, SettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void AnalysisScreen(){
        Intent intent = new Intent(CPUTaskActivity.this, AppAnalysisActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void FastBatteryScreen(){
        Intent intent = new Intent(CPUTaskActivity.this, FastBatteryTaskActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * True only when primary external storage is mounted read-write; a read-only mount counts as
     * absent.
     */
    public static boolean isSdCardPresent() {return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);}

    // Refreshes the temperature and RAM readouts every 100 ms
    private Runnable timedTask = new Runnable() {
        @Override
        public void run() {
            measureCpuTemperature();
            RAMInfo();
            // Re-posting at the end keeps a single pending run at a time. onDestroy removes it,
            // which ends the loop.
            handler.postDelayed(timedTask, 100);
        }
    };

    /**
     * Calls freeRamMemorySize and then totalRamMemorySize, which refresh the GB fields that the
     * percentage below uses, so both calls must come first.
     */
    protected void RAMInfo(){
        String ram_info = freeRamMemorySize() + " / " + totalRamMemorySize();

        // Example: 1.5 GB free of 4 GB gives 37.5 free and 62.5 used. Truncation then sets the
        // arcs to 37 and 62.
        free_ram_percentage = free_ram_value * 100 / total_ram_value;
        used_ram_percentage = 100 - free_ram_percentage;
        int int_free_percentage = (int) free_ram_percentage;
        int int_used_percentage = (int) used_ram_percentage;

        // A negative value is skipped, so that arc keeps its last reading.
        if(int_free_percentage >= 0)
            freeram_arcprogress.setProgress(int_free_percentage);
        if(int_used_percentage >= 0)
            usedram_arcprogress.setProgress(int_used_percentage);
    }

    /**
     * Asks CpuTempReader for a reading and pushes it into the chart and the two labels. Status
     * bands are: 42 or below is OK, above 42 up to 65 is abnormal, above 65 is too high. For
     * example, 50.3 shows "50.3 °C" and "Temp is abnormal". Any exception, such as a null
     * temperature failing on unboxing, is swallowed and the previous text stays.
     */
    public void measureCpuTemperature(){
        CpuTempReader.getCPUTemp(new CpuTempReader.TemperatureResultCallback() {
            @Override public void callbackResult(CpuTempReader.ResultCpuTemperature result) {
                try{
                    Double temperature = result.getTemperature();
                    mCPUPathView.setTargetValue(temperature.floatValue(), false);
                    String st_temperature = String.format("%.1f °C", result.getTemperature());
                    String st_status = temperature <= 42 ? "Temp is OK" :
                            (temperature > 42 && temperature <= 65) ?
                            "Temp is abnormal" :
                            temperature > 65 ? "Temperature is too high" : "";
                    txt_cpu_temp.setText(st_temperature);
                    txt_cpu_status.setText(st_status);}
                catch (Exception ex){}
            }
        });
    }

    /**
     * Reads available RAM and returns it in the largest unit whose value exceeds 1, stepping by
     * 1024. For example, 512 MiB free gives "512 MB" and a free_ram_value of 0.5. Exactly 1 GiB is
     * not above 1 GB, so it shows as "1024 MB". The GB figure is stored in free_ram_value as a
     * side effect.
     */
    private String freeRamMemorySize() {
        String result = null;
        // Locale.US fixes '.' as the decimal separator so Double.parseDouble can read the
        // formatted text back. The '#.####' pattern rounds to at most four decimals and drops
        // trailing zeros.
        DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memInfo);
        // Integer division drops any remainder below 1 KB before the unit conversions.
        long availableSize = memInfo.availMem / 1024;

        double value_kb = availableSize;
        double value_mb = value_kb / 1024;
        double value_gb = value_kb / 1024 / 1024;
        double value_tb = value_kb / 1024 / 1024 / 1024;

        if(value_tb > 1) {
            free_ram_value = Double.parseDouble(df.format(value_tb));
            result = df.format(value_tb).concat(" TB");
            free_gb_value = free_ram_value * 1024;
        }
        else if (value_gb > 1) {
            free_ram_value = Double.parseDouble(df.format(value_gb));
            result = df.format(value_gb).concat(" GB");
            free_gb_value = free_ram_value;
        }
        else if (value_mb > 1) {
            free_ram_value = Double.parseDouble(df.format(value_mb));
            result = df.format(value_mb).concat(" MB");
            free_gb_value = free_ram_value / 1024;
        }
        else {
            free_ram_value = Double.parseDouble(df.format(value_kb));
            result = df.format(value_kb).concat(" KB");
            free_gb_value = free_ram_value / 1024 / 1024;
        }

        // Replaces the display-unit value with GB rounded to four decimals, which is the unit
        // RAMInfo expects.
        free_ram_value = Double.parseDouble(df.format(free_gb_value));

        return result;
    }

    /**
     * Same scheme as freeRamMemorySize, but reads total RAM and fills total_ram_value. For
     * example, 4 GiB gives "4 GB" and a value of 4.
     */
    private String totalRamMemorySize() {
        String result = null;
        DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memInfo);
        long availableSize = memInfo.totalMem / 1024;

        double value_kb = availableSize;
        double value_mb = value_kb / 1024;
        double value_gb = value_kb / 1024 / 1024;
        double value_tb = value_kb / 1024 / 1024 / 1024;

        if(value_tb > 1) {
            total_ram_value = Double.parseDouble(df.format(value_tb));
            result = df.format(value_tb).concat(" TB");
            total_gb_value = total_ram_value * 1024;
        }
        else if (value_gb > 1) {
            total_ram_value = Double.parseDouble(df.format(value_gb));
            result = df.format(value_gb).concat(" GB");
            total_gb_value = total_ram_value;
        }
        else if (value_mb > 1) {
            total_ram_value = Double.parseDouble(df.format(value_mb));
            result = df.format(value_mb).concat(" MB");
            total_gb_value = total_ram_value / 1024;
        }
        else {
            total_ram_value = Double.parseDouble(df.format(value_kb));
            result = df.format(value_kb).concat(" KB");
            total_gb_value = total_ram_value / 1024 / 1024;
        }

        // Leaves total RAM in GB so RAMInfo divides like units.
        total_ram_value = Double.parseDouble(df.format(total_gb_value));
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prompts for the permission set only while is_ad_closed is true and on API 23 or above.
        // Both CheckPermission outcomes clear the flag, so the prompt appears once until something
        // sets it again.
        if(KingsHelper.is_ad_closed) {
            Log.e("onResume:", "Ask for permissions!");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                CheckPermission();
        }
        else
            Log.e("onResume:", "Don't ask for permissions!");

        // Runs on every resume, so a banner is requested again each time the screen comes back.
        AdMobConsent();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timedTask);
        super.onDestroy();
    }

    /**
     * When ads are not removed and the device is online, EEA users get a banner only after consent
     * was recorded, otherwise the consent flow starts; other users get a banner directly. When ads
     * are removed or the device is offline, the ad area and the ad-free badge are hidden.
     */
    private void AdMobConsent() {
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS")) {
            if(KingsClass.isOnline(this)){
                if (FastSave.getInstance().getBoolean("EEA_USER")) {
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET"))
                        LoadAd();
                    else
                        KingsClass.DoConsentProcess(this, cpu_task_activity);
                }
                else
                    LoadAd();
            }
            else {
                rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
                img_ad_free.setVisibility(View.GONE);
            }
        }
        else
        {
            rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
            img_ad_free.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a banner request and loads it into the layout's AdView. When SHOW_NON_PERSONALIZE_ADS
     * is set, the npa extra is attached, which AdMob reads as a request for non-personalized ads.
     */
    private void LoadAd() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"))
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        else
            banner_adRequest = new AdRequest.Builder().build();
        admob_banner_view = (AdView) findViewById(R.id.banner_ad);
        admob_banner_view.loadAd(banner_adRequest);
    }

    @Override
    public void onBackPressed() {
        // Shows the library exit screen only when ads are on and the device is online; otherwise
        // KingsClass shows its exit dialog.
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS"))
            if(KingsClass.isOnline(this))
                MyExitView.OpenExitScreen();
            else
                KingsClass.ExitDialog(this, cpu_task_activity);
        else
            KingsClass.ExitDialog(this, cpu_task_activity);
    }

    /**
     * Requests the listed permissions through TedPermission. Whatever the user chooses,
     * is_ad_closed is cleared so onResume stops asking.
     */
    private void CheckPermission() {
        TedPermission.with(this).setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_TASKS,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.WRITE_SYNC_SETTINGS,
                Manifest.permission.BATTERY_STATS,
                Manifest.permission.READ_SYNC_SETTINGS,
                Manifest.permission.WRITE_SECURE_SETTINGS)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.e("Permission:", "Permission Granted!");
                        KingsHelper.is_ad_closed = false;
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        Log.e("Permission:", "Permission Denied!");
                        KingsHelper.is_ad_closed = false;
                    }
                }).check();
    }

    /**
     * Reports whether the usage-stats app op is allowed for this package. On API 19 and below,
     * mode stays 0, which equals MODE_ALLOWED, so access counts as granted without a check. If the
     * package cannot be found, the result is false.
     */
    private boolean isAccessGranted() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = 0;
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
