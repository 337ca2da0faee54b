/*
 * Holds the v2 metadata of an app archive as plain immutable fields and turns it into and out of
 * JSON bytes. serialize writes meta_version 2 next to the same five keys SaiV1Meta uses. parse
 * reads those keys back and ignores meta_version, so both formats share one key set.
 */
package meta

import appinfo.AppDetails
import org.json.JSONObject

/**
 * meta.sai_v2.json of an .apks file: package, label, version and export time, taken from the base
 * APK's details.
 */
class SaiV2Meta(
    val packageName: String,
    val label: String,
    val versionName: String?,
    val versionCode: Long,
    val timestamp: Long
) {
    fun serialize(): ByteArray {
        val json = JSONObject()
        json.put(KEY_META_VERSION, META_VERSION)
        json.put(SaiV1Meta.KEY_PACKAGE, packageName)
        json.put(SaiV1Meta.KEY_LABEL, label)
        // JSONObject.put with a null value removes the key instead of storing null, so parse reads
        // an absent version_name back as null.
        json.put(SaiV1Meta.KEY_VERSION_NAME, versionName)
        json.put(SaiV1Meta.KEY_VERSION_CODE, versionCode)
        json.put(SaiV1Meta.KEY_TIMESTAMP, timestamp)
        return json.toString().toByteArray(Charsets.UTF_8)
    }

    companion object {
        private const val KEY_META_VERSION = "meta_version"
        private const val META_VERSION = 2

        /**
         * Details that could not be read leave the package and label empty.
         */
        fun from(details: AppDetails?, timestamp: Long) = SaiV2Meta(
            details?.packageName ?: "",
            details?.label ?: "",
            details?.versionName,
            details?.versionCode ?: 0,
            timestamp
        )

        fun parse(json: String): SaiV2Meta {
            val obj = JSONObject(json)
            // optString and optLong give an empty string and 0 for missing keys, so sparse
            // metadata still parses.
            return SaiV2Meta(
                obj.optString(SaiV1Meta.KEY_PACKAGE),
                obj.optString(SaiV1Meta.KEY_LABEL),
                if (obj.has(SaiV1Meta.KEY_VERSION_NAME)) obj.optString(SaiV1Meta.KEY_VERSION_NAME) else null,
                obj.optLong(SaiV1Meta.KEY_VERSION_CODE),
                obj.optLong(SaiV1Meta.KEY_TIMESTAMP)
            )
        }
    }
}
