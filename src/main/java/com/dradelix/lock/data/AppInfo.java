/*
 * Holds one app's icon, label, message text and lock flag for the lock-selection list. The four
 * values live in one map under the KEY_ constants, and each getter casts its value back to the
 * type the constructor stored.
 */
package com.dradelix.lock.data;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class AppInfo {
    public final static String KEY_IMAGE = "KEY_IMAGE";
    public final static String KEY_TITLE = "KEY_TITLE";
    public final static String KEY_MESSAGE = "KEY_MESSAGE";
    public final static String KEY_LOCK = "KEY_LOCK";

    private HashMap<String, Object> mHashMap = new HashMap<>();

    public AppInfo(Drawable image, String title, String message, boolean isLock) {
        mHashMap.put(KEY_IMAGE, image);
        mHashMap.put(KEY_TITLE, title);
        mHashMap.put(KEY_MESSAGE, message);
        mHashMap.put(KEY_LOCK, isLock);
    }

    public void setIsLock(boolean isLock) {
        mHashMap.put(KEY_LOCK, isLock);
    }

    public Drawable getImage() {
        return (Drawable) mHashMap.get(AppInfo.KEY_IMAGE);
    }

    public String getTitle() {
        return (String) mHashMap.get(AppInfo.KEY_TITLE);
    }

    public String getMessage() {
        return (String)mHashMap.get(AppInfo.KEY_MESSAGE);
    }

    public boolean isLock() {
        // Unboxing works because the constructor and setIsLock store only Booleans under KEY_LOCK.
        return (boolean)mHashMap.get(AppInfo.KEY_LOCK);
    }
}
