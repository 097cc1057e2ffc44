package com.king.cpu.monitor;

import android.app.Activity;
import android.content.Intent;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a launcher would, under Robolectric (the app's host here): the manifest's
 * MAIN / LAUNCHER activity, with the app's Application, brought to resumed. Run it with the
 * README's start command; the test suite does not include it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(controller.get());
        System.out.println(launcher.getName() + ": " + stage);
        assertEquals(Stage.RESUMED, stage);
    }
}
