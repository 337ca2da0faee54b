package app.contacts

import app.model.CalendarEvent

// Events without a start date are sorted after the others
class EventDateComparator : Comparator<CalendarEvent?> {
    override fun compare(e1: CalendarEvent?, e2: CalendarEvent?): Int {
        if (e1?.startDate == null && e2?.startDate == null) {
            return 0
        }
        if (e2?.startDate == null) {
            return -1
        }
        if (e1?.startDate == null) {
            return 1
        }
        // A start date that fullDateTimeFormat cannot parse makes this throw. A null event counts
        // as having no start date.
        return App.fullDateTimeFormat.parse(e1!!.startDate!!).compareTo(App.fullDateTimeFormat.parse(e2!!.startDate!!))
    }
}
