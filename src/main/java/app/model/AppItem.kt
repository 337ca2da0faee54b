package app.model

import android.content.pm.ApplicationInfo
import android.net.Uri

/**
 * An installed app or a saved APK / split-APK bundle. size is in KB, timestamp the file's last
 * modification and date the same moment as display text; installed is null until checked.
 */
data class AppItem(
    var name: String = "",
    var packageName: String = "",
    var versionName: String? = "",
    var versionCode: Long = 0,
    var icon: Uri? = null,
    var path: String = "",
    var uri: Uri? = null,
    var size: Long = 0,
    var sizeText: String = "",
    var date: String = "",
    var timestamp: Long = 0,
    var split: Boolean = false,
    var installed: Boolean? = null,
    var enabled: Boolean = false
) {
    lateinit var applicationInfo: ApplicationInfo
}
