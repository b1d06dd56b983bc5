package com.dradelix.lock;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen. Each live screen is tracked by ApplicationLoader from onCreate to
 * onDestroy, so finishAllActivity and getCurrentActivity see them in order.
 */
public class BaseActivity extends AppCompatActivity {

    protected ApplicationLoader mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (ApplicationLoader) getApplication();
        mApp.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        mApp.removeActivity(this);
        super.onDestroy();
    }

    /**
     * A short vibration, given on a wrong entry.
     */
    protected void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }
}
