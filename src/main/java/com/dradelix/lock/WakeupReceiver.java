/*
 * Stops the task-checking service when the screen turns off and starts it for every other
 * broadcast this receiver gets.
 */
package com.dradelix.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradelix.lock.service.TaskCheckerService;

public class WakeupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null intent falls through to the start branch, and an exception from either call
            // is printed and swallowed instead of propagating out of onReceive.
            if (intent != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                TaskCheckerService.stopActionService(context);
            } else {
                TaskCheckerService.startActionService(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
