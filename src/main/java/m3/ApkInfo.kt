package m3

import android.content.Context
import android.os.Build
import appinfo.AppDetails
import utils.BuildUtils

/**
 * Reads the package, label, version and icon from the APK file at path. Null when the file is not
 * an APK the package manager can read.
 */
fun readApkInfo(context: Context, path: String): AppDetails? {
    val packageManager = context.packageManager
    val packageInfo = packageManager.getPackageArchiveInfo(path, 0) ?: return null
    val appInfo = packageInfo.applicationInfo
    // The label and icon are loaded from the archive itself, so its paths must point at it.
    appInfo?.sourceDir = path
    appInfo?.publicSourceDir = path
    val versionCode = if (BuildUtils.isSdkAtLeast(Build.VERSION_CODES.P)) {
        packageInfo.longVersionCode
    } else {
        @Suppress("DEPRECATION")
        packageInfo.versionCode.toLong()
    }
    return AppDetails(
        packageInfo.packageName,
        appInfo?.loadLabel(packageManager)?.toString(),
        packageInfo.versionName,
        versionCode,
        appInfo?.loadIcon(packageManager)
    )
}
