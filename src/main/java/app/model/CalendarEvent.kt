package app.model

/**
 * One row of the events table. dtstart and dtend hold the dates formatted with
 * AppUtils.createLocaleDateTimeFormat, the other fields the provider's text values.
 */
data class CalendarEvent(
    var id: String? = "",
    var calendarId: String? = "",
    var title: String? = "",
    var description: String? = "",
    var dtstart: String? = "",
    var dtend: String? = "",
    var eventLocation: String? = "",
    var eventTimezone: String? = "",
    var duration: String? = "",
    var deleted: String? = "",
    var exdate: String? = "",
    var exrule: String? = "",
    var rdate: String? = "",
    var rrule: String? = "",
    var selfAttendeeStatus: String? = "",
    var organizer: String? = "",
    var hasAttendeeData: String? = "",
    var accessLevel: String? = "",
    var allDay: String? = "",
    var eventStatus: String? = "",
    var availability: String? = "",
    var hasAlarm: String? = ""
)
