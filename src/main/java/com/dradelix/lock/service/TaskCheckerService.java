/*
 * Runs the background checker that watches the foreground app and opens a lock screen for locked
 * packages. A start request without ACTION_SCREEN_OFF restarts a TaskCheckerThread from the saved
 * lock list when the lock switch is on. It also registers a listener so that saving a new lock
 * list replaces the thread. A SCREEN_OFF request only stops the thread. onDestroy stops it and
 * clears the listener.
 */
package com.dradelix.lock.service;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dradelix.lock.ApplicationLoader;
import com.dradelix.lock.NumberLockActivity;
import com.dradelix.lock.PatternLockActivity;
import com.dradelix.lock.data.SharedLockData;

public class TaskCheckerService extends IntentService {
    /**
     * A new thread is created for each start, because a stopped Thread cannot be started again.
     */
    private TaskCheckerThread mChecker = null;
    private ApplicationLoader mApp;

    public TaskCheckerService() {
        super("TaskCheckerService");
    }

    public static void startActionService(Context context) {
        Log.d("Lock", ">>>>>>>>>>>>>>>>>>> startActionService()");
        Intent intent = new Intent(context, TaskCheckerService.class);
        context.startService(intent);
    }

    /**
     * Ends checking by sending SCREEN_OFF through startService, and the service itself stays
     * running.
     */
    public static void stopActionService(Context context) {
        Log.d("Lock", ">>>>>>>>>>>>>>>>>>> stopActionService()");
        Intent intent = new Intent(context, TaskCheckerService.class);
        intent.setAction(Intent.ACTION_SCREEN_OFF);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        if(mChecker != null) {
            mChecker.stopCheck();
        }
        if(mApp != null) {
            mApp.getSharedAppData().setOnDataChangedListener(null);
        }
        super.onDestroy();
    }

    /**
     * Any running checker is stopped first, so it ends after its current poll. The listener is
     * registered even with the switch off, so saving a lock list starts a checker regardless of
     * the switch.
     */
    private void runTaskChecker() {
        if(mApp == null)
            mApp = (ApplicationLoader)getApplication();

        String[] lockAppList =  mApp.getSharedAppData().getLockAppList();
        boolean isLockOn = mApp.getSharedAppData().isLock();
        if(mChecker != null) {
            mChecker.stopCheck();
        }

        mApp.getSharedAppData().setOnDataChangedListener(new SharedLockData.OnDataChagedListener() {
            @Override
            public void onDataChanged(String[] packageList) {
                if(mChecker != null) {
                    mChecker.stopCheck();
                }

                startTaskChecker(packageList);
            }
        });

        // Checking starts only with the switch on, and startTaskChecker further needs a non-empty
        // list.
        if(lockAppList != null && isLockOn) {
            startTaskChecker(lockAppList);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("Lock", ">>>>>>>>>>>>>>>>>>> onHandleIntent()");
        runTaskChecker();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Lock", ">>>>>>>>>>>>>>>>>>> onStartCommand()");

        // A null intent, as the system gives when it restarts a sticky service, is treated as a
        // normal start.
        if(intent == null || !Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            runTaskChecker();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
            if(mChecker != null) {
                mChecker.stopCheck();
            }
        }

        return Service.START_STICKY;
    }


    /**
     * Both callbacks run on the checker thread. onNewApp opens a lock screen only for a package
     * marked locked when a password is saved, and only for the NUMBER or PATTERN type.
     * onRunDifferentApp re-marks the app being left as locked, so returning to it asks again.
     */
    private void startTaskChecker(String[] packageList) {
        if (packageList != null && packageList.length > 0) {
            // start new task checker
            mChecker = new TaskCheckerThread(this, packageList);
            mChecker.start();
            mChecker.setOnNewAppRunListener(new TaskCheckerThread.OnNewAppRunListener() {
                @Override
                public void onNewApp(String packageName) {

                    if (mApp.getSharedAppData().isPackageLock(packageName)) {
                        int lockType = mApp.getSharedAppData().getLockType();
                        if(mApp.getSharedAppData().getPassword().length() > 0) {
                            if (lockType == SharedLockData.PASSWORD_TYPE_NUMBER) {
                                NumberLockActivity.startActivity(TaskCheckerService.this, packageName);
                            } else if (lockType == SharedLockData.PASSWORD_TYPE_PATTERN){
                                PatternLockActivity.startActivity(TaskCheckerService.this, packageName);
                            }
                        }

                    }
                }

                @Override
                public void onRunDifferentApp(String oldPackageName, String newPackageName) {
                    mApp.getSharedAppData().setPackageLock(oldPackageName, true);
                }
            });
        }
    }
}
