/*
 * Drives the pattern lock screen with synthetic touches through setting a new pattern, unlocking a
 * package, and the recovery, email and hidden-key paths. A drawn pattern is stored as the numbers
 * of its cells in order, so cells 1, 2, 3, 5 become 1235.
 */
package com.dradelix.lock;

import static com.dradelix.lock.TestApps.data;
import static com.dradelix.lock.TestApps.openLock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.MotionEvent;
import android.view.View;

import com.dradelix.lock.settings.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternLockActivityTest {

    private static final String ALPHA = "com.example.alpha";

    @Before
    public void lockAlpha() {
        TestApps.install(ALPHA, "Alpha");
        data().setLockAppList(new String[]{ALPHA});
    }

    /** Draws the cells, numbered 1 to 9 row by row, with one touch on the pattern view. */
    private static void draw(PatternLockActivity lock, int... cells) {
        View view = lock.findViewById(R.id.pattern);
        // The view must already be laid out by setup, or every point would collapse onto the
        // origin.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            // Cell n sits at column (n-1)%3 and row (n-1)/3, and adding 0.5 aims at the cell's
            // centre; e.g. cell 5 on a 300-pixel-square view gives x = 150 and y = 150.
            x = ((cells[i] - 1) % 3 + 0.5f) * view.getWidth() / 3;
            y = ((cells[i] - 1) / 3 + 0.5f) * view.getHeight() / 3;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event repeats the last point so the gesture ends on the final cell.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aNewPatternIsStoredOnlyWhenDrawnTheSameTwice() {
        PatternLockActivity lock = openLock(PatternLockActivity.class, 1, null);
        draw(lock, 1, 2, 3, 5);
        // A different second pattern stores nothing and leaves the screen open.
        draw(lock, 7, 8, 9);
        assertEquals("", data().getPassword());
        assertFalse(lock.isFinishing());

        // The first pattern is still held, so drawing it again confirms and stores it.
        draw(lock, 1, 2, 3, 5);
        assertEquals("1235", data().getPassword());
        assertEquals(1, shadowOf(lock).getResultCode());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void onlyTheRightPatternUnlocksThePackage() {
        data().setPassword("1235");
        PatternLockActivity lock = openLock(PatternLockActivity.class, 0, ALPHA);
        // A prefix of the stored pattern is not enough to unlock.
        draw(lock, 1, 2, 3);
        assertTrue(data().isPackageLock(ALPHA));
        assertFalse(lock.isFinishing());

        draw(lock, 1, 2, 3, 5);
        assertFalse(data().isPackageLock(ALPHA));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgotPasswordTakesTheRecoveryPasswordAndTheHiddenKeyOpensSettings() {
        data().setIsLock(true);
        data().setPassword("1235");
        PatternLockActivity lock = openLock(PatternLockActivity.class, 0, ALPHA);

        // The hidden key opens settings here because the app info now carries FLAG_DEBUGGABLE.
        lock.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(SettingActivity.class.getName(), TestApps.pressHiddenKey(lock).getComponent().getClassName());

        lock.findViewById(R.id.btn_email).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(lock).getNextStartedActivity().getAction());

        TestApps.answerForgotPassword(lock, "0000");
        assertEquals("", data().getPassword());
        assertFalse(data().isLock());
    }
}
