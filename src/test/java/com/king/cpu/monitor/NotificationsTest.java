/*
 * Robolectric tests check that the morning alarm and push messages each post a notification that
 * opens CPUTaskActivity, and that neither posts when notifications are switched off or REMOVE_ADS
 * is saved. Each test inspects the shadow NotificationManager: how many notifications were posted,
 * their title or text extra, and the component their content PendingIntent would start. The first
 * test borrows SettingsTest.fakeCpu to point the temperature reader at a temp file, and tearDown
 * puts the shared statics back after every test.
 */
package com.king.cpu.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.appizona.yehiahd.fastsave.FastSave;
import com.king.cpu.monitor.firebase.MorningReceiver;
import com.king.cpu.monitor.firebase.MyFirebaseMessagingService;
import com.king.cpu.monitor.tempreader.CpuTempReader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null unless a test calls fakeCpu, which returns the reader paths that were in place
     * before.
     */
    private String[] paths;

    @After
    public void tearDown() {
        // Only the alarm test replaces the static path list; the null check stops the other tests
        // from writing null into it.
        if (paths != null) CpuTempReader.CPU_TEMP_FILE_PATHS = paths;
        // fakeCpu sets this flag to false, so it is set back to true after every test.
        KingsHelper.is_ad_closed = true;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Reads the intent saved in the notification's content PendingIntent and returns the class
     * name of the component it targets.
     */
    private static String opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void morningAlarmPostsReminderOpeningHome() throws Exception {
        paths = SettingsTest.fakeCpu(tmp);
        // The alarm list is read right after the home screen is set up, so the test relies on that
        // setup having scheduled them.
        Robolectric.buildActivity(CPUTaskActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires only the alarms whose PendingIntent targets MorningReceiver and leaves the rest
        // alone; if none is scheduled, nothing is posted and the count check below fails.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(MorningReceiver.class.getName()))
                alarms.fireAlarm(alarm);
        }
        // Runs any work posted to the main looper, so a notification posted from there is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(CPUTaskActivity.class.getName(), opens(n));
    }

    @Test
    public void noReminderWhenNotificationsOff() {
        // Stores false under NOTIFICATION_ON_OFF, then calls the receiver directly rather than
        // through an alarm.
        StorePreferenceValue.setIsNotificationOnOff("NOTIFICATION_ON_OFF", false, app);
        new MorningReceiver().onReceive(app, new Intent(app, MorningReceiver.class));
        assertEquals(0, notifications().size());
    }

    /**
     * Starts MyFirebaseMessagingService with an intent carrying a fixed message and the given
     * AnotherActivity extra, going through create and then startCommand with start id 1.
     */
    private void push(String another_activity) {
        Intent intent = new Intent(app, MyFirebaseMessagingService.class).putExtra("message", "Phone is hot")
                .putExtra("AnotherActivity", another_activity);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushMessagePostsTextOpeningHome() {
        push("first");
        push("second");
        // Index 0 must carry the second push's extra, so the later push decides what the
        // notification opens.
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Phone is hot", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(CPUTaskActivity.class.getName(), opens(n));
        assertEquals("second", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("AnotherActivity"));
    }

    @Test
    public void noPushNotificationWhenAdsRemoved() {
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        push("first");
        assertEquals(0, notifications().size());
    }
}
