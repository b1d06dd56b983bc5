/*
 * Drives the password screen for one locked package end to end. It installs a package with a known
 * version name and install and update times, opens the screen through its own start method, and
 * checks the details text. It then tries back, cancel, a wrong password and the right one.
 */
package com.dradelix.lock;

import static com.dradelix.lock.TestApps.app;
import static com.dradelix.lock.TestApps.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class InputPasswordActivityTest {

    private static final String ALPHA = "com.example.alpha";

    @Test
    public void showsThePackageDetailsAndOnlyTheRightPasswordUnlocks() {
        PackageInfo info = TestApps.packageInfo(ALPHA, "Alpha");
        info.versionName = "2.1";
        Calendar installed = Calendar.getInstance();
        // Install and update times share this calendar and differ only in the hour, so the
        // expected strings are 13:45:30 and 09:45:30.
        installed.set(2026, Calendar.MARCH, 4, 13, 45, 30);
        info.firstInstallTime = installed.getTimeInMillis();
        installed.set(Calendar.HOUR_OF_DAY, 9);
        info.lastUpdateTime = installed.getTimeInMillis();
        shadowOf(app().getPackageManager()).installPackage(info);
        data().setLockAppList(new String[]{ALPHA});
        data().setPassword("secret");

        // The start method returns nothing; it records an intent, and the activity is then built
        // from that intent.
        InputPasswordActivity.startInputPasswordActivity(app(), ALPHA);
        Intent started = shadowOf(app()).getNextStartedActivity();
        InputPasswordActivity screen = Robolectric.buildActivity(InputPasswordActivity.class, started).setup().get();
        assertEquals("Alpha", ((TextView) screen.findViewById(R.id.tv_app_name)).getText().toString());
        String details = ((TextView) screen.findViewById(R.id.tv_context)).getText().toString();
        assertTrue(details, details.contains("PACKAGE : " + ALPHA));
        assertTrue(details, details.contains("versionName : 2.1"));
        assertTrue(details, details.contains("install Time : 13:45:30"));
        assertTrue(details, details.contains("last update Time : 09:45:30"));

        // Back is swallowed and the screen stays open; only Cancel leaves, by sending the user to
        // the home screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        EditText password = screen.findViewById(R.id.et_password);
        password.setText("wrong");
        screen.findViewById(R.id.btn_confirm).performClick();
        // A wrong password shows a toast and keeps both the lock and the screen.
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertTrue(data().isPackageLock(ALPHA));
        assertFalse(screen.isFinishing());

        password.setText("secret");
        screen.findViewById(R.id.btn_confirm).performClick();
        // The right password clears this package's lock flag and closes the screen.
        assertFalse(data().isPackageLock(ALPHA));
        assertTrue(screen.isFinishing());
    }
}
