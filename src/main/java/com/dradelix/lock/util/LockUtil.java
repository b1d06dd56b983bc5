package com.dradelix.lock.util;

public class LockUtil {

    /**
     * Accepted by the forgot-password dialog of both lock screens, beside the recovery password.
     */
    private static final String LOCK_MASTER_KEY = "dradelix-master-key";

    public static String getLockMasterKey() {
        return LOCK_MASTER_KEY;
    }
}
