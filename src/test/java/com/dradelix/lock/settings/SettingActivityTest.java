/*
 * Robolectric tests that click views of a freshly set-up SettingActivity and check the stored
 * settings (read through data()) and the services or activities the clicks start. JUnit builds a
 * new instance for each test, so the field initializer gives each test its own activity. The
 * choosePattern helper opens the lock-mode dialog, picks its second item and returns the activity
 * that was started for a result.
 */
package com.dradelix.lock.settings;

import static com.dradelix.lock.TestApps.app;
import static com.dradelix.lock.TestApps.data;
import static com.dradelix.lock.TestApps.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dradelix.lock.NumberLockActivity;
import com.dradelix.lock.PatternLockActivity;
import com.dradelix.lock.R;
import com.dradelix.lock.service.TaskCheckerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

    @Test
    public void theSwitchStoresLockingAndTellsTheService() {
        // Setup may already have started services, so the list is cleared first; otherwise
        // getNextStartedService could return one of those instead of the service started by the
        // click.
        shadowOf(app()).clearStartedServices();

        settings.findViewById(R.id.switch_lock_on_off).performClick();
        assertEquals(true, data().isLock());
        assertEquals(TaskCheckerService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // A second click turns locking back off; this half checks only the stored flag, not the
        // service.
        settings.findViewById(R.id.switch_lock_on_off).performClick();
        assertEquals(false, data().isLock());
    }

    private ShadowActivity.IntentForResult choosePattern() {
        settings.findViewById(R.id.ll_lock_password_mode).performClick();
        idle();
        // Index 1 is the dialog entry that starts PatternLockActivity, as the assertion in the
        // calling test shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        return shadowOf(settings).getNextStartedActivityForResult();
    }

    @Test
    public void theLockTypeChangesOnlyWhenTheNewLockScreenReturnsOne() {
        TextView type = settings.findViewById(R.id.tv_lock_ui);
        ShadowActivity.IntentForResult started = choosePattern();
        assertEquals(PatternLockActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1234, started.requestCode);
        // A result code of 0 leaves the stored type at 0 and the label at "Password". Below, a
        // result code of 1 switches both to the pattern type, so the result code acts as the new
        // lock type.
        shadowOf(settings).receiveResult(started.intent, 0, null);
        assertEquals(0, data().getLockType());
        assertEquals("Password", type.getText().toString());

        started = choosePattern();
        shadowOf(settings).receiveResult(started.intent, 1, null);
        assertEquals(1, data().getLockType());
        assertEquals("Pattern", type.getText().toString());

        // With type 1 stored, the change-password row opens PatternLockActivity directly with mode
        // extra 1, using NumberLockActivity's extra key.
        settings.findViewById(R.id.ll_lock_password_change).performClick();
        Intent change = shadowOf(settings).getNextStartedActivity();
        assertEquals(PatternLockActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(1, change.getIntExtra(NumberLockActivity.EXTRA_KEY_MODE, 0));
    }

    @Test
    public void theRecoveryDialogStoresWhatIsTyped() {
        settings.findViewById(R.id.ll_lock_password_init).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("4321");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("4321", data().getInitPassword());
    }
}
