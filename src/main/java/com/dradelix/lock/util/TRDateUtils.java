/*
 * Formats a Date as 24-hour HH:mm:ss, using the default locale's symbols.
 */
package com.dradelix.lock.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TRDateUtils {

    public static String formatHhmissFromDate(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
    }
}
