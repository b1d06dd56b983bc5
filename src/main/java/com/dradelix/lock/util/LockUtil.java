package com.dradelix.lock.util;

public class LockUtil {

    /**
     * No master key is built in: one key shared by every install would open every lock. The
     * forgot-password dialog of both lock screens takes the recovery password alone.
     */
    public static String getLockMasterKey() {
        return null;
    }
}
