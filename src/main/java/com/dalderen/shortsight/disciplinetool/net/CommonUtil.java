package com.dalderen.shortsight.disciplinetool.net;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CommonUtil {

    /**
     * Formats the calendar's time with the pattern in the calendar's time zone.
     */
    public static String getTimeString(Calendar calendar, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
