/*
 * Wraps the default SharedPreferences for the lock switch, password type, passwords and the set of
 * locked package names. It also keeps an in-memory map of which listed packages must be unlocked
 * before use. The lock list is cached in mLockAppList after its first read, and only
 * setLockAppList replaces that cache. setLockAppList also refreshes the map and preferences and
 * calls the single listener. setPackageLock and isPackageLock touch only the map.
 */
package com.dradelix.lock.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradelix.lock.ApplicationLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SharedLockData {
    public final static String PREFERENCES_NAME = "TaskChecker";
    public final static String PR_KEY_LOCK_ON_OFF = "lock_on_off";
    public final static String PR_KEY_PASSWORD_TYPE = "password_type";
    public final static String PR_KEY_USER_PASSWORD = "user_password";
    public final static String PR_KEY_INIT_PASSWORD = "init_password";
    public final static String PR_KEY_LOCK_PACKAGE_LIST = "lockPackageList";

    /**
     * Values stored under PR_KEY_PASSWORD_TYPE. NUMBER is also what getLockType returns when
     * nothing is saved.
     */
    public final static int PASSWORD_TYPE_NUMBER = 0;
    public final static int PASSWORD_TYPE_PATTERN = 1;
    public final static int PASSWORD_TYPE_STRING = 2;

    private ApplicationLoader mApp;
    private String[] mLockAppList;
    /**
     * Only one listener is held: setting another replaces it, and null removes it.
     */
    private OnDataChagedListener mOnDataChangedListener = null;

    /**
     * Maps a package name to whether it currently needs unlocking. Entries are added but never
     * removed here, and the synchronized wrapper makes each single get or put atomic across
     * threads.
     */
    private Map<String, Boolean> mLockSuccessApp = Collections.synchronizedMap(new HashMap<String, Boolean>());

    public SharedLockData(ApplicationLoader app) {
        mApp = app;
    }

    public void setOnDataChangedListener(OnDataChagedListener listener) {
        mOnDataChangedListener = listener;
    }

    /**
     * After the first call the cached array is returned as is. Otherwise the saved set is read
     * (empty if none) and cached in the set's iteration order. Every listed package is then marked
     * locked in the map.
     */
    public String[] getLockAppList() {

        if (mLockAppList != null)
            return mLockAppList;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        Set<String> appListSet = prefs.getStringSet(PR_KEY_LOCK_PACKAGE_LIST, new HashSet<String>());

        if(appListSet != null) {
            mLockAppList = appListSet.toArray(new String[appListSet.size()]);
        }

        for (String packageName : appListSet) {
            mLockSuccessApp.put(packageName, true);
        }

        return mLockAppList;
    }

    /**
     * Commits synchronously, and only the stored set changes; the cached array and the map keep
     * the removed name.
     */
    public void removeLockInfo(String removeApp) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        // A copy: the set that preferences return must not be changed in place.
        Set<String> appListSet = new HashSet<>(prefs.getStringSet(PR_KEY_LOCK_PACKAGE_LIST, new HashSet<String>()));
        appListSet.remove(removeApp);

        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(mApp).edit();
        preferencesEditor.putStringSet(PR_KEY_LOCK_PACKAGE_LIST, appListSet);
        preferencesEditor.commit();
    }

    /**
     * The listener runs first, with the same array, while preferences still hold the old list.
     * Duplicates collapse in the set. Every listed package is set to true, which re-locks any that
     * were unlocked, and dropped packages keep their old map entries.
     */
    public void setLockAppList(String[] appList) {
        mLockAppList = appList;

        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onDataChanged(appList);
        }

        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(mApp).edit();

        Set<String> appListSet = new HashSet<>();
        for(String app : appList) {
            appListSet.add(app);
        }

        for (String packageName : appListSet) {
            mLockSuccessApp.put(packageName, true);
        }

        preferencesEditor.putStringSet(PR_KEY_LOCK_PACKAGE_LIST, appListSet);
        preferencesEditor.commit();
    }

    /**
     * Only packages already in the map change. An unknown name is ignored and still reads as
     * unlocked.
     */
    public void setPackageLock(String packageName, boolean isLock) {
        if(mLockSuccessApp.containsKey(packageName)) {
            mLockSuccessApp.put(packageName, isLock);
        }
    }

    /**
     * A missing entry counts as unlocked.
     */
    public boolean isPackageLock(String packageName) {
        Boolean isLock = mLockSuccessApp.get(packageName);
        return isLock == null ? false : isLock;
    }

    public boolean isLock() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        return prefs.getBoolean(PR_KEY_LOCK_ON_OFF, false);

    }

    public void setIsLock(boolean onOff) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(mApp).edit();
        preferencesEditor.putBoolean(PR_KEY_LOCK_ON_OFF, onOff);
        preferencesEditor.commit();
    }

    public int getLockType() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        return prefs.getInt(PR_KEY_PASSWORD_TYPE, PASSWORD_TYPE_NUMBER);
    }

    public void setLockType(int type) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(mApp).edit();
        preferencesEditor.putInt(PR_KEY_PASSWORD_TYPE, type);
        preferencesEditor.commit();
    }

    /**
     * Returns an empty string when unset, and the checker service then opens no lock screen.
     */
    public String getPassword() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        return prefs.getString(PR_KEY_USER_PASSWORD, "");
    }

    public void setPassword(String pw) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(mApp).edit();
        preferencesEditor.putString(PR_KEY_USER_PASSWORD, pw);
        preferencesEditor.commit();
    }

    public String getInitPassword() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        return prefs.getString(PR_KEY_INIT_PASSWORD, "0000");
    }

    public void setInitPassword(String pw) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(mApp).edit();
        preferencesEditor.putString(PR_KEY_INIT_PASSWORD, pw);
        preferencesEditor.commit();
    }

    /**
     * Called synchronously, on the thread that calls setLockAppList, with the new package array.
     */
    public interface OnDataChagedListener {
        public void onDataChanged(String[] packageList);
    }
}
