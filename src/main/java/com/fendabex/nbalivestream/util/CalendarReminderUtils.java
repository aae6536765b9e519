package com.fendabex.nbalivestream.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.fendabex.nbalivestream.R;

import java.util.TimeZone;

/**
 * Game reminders in the device calendar (CalendarContract): an event with an alert. The events go
 * to the first calendar that takes events, or, with none, to a local calendar made for them.
 * Needs the READ_CALENDAR and WRITE_CALENDAR permissions.
 */
public class CalendarReminderUtils {

    private static final String ACCOUNT_NAME = "nbalivestream";
    /**
     * The event lasts as long as a game, about three hours.
     */
    private static final long GAME_LENGTH_MILLIS = 3 * 60 * 60 * 1000L;

    /**
     * Adds the event from startMillis with an alert previousDate days before its start (0: at the
     * start).
     */
    public static void addCalendarEvent(Context context, String title, String description, long startMillis, int previousDate) {
        ContentResolver resolver = context.getContentResolver();
        long calendarId = getCalendarId(context);
        if (calendarId < 0) {
            return;
        }

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, startMillis);
        event.put(CalendarContract.Events.DTEND, startMillis + GAME_LENGTH_MILLIS);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            return;
        }

        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        reminder.put(CalendarContract.Reminders.MINUTES, previousDate * 24 * 60);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    /**
     * Deletes the events called title that start at startMillis (their alerts go with them).
     */
    public static void deleteCalendarEvent(Context context, String title, long startMillis) {
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ?",
                new String[]{title, String.valueOf(startMillis)});
    }

    /**
     * The id of the first calendar that takes events, or of a new local calendar; -1 if none
     * could be made.
     */
    private static long getCalendarId(Context context) {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }

        String name = context.getString(R.string.app_name);
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, name);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        calendar.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        // A local account's calendar can only be made as its sync adapter.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri calendarUri = context.getContentResolver().insert(uri, calendar);
        return calendarUri == null ? -1 : ContentUris.parseId(calendarUri);
    }
}
