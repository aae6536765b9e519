package com.fendabex.nbalivestream.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts of the app: days as "yyyy-MM-dd", times as "yyyy-MM-dd HH:mm:ss" (the server's in UTC).
 */
public class TimeUtils {

    private static final String DAY = "yyyy-MM-dd";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** Today, local. */
    public static String getCurrDate() {
        return format(DAY, new Date());
    }

    /** Now, local, with milliseconds. */
    public static String getCurrTime_sss() {
        return format("yyyy-MM-dd HH:mm:ss.SSS", new Date());
    }

    /** A UTC "yyyy-MM-dd HH:mm[:ss]" as local "yyyy-MM-dd HH:mm:ss"; text it can't read comes back as it is. */
    public static String utcToLocal(String utc) {
        Date date = parseUtc(utc);
        return date == null ? utc : format(TIME, date);
    }

    /** A local time text as e.g. "Wed, Oct 20". */
    public static String getEnglishDate(String local) {
        return reformat(local, "EEE, MMM dd");
    }

    /** A local time text as e.g. "7:30 PM". */
    public static String getEnglishTimeSmall(String local) {
        return reformat(local, "h:mm a");
    }

    /** The day before a "yyyy-MM-dd" day. */
    public static String getBeforeDay(String day) {
        return getAfterDay(day, -1);
    }

    /** The day `days` after a "yyyy-MM-dd" day. */
    public static String getAfterDay(String day, int days) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(DAY, Locale.US).parse(day));
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return format(DAY, calendar.getTime());
        } catch (ParseException e) {
            return day;
        }
    }

    /** "yyyy-MM-dd" as "yyyyMMdd". */
    public static String YY_MM_DD2YYMMDD(String day) {
        return day.replace("-", "");
    }

    private static String reformat(String local, String pattern) {
        try {
            return format(pattern, new SimpleDateFormat(TIME, Locale.US).parse(local));
        } catch (ParseException e) {
            return local;
        }
    }

    private static Date parseUtc(String utc) {
        for (String pattern : new String[]{TIME, "yyyy-MM-dd HH:mm"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(utc);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }
}
