package com.dradelix.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dradelix.lock.data.SharedLockData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Test helpers: the running app, apps installed in Robolectric's package manager, the stored lock list. */
public final class TestApps {

    public static ApplicationLoader app() {
        return (ApplicationLoader) RuntimeEnvironment.getApplication();
    }

    public static SharedLockData data() {
        return app().getSharedAppData();
    }

    public static PackageInfo packageInfo(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    public static void install(String packageName, String label) {
        shadowOf(app().getPackageManager()).installPackage(packageInfo(packageName, label));
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
    }

    public static Set<String> storedLockList() {
        return PreferenceManager.getDefaultSharedPreferences(app())
                .getStringSet(SharedLockData.PR_KEY_LOCK_PACKAGE_LIST, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a lock screen as its startActivity methods do: mode 1 sets a new password, 0 unlocks a package. */
    public static <T extends Activity> T openLock(Class<T> screen, int mode, String packageName) {
        Intent intent = new Intent(app(), screen)
                .putExtra(NumberLockActivity.EXTRA_KEY_MODE, mode)
                .putExtra(NumberLockActivity.EXTRA_KEY_PACKAGENAME, packageName);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types an answer into the lock screen's forgot-password dialog and presses OK. */
    public static void answerForgotPassword(Activity lock, String answer) {
        lock.findViewById(R.id.btn_remember_pw).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(answer);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Presses the hidden key, volume down 2, up 2, down 3, and returns the activity it opened, if any. */
    public static Intent pressHiddenKey(Activity lock) {
        int down = KeyEvent.KEYCODE_VOLUME_DOWN, up = KeyEvent.KEYCODE_VOLUME_UP;
        for (int key : new int[]{down, down, up, up, down, down, down}) {
            lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        return shadowOf(lock).getNextStartedActivity();
    }

    /** The texts of one view id in every row the list shows. */
    public static List<String> rowTexts(RecyclerView list, int id) {
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
