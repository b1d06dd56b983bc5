/*
 * Exercises the number lock screen in its two modes: setting a new PIN, which must be entered the
 * same way twice, and unlocking a package with the stored PIN. It also covers the forgot-password
 * dialog, the email and back buttons, and a volume-key sequence that opens settings only on
 * debuggable builds. Before each test Alpha is installed and put in the lock list.
 */
package com.dradelix.lock;

import static com.dradelix.lock.TestApps.answerForgotPassword;
import static com.dradelix.lock.TestApps.data;
import static com.dradelix.lock.TestApps.openLock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.dradelix.lock.settings.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NumberLockActivityTest {

    private static final String ALPHA = "com.example.alpha";
    /**
     * Indexed by digit, so KEYS[d] is the id of the key for d; type relies on this order.
     */
    private static final int[] KEYS = {R.id.calc0, R.id.calc1, R.id.calc2, R.id.calc3, R.id.calc4,
            R.id.calc5, R.id.calc6, R.id.calc7, R.id.calc8, R.id.calc9};

    @Before
    public void lockAlpha() {
        TestApps.install(ALPHA, "Alpha");
        data().setLockAppList(new String[]{ALPHA});
    }

    private static void type(NumberLockActivity lock, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' maps the character to its index, e.g. '7' - '0' gives 7; a non-digit
            // would index outside the array and throw.
            lock.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    @Test
    public void aNewPinIsStoredOnlyWhenEnteredTheSameTwice() {
        NumberLockActivity lock = openLock(NumberLockActivity.class, 1, null);
        EditText entry = lock.findViewById(R.id.edit_pw);
        type(lock, "12");
        lock.findViewById(R.id.calc_del).performClick();
        assertEquals("1", entry.getText().toString());
        lock.findViewById(R.id.calc_reset).performClick();

        // Four digits complete an entry; the first four clear the field to wait for the
        // confirmation.
        type(lock, "1234");
        assertEquals("", entry.getText().toString());
        // A mismatching second entry turns the field red and stores nothing.
        type(lock, "5678");
        assertEquals(Color.RED, entry.getCurrentTextColor());
        assertEquals("", data().getPassword());
        assertFalse(lock.isFinishing());

        lock.findViewById(R.id.calc_reset).performClick();
        // Reset only clears the field, and 1234 is still held as the first entry, so this matching
        // entry stores the PIN, sets result 1 and finishes.
        type(lock, "1234");
        assertEquals("1234", data().getPassword());
        assertEquals(1, shadowOf(lock).getResultCode());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void onlyTheRightPinUnlocksThePackage() {
        data().setPassword("1234");
        NumberLockActivity lock = openLock(NumberLockActivity.class, 0, ALPHA);
        assertEquals("Alpha", ((TextView) lock.findViewById(R.id.tv_title)).getText().toString());

        // Four digits are checked at once with no confirm key, and wrong ones leave the package
        // locked.
        type(lock, "9999");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertTrue(data().isPackageLock(ALPHA));
        assertFalse(lock.isFinishing());

        lock.findViewById(R.id.calc_reset).performClick();
        type(lock, "1234");
        assertFalse(data().isPackageLock(ALPHA));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgotPasswordTakesTheRecoveryPasswordAndTheOtherWaysOut() {
        data().setIsLock(true);
        data().setLockType(1);
        data().setPassword("1234");
        NumberLockActivity lock = openLock(NumberLockActivity.class, 0, ALPHA);

        // A wrong recovery answer shows a toast and keeps the PIN; the master-key style answer is
        // refused as well, since no master key is built in.
        answerForgotPassword(lock, "1111");
        assertEquals("Invalid recovery password", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", data().getPassword());
        answerForgotPassword(lock, "dradelix-master-key");
        assertEquals("1234", data().getPassword());

        // The accepted recovery answer clears the PIN, turns locking off and resets the lock type
        // to 0.
        answerForgotPassword(lock, "0000");
        assertEquals("", data().getPassword());
        assertFalse(data().isLock());
        assertEquals(0, data().getLockType());

        lock.findViewById(R.id.btn_email).performClick();
        Intent email = shadowOf(lock).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());

        lock.findViewById(R.id.ib_back).performClick();
        assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theHiddenKeyOpensSettingsOnDebuggableBuildsOnly() {
        NumberLockActivity lock = openLock(NumberLockActivity.class, 0, ALPHA);
        // Clearing FLAG_DEBUGGABLE on this app info is enough for the key sequence to start
        // nothing.
        lock.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertNull(TestApps.pressHiddenKey(lock));

        lock.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(SettingActivity.class.getName(), TestApps.pressHiddenKey(lock).getComponent().getClassName());
    }
}
