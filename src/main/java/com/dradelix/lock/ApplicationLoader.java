/*
 * Builds the app-wide lock settings store and the locked-app manager when the process starts,
 * starts the task checker service and listens for screen on and off broadcasts. It also holds an
 * ordered list of open BaseActivity instances, which callers add to and remove from, so code can
 * finish them all, read the newest one or test whether a MainActivity is open.
 */
package com.dradelix.lock;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.dradelix.lock.data.LockAppManager;
import com.dradelix.lock.data.SharedLockData;
import com.dradelix.lock.service.TaskCheckerService;

import java.util.ArrayList;

public class ApplicationLoader extends Application {

    private SharedLockData mSharedAppData;
    private LockAppManager mLockAppManager;
    /**
     * Insertion order matters: the last element is treated as the current activity.
     */
    private ArrayList<BaseActivity> mActivityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        mSharedAppData = new SharedLockData(this);
        mLockAppManager = new LockAppManager(this);

        // Start task checker service
        TaskCheckerService.startActionService(this);

        // Screen on and screen off are both sent to the one WakeupReceiver instance registered
        // here at runtime.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new WakeupReceiver(), filter);

    }

    public SharedLockData getSharedAppData(){
        return mSharedAppData;
    }

    public LockAppManager getLockAppManager(){
        return mLockAppManager;
    }

    public void finishAllActivity(){
        for(BaseActivity act : mActivityList){
            act.finish();
        }
    }
    public void addActivity(BaseActivity activity){
        mActivityList.add(activity);
    }

    public void removeActivity(BaseActivity activity){
        mActivityList.remove(activity);
    }

    public int getActivityStackSize(){
        return mActivityList.size();
    }

    public BaseActivity getCurrentActivity(){
        return (mActivityList.size() <= 0 )? null : mActivityList.get(mActivityList.size()-1);
    }

    /**
     * Returns the live list itself, so any change the caller makes alters the tracked activities.
     */
    public ArrayList<BaseActivity> getRunActivityList(){
        return mActivityList;
    }

    public boolean isMainActivityRunning(){
        boolean isRun = false;

        for(BaseActivity act : mActivityList){
            if(act instanceof MainActivity){
                isRun = true;
                break;
            }
        }

        return isRun;
    }


}
