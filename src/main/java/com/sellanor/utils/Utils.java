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
        int c = tz.getRawOffset();
        if (tz.inDaylightTime(new Date()))
            c += tz.getDSTSavings();

        int minsOffset = c / 1000 / 60;
        int houO = minsOffset / 60;
        int minO = minsOffset % 60;

        char c1 = '-';
        if (houO == Math.abs(houO))
            c1 = '+';

        return "UTC" + c1 + String.format("%02d", Math.abs(houO)) + String.format("%02d", Math.abs(minO));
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
