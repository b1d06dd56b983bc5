/*
 * Boots the app under Robolectric and idles the main looper so that posted work such as dialogs
 * runs. It then prints the current activity's name and walks its view tree. print visits views
 * depth first, skips hidden subtrees, and writes the text of non-empty TextViews, or else the
 * bracketed content description. A dialog that is showing is printed after the activity.
 */
package com.dradelix.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command, not a test: starts the app under Robolectric as the launcher does (the
 * manifest's ApplicationLoader, then its launcher activity) and prints what the main screen shows.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApplicationLoader app = (ApplicationLoader) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the launch intent and must extend BaseActivity, or
        // asSubclass throws ClassCastException.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(BaseActivity.class), launch).setup();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + app.getCurrentActivity().getClass().getSimpleName());
        print(app.getCurrentActivity().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so returning here drops
        // the whole subtree.
        if (!view.isShown()) {
            return;
        }
        // An empty TextView falls through to its content description, if it has one.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
