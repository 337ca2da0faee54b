package meta

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import org.json.JSONObject
import utils.BuildUtils

/**
 * meta.sai_v1.json of an .apks file: package, label, version and export time of the app, read from
 * the installed package; more values can be put in.
 */
class SaiV1Meta private constructor(private val json: JSONObject) {
    val packageName: String
        get() = json.optString(KEY_PACKAGE)

    val label: String
        get() = json.optString(KEY_LABEL)

    val versionName: String?
        get() = if (json.has(KEY_VERSION_NAME)) json.optString(KEY_VERSION_NAME) else null

    val versionCode: Long
        get() = json.optLong(KEY_VERSION_CODE)

    val timestamp: Long
        get() = json.optLong(KEY_TIMESTAMP)

    fun put(key: String, value: Any?): SaiV1Meta {
        json.put(key, value)
        return this
    }

    fun toJsonBytes(): ByteArray = json.toString().toByteArray(Charsets.UTF_8)

    companion object {
        internal const val KEY_PACKAGE = "package"
        internal const val KEY_LABEL = "label"
        internal const val KEY_VERSION_NAME = "version_name"
        internal const val KEY_VERSION_CODE = "version_code"
        internal const val KEY_TIMESTAMP = "export_timestamp"

        /**
         * The label and version come from the installed package; without one only the package
         * name and time are written.
         */
        fun create(context: Context, packageName: String?, timestamp: Long): SaiV1Meta {
            val json = JSONObject()
            json.put(KEY_PACKAGE, packageName)
            json.put(KEY_TIMESTAMP, timestamp)
            if (packageName != null) {
                try {
                    val packageManager = context.packageManager
                    val packageInfo = packageManager.getPackageInfo(packageName, 0)
                    json.put(KEY_LABEL, packageInfo.applicationInfo?.loadLabel(packageManager)?.toString())
                    json.put(KEY_VERSION_NAME, packageInfo.versionName)
                    json.put(
                        KEY_VERSION_CODE,
                        if (BuildUtils.isSdkAtLeast(Build.VERSION_CODES.P)) packageInfo.longVersionCode
                        else @Suppress("DEPRECATION") packageInfo.versionCode.toLong()
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    // Not installed: the package name and time are all there is.
                }
            }
            return SaiV1Meta(json)
        }

        fun parse(json: String): SaiV1Meta = SaiV1Meta(JSONObject(json))
    }
}
