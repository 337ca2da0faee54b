/*
 * Scans one folder for backup archives and publishes the result as AppListState LiveData.
 * loadArchiveList sets Loading, and collectBackups passes each direct child to processFile, which
 * turns an .apk into an AppItem through PackageManager archive parsing. For an .apks zip,
 * processFile builds the item from its meta.sai_v1.json or meta.sai_v2.json entry and caches its
 * icon.png. A failure in one file is logged and that file is skipped; the state ends as Loaded
 * with the list, or LoadError if the scan itself throws.
 */
package ui.applications

import android.app.Application
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.backup.util.DocumentFileHelper
import app.contacts.AppUtils
import app.contacts.FlowProvider
import app.contacts.LogHelper
import app.storage.BaseViewModel
import utils.BuildUtils
import utils.FileUtils
import app.model.AppItem
import meta.SaiV1Meta
import meta.SaiV2Meta
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.DecimalFormat
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlin.math.log10
import kotlin.math.pow

/**
 * dispatchers.trailingFlow is the context the loading coroutine is launched on.
 */
class ArchivedViewModel(
    private val dispatchers: FlowProvider,
    application: Application
) : BaseViewModel(application) {

    private val tag = "ArchivedViewModel"
    /**
     * Starts at Idle and is written only by loadArchiveList.
     */
    private val state = MutableLiveData<AppListState>(AppListState.Idle)

    /**
     * Copies the stream into a new cache .png and returns null only when the cache file cannot be
     * created. Given a ZipInputStream, it copies only the current entry's bytes.
     */
    private fun saveIcon(input: InputStream): File? {
        val file =
            BuildUtils.createCacheFile(getApplication(), "ApksBackupStorage.Icons", "png") ?: return null

        try {
            FileUtils.copy(input, FileOutputStream(file))
        } catch (e: Exception) {
            // The file is returned even if copying failed
        }
        return file
    }

    /**
     * Callers pass sizes already divided by 1024, which is why the unit list starts at KB.
     * Example: 2048 gives digitGroups 1, and 2048/1024 = 2, so the result is "2 MB". 500 gives
     * "500 KB", and zero or negative gives "0 B".
     */
    private fun formatByteSize(size: Long): String {
        if (size <= 0) return "0 B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        val d = size.toDouble()
        val digitGroups = (log10(d) / log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(d / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
    }

    /**
     * Only direct children are examined, with no recursion. A missing or empty folder yields an
     * empty list.
     */
    private fun collectBackups(path: String): ArrayList<AppItem> {

        val list = arrayListOf<AppItem>()

        val folder = File(path)

        if (folder.exists()) {

            val dirList = folder.listFiles()

            if (!dirList.isNullOrEmpty()) {
                for (dir in dirList) {
                    // processFile returns its exception instead of throwing, so one bad file does
                    // not stop the loop.
                    val error = processFile(dir, list)
                    error?.let { LogHelper.logException(tag, it) }
                }
            }
        }
        return list

    }

    /**
     * Adds at most one item per file and ignores files whose extension is neither apk nor apks,
     * compared case-insensitively. Any exception is returned to the caller, not thrown.
     */
    private fun processFile(dir: File, list: ArrayList<AppItem>): Exception? {

        try {

            if (dir.exists() && dir.isFile && dir.extension.equals("apk", true)) {
                // An archive the PackageManager cannot parse returns null and is skipped with
                // nothing logged.
                val packageInfo =
                    getApplication<Application>().packageManager.getPackageArchiveInfo(dir.absolutePath, 0) ?: return null
                val appInfo = packageInfo.applicationInfo
                list.add(
                    AppItem().apply {
                        split = false
                        applicationInfo = appInfo
                        name = appInfo.loadLabel(getApplication<Application>().packageManager).toString()
                        path = dir.absolutePath
                        // Size is stored in whole KB by integer division, so 1,500,000 bytes
                        // becomes 1464.
                        val fileSize = dir.length() / 1024
                        size = fileSize
                        sizeText = formatByteSize(fileSize)
                        val lastModified = dir.lastModified()
                        val d = Date(lastModified)
                        date = AppUtils.dayMonthShortYearFormat.format(d)
                        timestamp = lastModified
                        packageName = appInfo.packageName
                        // An icon resource id of 0 means the manifest has no icon, so no URI is
                        // built.
                        icon =
                            if (appInfo.icon != 0) Uri.parse("android.resource://" + appInfo.packageName + "/" + appInfo.icon) else null
                        // When the package is installed, version fields come from the installed
                        // package. Otherwise they come from the archive. On P and newer,
                        // longVersionCode is used.
                        try {
                            val pakInfo = getApplication<Application>().packageManager.getPackageInfo(appInfo.packageName, 0)
                            versionName = pakInfo.versionName
                            versionCode = if (BuildUtils.isSdkAtLeast(Build.VERSION_CODES.P)) pakInfo.longVersionCode else pakInfo.versionCode.toLong()
                            installed = true
                        } catch (e: PackageManager.NameNotFoundException) {
                            installed = false
                            versionName = packageInfo.versionName
                            versionCode = if (BuildUtils.isSdkAtLeast(Build.VERSION_CODES.P)) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
                        }
                    }

                )

                return null

            } else if (dir.exists() && dir.isFile && dir.extension.equals("apks", true)) {

                val application = getApplication<Application>()
                // The .apks file is opened through a DocumentFile content URI. If none is found,
                // the file is skipped.
                val docFile = DocumentFileHelper.findDocumentFile(application, dir.absolutePath)

                docFile ?: return null

                var item: AppItem? = null
                val uri = docFile.uri
                var cachedIconFile: File? = null

                val zip = ZipInputStream(application.contentResolver.openInputStream(uri))
                try {

                    var entry: ZipEntry?

                    while (zip.nextEntry.also { entry = it } != null) {

                        when {
                            entry!!.name == "meta.sai_v1.json" -> {
                                if (item != null) continue
                                val entryData = FileUtils.readString(zip)

                                val json = SaiV1Meta.parse(entryData)
                                item = AppItem()
                                item.split = true
                                item.uri = uri
                                item.packageName = json.packageName
                                item.name = json.label
                                item.versionName = json.versionName
                                item.versionCode = json.versionCode
                                item.path = dir.absolutePath

                                val fileSize = dir.length() / 1024
                                item.size = fileSize
                                item.sizeText = formatByteSize(fileSize)
                                // Date and timestamp come from the meta JSON here, not from the
                                // file's modification time as in the apk branch.
                                val lastModified = json.timestamp
                                val d = Date(lastModified)
                                item.date = AppUtils.dayMonthShortYearFormat.format(d)
                                item.timestamp = lastModified

                                try {
                                    // The returned info is not used. Only whether the lookup
                                    // throws decides installed.
                                    application.packageManager.getPackageInfo(json.packageName, 0)
                                    item.installed = true
                                } catch (e: PackageManager.NameNotFoundException) {
                                    item.installed = false
                                }

                            }
                            entry!!.name == "meta.sai_v2.json" -> {

                                val entryData = FileUtils.readString(zip)
                                val json = SaiV2Meta.parse(entryData)
                                item = AppItem()
                                item.split = true
                                item.uri = uri
                                item.packageName = json.packageName
                                item.name = json.label
                                item.versionName = json.versionName
                                item.versionCode = json.versionCode
                                item.path = dir.absolutePath
                                val fileSize = dir.length() / 1024
                                item.size = fileSize
                                item.sizeText = formatByteSize(fileSize)
                                val lastModified = json.timestamp
                                val d = Date(lastModified)
                                item.date = AppUtils.dayMonthShortYearFormat.format(d)
                                item.timestamp = lastModified

                                try {
                                    application.packageManager.getPackageInfo(json.packageName, 0)
                                    item.installed = true
                                } catch (e: PackageManager.NameNotFoundException) {
                                    item.installed = false
                                }
                            }
                            entry!!.name == "icon.png" -> {
                                cachedIconFile = saveIcon(zip)
                            }
                            else -> {
                                //Do Nothing
                            }
                        }

                        // Scanning stops as soon as both the metadata and the icon are found, so
                        // the remaining entries are never read.
                        if (item != null && cachedIconFile != null) {
                            break
                        }
                    }
                } finally {
                    // The zip is closed even when reading or parsing an entry throws.
                    zip.close()
                }

                // An archive with no meta entry adds nothing, even if it had an icon. The cached
                // icon is exposed through its DocumentFile URI, which may be null.
                item?.let {

                    if (cachedIconFile != null) {
                        val iconDocumentFile = DocumentFileHelper.findDocumentFile(application, cachedIconFile.absolutePath)
                        item?.icon = iconDocumentFile?.uri
                    } else {
                        item?.icon = null
                    }
                    list.add(it)
                }
            }

            return null

        } catch (e: Exception) {
            return e
        }
    }

    /**
     * Returns the launched Job. Loading is published before the folder is read.
     */
    fun loadArchiveList(appPath: String, selectable: Boolean) = viewModelScope.launch(dispatchers.trailingFlow) {

        state.value = AppListState.Loading

        val result = runCatching {
            collectBackups(appPath)
        }

        // On failure LoadError is published in place of a list.
        result.exceptionOrNull()?.run {
            LogHelper.logThrowable(tag, this)
            state.value = AppListState.LoadError
            return@launch

        }

        // The selectable flag is passed through unchanged inside the Loaded state.
        state.value = AppListState.Loaded(result.getOrThrow(), selectable)
    }

    /**
     * Exposes the state only as read-only LiveData.
     */
    fun getState(): LiveData<AppListState> = state
}
