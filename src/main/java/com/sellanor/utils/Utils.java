package com.sellanor.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Small helpers for the dose-scan requests.
 */
public class Utils {

    /**
     * The current UTC offset, daylight saving included, in the form ScanCodeFragment logs, e.g.
     * "UTC+0530" or "UTC-0330".
     */
    public static String getTimeZone() {
        TimeZone tz = Calendar.getInstance().getTimeZone();
        int offsetMillis = tz.getRawOffset();
        if (tz.inDaylightTime(new Date()))
            offsetMillis += tz.getDSTSavings();

        int minsOffset = offsetMillis / 1000 / 60;
        int offsetHours = minsOffset / 60;
        int offsetMins = minsOffset % 60;

        char sign = '-';
        if (offsetHours == Math.abs(offsetHours))
            sign = '+';

        return "UTC" + sign + String.format("%02d", Math.abs(offsetHours)) + String.format("%02d", Math.abs(offsetMins));
    }

    /**
     * Keeps only the text from the first to the last brace of a reply: 'x{"a":1}y' becomes
     * '{"a":1}'. Without both braces the reply is taken as empty, which then fails JSON parsing.
     */
    public static String jsonBody(String reply) {
        try {
            return reply.substring(reply.indexOf("{"), reply.lastIndexOf("}")) + "}";
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return "";
        }
    }
}
