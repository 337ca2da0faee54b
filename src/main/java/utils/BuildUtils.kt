package utils

import android.content.Context
import android.os.Build
import java.io.File
import java.io.IOException

object BuildUtils {
    fun isSdkAtLeast(sdk: Int): Boolean = Build.VERSION.SDK_INT >= sdk

    /**
     * Creates a new empty file with a unique name in the cache subfolder dirName. Returns null when
     * the folder or the file cannot be created.
     */
    fun createCacheFile(context: Context, dirName: String, extension: String): File? {
        val dir = File(context.cacheDir, dirName)
        if (!dir.exists() && !dir.mkdirs()) {
            return null
        }
        return try {
            File.createTempFile(System.currentTimeMillis().toString(), ".$extension", dir)
        } catch (e: IOException) {
            null
        }
    }
}
