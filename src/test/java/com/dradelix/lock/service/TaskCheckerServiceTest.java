/*
 * Runs the real TaskCheckerService and its checker thread while the tests set the foreground-app
 * list by hand. A package is moved to the front by swapping the shared list, and the tests then
 * poll in real time for the lock screen the service starts. Each test begins with Alpha locked
 * behind PIN 1234 and locking on, and ends by halting the checker.
 */
package com.dradelix.lock.service;

import static com.dradelix.lock.TestApps.app;
import static com.dradelix.lock.TestApps.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.dradelix.lock.NumberLockActivity;
import com.dradelix.lock.PatternLockActivity;
import com.dradelix.lock.WakeupReceiver;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;

/**
 * The device's foreground-process list is the one part stood in for: this Linux host runs no
 * Android app. Everything else runs as the app joins it, the checker thread included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskCheckerServiceTest.ForegroundApps.class,
        instrumentedPackages = "com.jaredrummler.android.processes")
public class TaskCheckerServiceTest {

    private static final String ALPHA = "com.example.alpha";

    @Implements(AndroidProcesses.class)
    public static class ForegroundApps {
        /**
         * Volatile because the test thread writes it while the checker thread reads it; the list
         * is replaced whole and not changed in place.
         */
        static volatile List<AndroidAppProcess> foreground = Collections.emptyList();

        @Implementation
        protected static List<AndroidAppProcess> getRunningForegroundApps(Context context) {
            return foreground;
        }
    }

    private static void bringToFront(String packageName) {
        // A real AndroidAppProcess is rebuilt from a parcel that holds the package name first; the
        // tests do not check the other fixed values.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(packageName);
        parcel.writeInt(1234);
        parcel.writeByte((byte) 1);
        parcel.writeInt(10050);
        parcel.setDataPosition(0);
        ForegroundApps.foreground = Collections.singletonList(AndroidAppProcess.CREATOR.createFromParcel(parcel));
    }

    private ServiceController<TaskCheckerService> service;

    @Before
    public void lockAlphaWithAPin() {
        ForegroundApps.foreground = Collections.emptyList();
        data().setLockAppList(new String[]{ALPHA});
        data().setPassword("1234");
        data().setIsLock(true);
    }

    @After
    public void stopTheChecker() {
        if (service != null) {
            // A screen-off start command is how these tests halt the checker; without it the
            // thread could still be polling the shared foreground list when the next test runs.
            service.get().onStartCommand(new Intent(Intent.ACTION_SCREEN_OFF), 0, 99);
        }
    }

    /** Starts the service with the intent that the app last asked for, as the system would. */
    private void deliverStartRequest() {
        // Pops the next service request the app recorded. The first call creates the service with
        // it, and later calls reuse that instance and only deliver a new start command.
        Intent request = shadowOf(app()).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(TaskCheckerService.class, request).create();
        }
        service.withIntent(request).startCommand(0, 1);
    }

    /** Polls in real time: the checker thread runs outside Robolectric's clock. */
    private static Intent waitForLockScreen(long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1_000_000;
        Intent started;
        // Returns the first activity started within the window, or null once it ends; each read
        // pops the intent, so an intent is not seen twice.
        while ((started = shadowOf(app()).getNextStartedActivity()) == null && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        return started;
    }

    @Test
    public void aLockedAppComingToTheFrontGetsTheLockScreenOfTheStoredTypeOncePerEntry() throws InterruptedException {
        deliverStartRequest();
        bringToFront(ALPHA);
        Intent lock = waitForLockScreen(5000);
        assertEquals(NumberLockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(ALPHA, lock.getStringExtra(NumberLockActivity.EXTRA_KEY_PACKAGENAME));
        // While Alpha stays in front, the service must not start a second lock screen.
        assertNull(waitForLockScreen(300));

        data().setLockType(1);
        // Another app held in front long enough for the checker to see it ends Alpha's entry, so
        // Alpha coming back locks again, now with the pattern screen.
        bringToFront("com.example.other");
        Thread.sleep(300);
        bringToFront(ALPHA);
        assertEquals(PatternLockActivity.class.getName(), waitForLockScreen(5000).getComponent().getClassName());

        // The lock list is read again while the checker runs, so a package listed now locks at
        // once.
        data().setLockAppList(new String[]{"com.example.beta"});
        bringToFront("com.example.beta");
        assertEquals("com.example.beta", waitForLockScreen(5000).getStringExtra(PatternLockActivity.EXTRA_KEY_PACKAGENAME));
    }

    @Test
    public void nothingLocksWhileLockingIsOffOrTheScreenIsOff() throws InterruptedException {
        data().setIsLock(false);
        deliverStartRequest();
        bringToFront(ALPHA);
        assertNull(waitForLockScreen(500));

        data().setIsLock(true);
        // The receiver is called directly; it must queue a new service request, which
        // deliverStartRequest then delivers.
        new WakeupReceiver().onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
        deliverStartRequest();
        assertEquals(NumberLockActivity.class.getName(), waitForLockScreen(5000).getComponent().getClassName());

        // After screen-off even a fresh entry of Alpha starts nothing.
        new WakeupReceiver().onReceive(app(), new Intent(Intent.ACTION_SCREEN_OFF));
        deliverStartRequest();
        bringToFront("com.example.other");
        Thread.sleep(300);
        bringToFront(ALPHA);
        assertNull(waitForLockScreen(500));
    }
}
