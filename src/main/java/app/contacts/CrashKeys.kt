package app.contacts

/**
 * Custom key names for the crash reports.
 */
object CrashKeys {
    /** Set when the package info of an installed app cannot be read. */
    const val packageInfoKey = "PackageInfo"
}
