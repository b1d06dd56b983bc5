/*
 * Covers the main screen: the list of locked apps and its delete buttons, the first-run prompt
 * that turns locking on, and the screen locking its own app when a password is set. It also covers
 * the settings menu, the add button and the add button's blinking after resume.
 */
package com.dradelix.lock;

import static com.dradelix.lock.TestApps.app;
import static com.dradelix.lock.TestApps.data;
import static com.dradelix.lock.TestApps.idle;
import static com.dradelix.lock.TestApps.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dradelix.lock.settings.InstalledAppListActivity;
import com.dradelix.lock.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Pops the next intent the activity started, so each call sees a newer start; it throws a
     * NullPointerException when nothing was started.
     */
    private static String startedClass(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void lockedAppsAreListedAndTheDeleteButtonUnlocksThem() {
        TestApps.install("com.example.alpha", "Alpha");
        TestApps.install("com.example.beta", "Beta");
        data().setLockAppList(new String[]{"com.example.alpha", "com.example.beta"});

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_lock_app_list);
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")), new HashSet<>(rowTexts(list, R.id.tv_app_name)));
        assertEquals(new HashSet<>(Arrays.asList("com.example.alpha", "com.example.beta")),
                new HashSet<>(rowTexts(list, R.id.tv_app_package)));

        // Row order is not asserted, so the test remembers whichever package is second and expects
        // it to survive deleting the first row.
        String kept = rowTexts(list, R.id.tv_app_package).get(1);
        list.getChildAt(0).findViewById(R.id.ib_delete).performClick();
        assertEquals(Collections.singletonList(kept), rowTexts(list, R.id.tv_app_package));
        // Deleting a row must also rewrite the stored preference set, not only the adapter.
        assertEquals(Collections.singleton(kept), TestApps.storedLockList());
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_data).getVisibility());

        list.getChildAt(0).findViewById(R.id.ib_delete).performClick();
        assertEquals(0, rowTexts(list, R.id.tv_app_package).size());
        // The empty-state text shows only once the last row is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void firstRunPromptOkOpensSettingsAndTurnsLockingOnCancelDoesNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prompt appears on setup; its Cancel must start nothing and leave locking off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(false, data().isLock());

        // A second main screen is built so that its own prompt's OK can be pressed; OK must open
        // settings and turn locking on.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SettingActivity.class.getName(), startedClass(main));
        assertTrue(data().isLock());
    }

    @Test
    public void withLockingOnAndAPasswordTheAppLocksItselfWithTheStoredType() {
        // With locking on and a password stored, building the main screen alone starts a lock
        // screen for the app's own package; with the lock type left unset it is the number screen.
        data().setIsLock(true);
        data().setPassword("1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(NumberLockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(app().getPackageName(), lock.getStringExtra(NumberLockActivity.EXTRA_KEY_PACKAGENAME));

        // Lock type 1 switches the app's own lock to the pattern screen.
        data().setLockType(1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PatternLockActivity.class.getName(), startedClass(main));
    }

    @Test
    public void menuAndAddButtonOpenTheirScreensAndTheAddButtonBlinksAfterResume() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingActivity.class.getName(), startedClass(main));
        View add = main.findViewById(R.id.actbtn_add);
        add.performClick();
        assertEquals(InstalledAppListActivity.class.getName(), startedClass(main));

        // Each 400 ms step of the main looper should show the next background: the two menu layers
        // alternate three times each, then the selector returns.
        int[] faces = {R.mipmap.layer_menu, R.mipmap.layer_menu_active, R.mipmap.layer_menu,
                R.mipmap.layer_menu_active, R.mipmap.layer_menu, R.mipmap.layer_menu_active,
                R.drawable.selector_floating_add};
        for (int face : faces) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(face, shadowOf(add.getBackground()).getCreatedFromResId());
        }
    }
}
