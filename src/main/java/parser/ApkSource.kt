package parser

import android.content.Context

/**
 * Where an APK set is read from: an APK of the set (an installed app's base APK) or the folder
 * holding the set. A missing path is kept as empty, which resolves to no APKs.
 */
class ApkSource(val context: Context, sourcePath: String?) {
    val path: String = sourcePath ?: ""
}
