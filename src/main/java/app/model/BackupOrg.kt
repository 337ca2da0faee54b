package app.model

/**
 * A contact's organisation: the company name and the job title.
 */
data class BackupOrg(
    var company: String,
    var title: String
) {
    val hasData: Boolean
        get() = !isEmpty()

    fun isEmpty() = company.isEmpty() && title.isEmpty()
}
