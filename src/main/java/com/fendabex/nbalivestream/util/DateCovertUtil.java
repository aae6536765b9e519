/*
 * Converts between Date, Calendar and strings, by default using the "yyyy-MM-dd HH:mm:ss" pattern,
 * with a custom pattern as an option. It can also split a Date into named field values. Null or
 * empty input is rejected with a RuntimeException whose message carries the bad values. The
 * Calendar-and-string methods are built by chaining the Date converters, so they inherit those
 * checks. A new SimpleDateFormat is created on every call, so no formatter instance is shared
 * between threads.
 */
package com.fendabex.nbalivestream.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateCovertUtil {
    /**
     * Private constructor; every member is static.
     */
    private DateCovertUtil() {
    }

    /**
     * HH is the 24-hour clock, so a quarter past eight in the evening prints as 20:15:00.
     */
    public static String dateToString(Date date) {
        if (date == null) {
            throw new RuntimeException("date参数为空");
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    /**
     * Null and empty both count as missing. A ParseException is rewrapped with the offending
     * string in the message.
     */
    public static Date stringToDate(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            throw new RuntimeException("日期字符串为空");
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
            // rolls over into the next year instead of failing.
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            throw new RuntimeException("字符串转日期异常,字符串：" + dateStr);
        }
        return date;
    }

    public static String dateToStringCustomizing(Date date, String formatString) {
        if (date == null || TextUtils.isEmpty(formatString)) {
            throw new RuntimeException("参数为空,参数date：" + date + "  formatString:" + formatString);
        }
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException; this catch turns that into a RuntimeException naming the
        // pattern.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString);
            return simpleDateFormat.format(date);
        } catch (Exception e) {
            throw new RuntimeException("日期格式化设置错误：" + formatString);
        }
    }

    public static Date stringToDateCustomizing(String dateStr, String formatString) {
        if (TextUtils.isEmpty(dateStr) || TextUtils.isEmpty(formatString)) {
            throw new RuntimeException("参数为空，dateStr:" + dateStr + " formatString:" + formatString);
        }
        // This constructor sits outside the try, so an invalid pattern here surfaces as the raw
        // IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString);
        Date date = null;
        try {
            // Parsing stops once the pattern is matched and ignores the rest, so "2021-10-11
            // 20:19:37" with "yyyy-MM-dd" yields midnight on 2021-10-11.
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            throw new RuntimeException("自定义字符串转日期异常,字符串：" + dateStr + " " + "日期格式:" + formatString);
        }
        return date;
    }

    public static Calendar dateToCalendar(Date date) {
        if (date == null) {
            throw new RuntimeException("date参数为空");
        }
        // The Calendar uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Date calendarToDate(Calendar calendar) {
        if (calendar == null) {
            throw new RuntimeException("calendar参数为空");
        }
        return calendar.getTime();
    }

    public static String calendarToString(Calendar calendar) {
        // Null checks happen inside calendarToDate and dateToString.
        Date date = DateCovertUtil.calendarToDate(calendar);
        return DateCovertUtil.dateToString(date);
    }

    public static Calendar StringToCalendar(String dateString) {
        Date date = DateCovertUtil.stringToDate(dateString);
        return DateCovertUtil.dateToCalendar(date);
    }

    /**
     * Each field is added only when its value is non-zero. Month (shifted to 1 to 12), day and day
     * of week (1 to 7) are therefore always present. HOUR is the 12-hour field, so at 12:00:05
     * "hour" and "minute" are absent, while "second" is 5 and "hourOfDay" is 12.
     */
    public static Map<String, Integer> dateGetDetail(Date date) {
        Map<String, Integer> map = new HashMap<>();
        if (date == null) {
            throw new RuntimeException("date参数为空");
        }
        Calendar calendar = DateCovertUtil.dateToCalendar(date);
        if (calendar.get(Calendar.YEAR) != 0) {
            map.put("year", calendar.get(Calendar.YEAR));
        }
        if (calendar.get(Calendar.MONTH) + 1 != 0) {
            map.put("month", (calendar.get(Calendar.MONTH) + 1));
        }
        if (calendar.get(Calendar.DATE) != 0) {
            map.put("day", (calendar.get(Calendar.DATE)));
        }
        if (calendar.get(Calendar.HOUR) != 0) {
            map.put("hour", (calendar.get(Calendar.HOUR)));
        }
        if (calendar.get(Calendar.MINUTE) != 0) {
            map.put("minute", (calendar.get(Calendar.MINUTE)));
        }
        if (calendar.get(Calendar.SECOND) != 0) {
            map.put("second", (calendar.get(Calendar.SECOND)));
        }
        if (calendar.get(Calendar.HOUR_OF_DAY) != 0) {
            map.put("hourOfDay", (calendar.get(Calendar.HOUR_OF_DAY)));
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) != 0) {
            map.put("dayOfWeek", (calendar.get(Calendar.DAY_OF_WEEK)));
        }
        return map;
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Prints one sample result for most of the conversions; date3 shows the trailing-text
     * behavior, giving midnight.
     */
    public static void main(String[] args) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        String str = DateCovertUtil.dateToString(date);
        System.out.println("Date类型转String类型:\n" + str);
        String str2 = DateCovertUtil.dateToStringCustomizing(date, "yyyy-MM-dd");
        System.out.println("\nDate类型转String类型,自定义转换格式:\n" + str2);
        Date date2 = DateCovertUtil.stringToDate("2021-10-11 20:19:37");
        System.out.println("\nString类型转Date类型:\n" + date2);
        Date date3 = DateCovertUtil.stringToDateCustomizing("2021-10-11 20:19:37", "yyyy-MM-dd");
        System.out.println("\nString类型转Date类型,自定义转换格式:\n" + date3);
        Calendar calendar2 = DateCovertUtil.dateToCalendar(date);
        System.out.println("\nDate类型转Calendar类型:\n" + calendar2);
        Date date4 = DateCovertUtil.calendarToDate(calendar);
        System.out.println("\nCalendar类型转Date类型:\n" + date4);
        Map<String, Integer> detail = DateCovertUtil.dateGetDetail(date);
        System.out.println("\nDate类型获取年月日时分秒:\n" + detail);
    }
}
