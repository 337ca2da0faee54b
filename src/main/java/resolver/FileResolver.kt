package resolver

import android.content.Context
import parser.ApkSource
import java.io.File

/**
 * Finds the APK files of a source's set. An installed app's folder holds its base.apk and its
 * split_*.apk files, so for an APK file the set is every .apk file beside it; for a folder, the
 * .apk files in it.
 */
class FileResolver(val context: Context) {
    fun resolve(source: ApkSource): List<File> {
        if (source.path.isEmpty()) return emptyList()
        val file = File(source.path)
        val folder = (if (file.isDirectory) file else file.parentFile) ?: return emptyList()
        return folder.listFiles { f -> f.isFile && f.extension.equals("apk", true) }
            ?.sortedBy { it.name }
            ?: emptyList()
    }
}
