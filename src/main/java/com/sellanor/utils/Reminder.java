package com.sellanor.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Adds reminders to the device calendar.
 */
public class Reminder {
    /**
     * Indexed by the repeat spinner's position: Never, Daily, Weekly, Monthly, Yearly.
     */
    private static final String[] REPEAT_RULES = {null, "FREQ=DAILY", "FREQ=WEEKLY", "FREQ=MONTHLY", "FREQ=YEARLY"};
    private Context context;

    public Reminder(Context context) {
        this.context = context;
    }

    /**
     * Inserts the event on calendar 1 and, when hasAlarm is 1, an alert reminderMinutes before it.
     * Only writes: the app holds WRITE_CALENDAR, not READ_CALENDAR.
     */
    public void newCalenderEntry(String title, String description, String location, long start, long end,
                                 int allDay, int hasAlarm, int reminderMinutes, int repeatPosition) {
        ContentResolver resolver = context.getContentResolver();
        long calendarId = 1;

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.EVENT_LOCATION, location);
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.ALL_DAY, allDay);
        event.put(CalendarContract.Events.HAS_ALARM, hasAlarm);
        String rule = REPEAT_RULES[repeatPosition];
        // The calendar provider wants a DURATION instead of DTEND on a repeating event.
        if (rule == null) {
            event.put(CalendarContract.Events.DTEND, end);
        } else {
            event.put(CalendarContract.Events.RRULE, rule);
            event.put(CalendarContract.Events.DURATION, "P" + (end - start) / 1000 + "S");
        }
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);

        if (hasAlarm == 1) {
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
            reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        }
    }
}
