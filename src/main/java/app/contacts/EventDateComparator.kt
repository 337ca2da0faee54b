package app.contacts

import app.model.CalendarEvent

// Events without a start date are sorted after the others
class EventDateComparator : Comparator<CalendarEvent?> {
    override fun compare(e1: CalendarEvent?, e2: CalendarEvent?): Int {
        if (e1?.dtstart == null && e2?.dtstart == null) {
            return 0
        }
        if (e2?.dtstart == null) {
            return -1
        }
        if (e1?.dtstart == null) {
            return 1
        }
        // Start dates are read with the device-language format that wrote them; one that it cannot
        // parse makes this throw. A null event counts as having no start date.
        val format = AppUtils.createLocaleDateTimeFormat()
        return format.parse(e1!!.dtstart!!).compareTo(format.parse(e2!!.dtstart!!))
    }
}
