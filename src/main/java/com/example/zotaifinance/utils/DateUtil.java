package com.example.zotaifinance.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The server's times as the lists show them. A time comes either as digits (epoch milliseconds) or
 * as English text "MMM d, yyyy K:m:s a" (K: the 0-11 hour), e.g. "Mar 5, 2017 2:07:09 PM".
 */
public class DateUtil {
    private static final String SERVER_TEXT = "MMM d, yyyy K:m:s a";

    /** Epoch milliseconds as "yyyy-MM-dd HH:mm:ss": the date, one space, the time. */
    public static String times(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(millis)));
    }

    /** The date of a server text time, "yyyy-MM-dd". */
    public static String dateFormat(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").format(parse(text));
    }

    /** The time of day of a server text time, "HH:mm:ss". */
    public static String waterTime(String text) throws ParseException {
        return new SimpleDateFormat("HH:mm:ss").format(parse(text));
    }

    private static Date parse(String text) throws ParseException {
        return new SimpleDateFormat(SERVER_TEXT, Locale.ENGLISH).parse(text);
    }
}
