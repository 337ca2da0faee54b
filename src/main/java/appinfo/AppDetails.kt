package appinfo

import android.graphics.drawable.Drawable

/**
 * What an APK file tells about its app: package, label, version and icon.
 */
class AppDetails(
    val packageName: String?,
    val label: String?,
    val versionName: String?,
    val versionCode: Long,
    val icon: Drawable?
)
