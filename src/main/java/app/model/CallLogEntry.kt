package app.model

/**
 * One call log row. date is the provider's millisecond text and time the same moment written
 * with AppUtils.fullDateTimeFormat.
 */
data class CallLogEntry(
    var cid: String? = "",
    var date: String? = "",
    var time: String? = "",
    var duration: String? = "",
    var number: String? = "",
    var type: String? = "",
    var name: String? = ""
)
