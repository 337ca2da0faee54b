// Host stand-in for Android's calendar provider (authority com.android.calendar): its calendars and
// events tables, with the columns the app reads and writes, kept in TableProvider's SQLite database.
package hostproviders

import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events

class CalendarProvider : TableProvider(mapOf(
    "calendars" to listOf(Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE, Calendars.NAME,
        Calendars.CALENDAR_DISPLAY_NAME, Calendars.OWNER_ACCOUNT, Calendars.CALENDAR_COLOR,
        Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CALENDAR_TIME_ZONE, Calendars.SYNC_EVENTS).joinToString(),
    "events" to listOf(Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION, Events.DTSTART, Events.DTEND,
        Events.EVENT_LOCATION, Events.EVENT_TIMEZONE, Events.DURATION, Events.DELETED, Events.EXDATE,
        Events.EXRULE, Events.RDATE, Events.RRULE, Events.SELF_ATTENDEE_STATUS, Events.ORGANIZER,
        Events.HAS_ATTENDEE_DATA, Events.ACCESS_LEVEL, Events.ALL_DAY, Events.STATUS, Events.AVAILABILITY,
        Events.HAS_ALARM).joinToString(),
))
