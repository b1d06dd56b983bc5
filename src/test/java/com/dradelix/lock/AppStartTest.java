/*
 * Checks what app startup does under Robolectric. The Application is expected to ask for
 * TaskCheckerService and to register a WakeupReceiver for both screen-on and screen-off. The
 * package's launch intent must name MainActivity, which then becomes the application's current
 * activity.
 */
package com.dradelix.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dradelix.lock.service.TaskCheckerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startAsksForTheServiceWatchesTheScreenAndOpensMainActivity() {
        ApplicationLoader app = (ApplicationLoader) RuntimeEnvironment.getApplication();

        // getNextStartedService pops the oldest service request the application recorded, so the
        // checker must be the first service startup asks for.
        assertEquals(TaskCheckerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        boolean watchesScreen = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // One receiver must carry both actions in its filter; two receivers each holding one
            // action would leave the flag false.
            watchesScreen |= wrapper.broadcastReceiver instanceof WakeupReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)
                    && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF);
        }
        assertTrue(watchesScreen);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Compared by identity: the activity just built must be the very instance
        // ApplicationLoader tracked in onCreate.
        assertTrue(app.getCurrentActivity() == main);
    }
}
