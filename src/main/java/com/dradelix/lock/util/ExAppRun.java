package com.dradelix.lock.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ExAppRun {

    /**
     * Opens the device's email app, so the user can write for help with a forgotten password.
     */
    public static void runEmailPasswordActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        activity.startActivity(intent);
    }
}
