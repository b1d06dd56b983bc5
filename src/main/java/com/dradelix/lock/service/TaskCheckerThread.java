/*
 * Polls the foreground app every 100 ms on its own thread and reports changes to one listener. On
 * Lollipop and later it picks the first foreground process whose package is in the lock list;
 * earlier it takes the top task's base package. When a poll's name differs from the last one seen,
 * onNewApp fires for locked packages, followed by onRunDifferentApp. stopCheck or an interrupt
 * ends the loop.
 */
package com.dradelix.lock.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.List;

public class TaskCheckerThread extends Thread {

    public interface OnNewAppRunListener {
        public void onNewApp(String packageName);
        public void onRunDifferentApp(String oldPackageName, String newPackageName);
    }

    ActivityManager mActivityManager = null;
    Context context = null;
    private String[] mLockPackageList = null;
    /**
     * Volatile so that a stopCheck from another thread is seen by the loop. It starts false for an
     * empty list, so run() returns at once.
     */
    private volatile boolean mIsRun = true;
    private OnNewAppRunListener mOnNewAppRunListener;
    /**
     * Last package reported. It is null until the first change, so the first checked poll counts
     * as a change.
     */
    private String mCurrentPackageName;

    public TaskCheckerThread(Context con, String[] lockPackageList) {
        context = con;
        mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        mLockPackageList = lockPackageList;

        if(mLockPackageList == null || mLockPackageList.length <= 0) {
            mIsRun = false;
        }
    }

    @Override
    public void run() {

        while(mIsRun) {

            try {
                Thread.sleep(100);
            } catch(InterruptedException e) {
                e.printStackTrace();
                mIsRun = false;
                break;
            }

            // Stays empty on Lollipop and later when no locked app is in front. Going from locked
            // A to an unlocked app then reads as a change from "A" to "", and A gets re-locked.
            String currentPackageName = "";
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<AndroidAppProcess> ps = AndroidProcesses.getRunningForegroundApps(context);
                for(AndroidAppProcess process : ps) {
                    if(process.foreground && isLockPackageList(process.getPackageName())) {
                        currentPackageName = process.getPackageName();
                        Log.d("Lock", ">>>>>>>>>>>>>>>>>>> currentPackageName = " + process.getPackageName());
                        break;
                    }
                }

            } else {
                List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
                ActivityManager.RunningTaskInfo topTask = taskInfo.get(0);
                currentPackageName = topTask.baseActivity.getPackageName();
            }

            // Polls that see this name are skipped and leave mCurrentPackageName unchanged.
            if (isNoCheckPackageName(currentPackageName)) {
                continue;
            }

            if (currentPackageName.equals(mCurrentPackageName)) {
                continue;
            }

            if (isLockPackageList(currentPackageName)) {
                if(mOnNewAppRunListener != null) {
                    mOnNewAppRunListener.onNewApp(currentPackageName);
                }
            }

            // Fires on every change, locked or not, after any onNewApp. The first call passes a
            // null old name.
            if(mOnNewAppRunListener != null) {
                mOnNewAppRunListener.onRunDifferentApp(mCurrentPackageName, currentPackageName);
            }

            mCurrentPackageName = currentPackageName;
        }
    }

    public void stopCheck() {
        mIsRun = false;
    }

    public void setOnNewAppRunListener(OnNewAppRunListener listener) {
        mOnNewAppRunListener = listener;
    }

    /**
     * A linear scan of the list given at construction, which never changes afterwards.
     */
    private boolean isLockPackageList(String packageName) {
        for (String lockPackageName : mLockPackageList) {
            if (lockPackageName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    private boolean isNoCheckPackageName(String packageName) {
        return packageName.equals("com.dradelix.taskcheckerapp");
    }

}
