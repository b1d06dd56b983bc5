/*
 * Builds the lockable-app list from installed packages and marks the entries whose package name is
 * in the saved lock list. It writes the user's choices back through SharedLockData. loadAppList
 * must run first and fills both lists. Callers then flip AppInfo lock flags on entries from
 * getAppInfoList and call saveLock to store them. Both lists hold the same AppInfo objects, and
 * locked entries sit at the head of the full list.
 */
package com.dradelix.lock.data;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.dradelix.lock.ApplicationLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LockAppManager {
    private List<AppInfo> mAppInfoList = new ArrayList<>();
    /**
     * A subset of mAppInfoList that holds the same AppInfo references, so a flag change shows in
     * both lists.
     */
    private List<AppInfo> mLockAppInfoList = new ArrayList<>();
    private ApplicationLoader mAppLoader = null;

    public LockAppManager(ApplicationLoader appLoader) {
        mAppLoader = appLoader;
    }

    public void loadAppList() {
        initData();
    }

    private void initData() {
        mAppInfoList.clear();
        mLockAppInfoList.clear();

        PackageManager pm = mAppLoader.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo appInfo : packages) {

            String strPackageName = appInfo.packageName;
            String strAppName = null;
            Drawable appIcon = null;

            try {
                strAppName = pm.getApplicationLabel(appInfo).toString();
                appIcon = pm.getApplicationIcon(strPackageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Any label with a dot is skipped, which also covers "com.android.phone". For example,
            // "Camera" passes and "com.example.x" is dropped.
            if (strAppName.contains("com.android.phone") || strAppName.contains("."))
                continue;

            // The package name goes into the message slot, which is what the saved lock list is
            // matched against.
            if(strPackageName.contains("."))
                mAppInfoList.add(new AppInfo(appIcon, strAppName, strPackageName, false));
        }

        // The language sort puts titles starting above 127 before ASCII ones. The title sort keeps
        // that grouping and orders titles within each group.
        mAppInfoList = sortInfoLanguageASC(mAppInfoList);
        mAppInfoList = sortInfoTitleASC(mAppInfoList);

        // Each saved name marks the first entry whose message matches it. Saved names with no
        // listed app are removed from preferences, so later loads no longer see them.
        String[] lockAppList = mAppLoader.getSharedAppData().getLockAppList();
        for (String lockApp : lockAppList) {
            boolean isFind = false;
            for (AppInfo app : mAppInfoList) {
                if (lockApp.equals(app.getMessage())) {
                    app.setIsLock(true);
                    mLockAppInfoList.add(app);
                    isFind = true;
                    break;
                }
            }

            if (!isFind) {
                mAppLoader.getSharedAppData().removeLockInfo(lockApp);
            }
        }

        // Each locked entry is moved to index 0 in lock-list order, so the last one ends up first.
        // Locks [A, B] give [B, A, rest...].
        for (AppInfo app : mLockAppInfoList) {
            mAppInfoList.remove(app);
            mAppInfoList.add(0, app);
        }
    }

    /**
     * Sorts in place and returns the same list. String.compareTo orders by UTF-16 unit, so "Zoo"
     * comes before "apple".
     */
    public static List<AppInfo> sortInfoTitleASC(List<AppInfo> src) {
        Collections.sort(src, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo obj1, AppInfo obj2)
            {
                int i = 0;
                // Titles are compared when both start on the same side of 127. In a mixed pair the
                // title starting above 127 comes first, as in the language sort.
                if (obj1.getTitle().charAt(0) <= 127 && obj2.getTitle().charAt(0) <= 127) {
                    i = obj1.getTitle().compareTo(obj2.getTitle());
                } else if (obj1.getTitle().charAt(0) > 127 && obj2.getTitle().charAt(0) > 127) {
                    i = obj1.getTitle().compareTo(obj2.getTitle());
                } else {
                    i = obj1.getTitle().charAt(0) > 127 ? -1 : 1;
                }
                return i;
            }
        });

        return src;
    }

    /**
     * Pairs on the same side of 127 compare equal. Collections.sort is stable, so those entries
     * keep their scan order for the title sort to refine.
     */
    public static List<AppInfo> sortInfoLanguageASC(List<AppInfo> src) {
        Collections.sort(src, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo obj1, AppInfo obj2)
            {
                int i = 0;
                if (obj1.getTitle().charAt(0) > 127 && obj2.getTitle().charAt(0) < 127) {
                    i = -1;
                } else if (obj1.getTitle().charAt(0) < 127 && obj2.getTitle().charAt(0) > 127) {
                    i = 1;
                }
                return i;
            }
        });

        return src;
    }

    public List<AppInfo> getLockAppInfoList() {
        return mLockAppInfoList;
    }

    /**
     * Rebuilds the locked subset from the current flags and moves it to the front as initData
     * does. It then hands the package names to SharedLockData, which notifies its listener and
     * stores them.
     */
    public void saveLock() {
        mLockAppInfoList.clear();

        List<String> lockAppList = new ArrayList<>();

        for (AppInfo info : mAppInfoList) {
            if(info.isLock()) {
                lockAppList.add(info.getMessage());
                mLockAppInfoList.add(info);
            }
        }

        for (AppInfo app : mLockAppInfoList) {
            mAppInfoList.remove(app);
            mAppInfoList.add(0, app);
        }

        mAppLoader.getSharedAppData().setLockAppList(lockAppList.toArray(new String[lockAppList.size()]));

    }

    public List<AppInfo> getAppInfoList() {
        return mAppInfoList;
    }

}
