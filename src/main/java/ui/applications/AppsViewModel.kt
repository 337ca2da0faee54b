/*
 * Lists installed apps and copies their APK files to a destination folder, reporting every stage
 * through one LiveData of AppListState. loadAppList fills the shared appsList from PackageManager
 * and marks each AppItem with its size, dates and whether it has split APKs. loadAppFiles then
 * divides the chosen items by that split flag. Single APKs go through copyApkFiles as a byte copy
 * to a plain file or a SAF stream, and split apps go through saveBundleApps and ApkExporter. The
 * two results are merged into one final state, and copy failures attach storage details as
 * Crashlytics keys before logging.
 */
package ui.applications

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.system.ErrnoException
import android.system.OsConstants
import androidx.core.net.toUri
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.gartetix.MyApplication
import com.android.cts.allbackup.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import app.storage.BaseViewModel
import utils.BuildUtils
import app.model.AppItem
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import m3.readApkInfo
import app.backup.util.isAndroidROrAbove
import app.backup.util.DocumentFileHelper
import app.backup.util.hasSafPermission
import app.backup.util.isSafRequired
import app.backup.util.beforeFirstSlash
import app.backup.util.sanitizeFileName
import app.contacts.ApkExporter
import app.contacts.AppPreferences
import app.contacts.AppUtils
import app.contacts.CrashKeys
import app.contacts.FlowProvider
import app.contacts.LogHelper
import app.contacts.PermissionChecker
import app.contacts.SortComparators
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.DecimalFormat
import java.util.Date
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow

class AppsViewModel(
    private val dispatchers: FlowProvider,
    application: Application,
) : BaseViewModel(application) {

    private val tag = "AppsViewModel"
    /**
     * Starts as Idle; loading and copying post their progress and outcome here with postValue, so
     * any thread may write it.
     */
    private val resultState = MutableLiveData<AppListState>(AppListState.Idle)
    /**
     * The same ArrayList instance is cleared and refilled in place by getInstalledApps, so its
     * value must never be null; observers learn of changes through resultState rather than through
     * this LiveData.
     */
    private var appsList = MutableLiveData<ArrayList<AppItem>>(arrayListOf())
    /**
     * These three Koin lookups are lazy, so each dependency is resolved only when a load or copy
     * first needs it.
     */
    private val crashlytics by lazy { getKoin().get<FirebaseCrashlytics>() }
    private val apkExporter by lazy { getKoin().get<ApkExporter>() }
    private val settingsRepo by lazy { getKoin().get<AppPreferences>() }
    /**
     * Only logs the message of an uncaught coroutine failure; a failure whose message is null
     * leaves no log.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, e ->
        e.message?.let { LogHelper.logError("AppListFrag", it) }
    }

    val resultStateLiveData: LiveData<AppListState>
        get() = resultState
    val appData: MutableLiveData<ArrayList<AppItem>>
        get() = appsList

    // ---- App type loading ----

    private fun getSystemApps(): ArrayList<ApplicationInfo> {
        // Keeps only launchable packages that have either the system bit or the updated-system bit
        // set; the bitwise and is nonzero when at least one of the two flags is present.
        val packageManager = getApplication<MyApplication>().packageManager
        val sysInstalledApps = ArrayList<ApplicationInfo>()
        packageManager?.getInstalledApplications(PackageManager.GET_META_DATA)
            ?.forEach { info ->
                if (packageManager.getLaunchIntentForPackage(info.packageName) != null
                    && (info.flags and (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP or ApplicationInfo.FLAG_SYSTEM)) > 0
                )
                    sysInstalledApps.add(info)
            }

        return sysInstalledApps
    }

    private fun getUserApps(): ArrayList<ApplicationInfo> {
        // The complement of getSystemApps: a launchable package is kept only when neither system
        // flag is set, so an updated system app is never counted as a user app.
        val packageManager = getApplication<MyApplication>().packageManager
        val userInstalledApps = ArrayList<ApplicationInfo>()
        packageManager?.getInstalledApplications(PackageManager.GET_META_DATA)
            ?.forEach { info ->
                if (packageManager.getLaunchIntentForPackage(info.packageName) != null
                    && (info.flags and (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
                        or ApplicationInfo.FLAG_SYSTEM)) <= 0
                )
                    userInstalledApps.add(info)
            }

        return userInstalledApps
    }

    private fun getLauncherApps(): ArrayList<ApplicationInfo> {
        val launcherApps = ArrayList<ApplicationInfo>()

        // Every package with a launcher intent is kept, whether or not it is a system app, so this
        // list is the union of the user and system lists.
        val packageManager = getApplication<MyApplication>().packageManager
        packageManager?.getInstalledApplications(PackageManager.GET_META_DATA)
            ?.forEach { info ->
                if (packageManager.getLaunchIntentForPackage(info.packageName) != null)
                    launcherApps.add(info)
            }

        return launcherApps
    }

    // ---- File copying ----

    private fun copyApkFiles(
        appPath: String,
        appInfoList: List<AppItem>
    ): AppListState? {
        // May be replaced by the fallback folder below; the replaced value is what the Copied
        // result reports back as the place the files went.
        var folderPath = appPath

        // For a destination outside internal storage, the copy is refused up front when no SD card
        // base path can be resolved, before any file is touched.
        if (!DocumentFileHelper.isInternalPath(getApplication(), appPath)) {
            val sdCardRootDir =
                DocumentFileHelper.getSdCardBasePath(getApplication<MyApplication>())
            if (sdCardRootDir.isNullOrEmpty()) {
                return AppListState.StorageUnavailable
            }
        }

        // An empty list returns null rather than Copied(0, ...); loadAppFiles reads null as there
        // being nothing of this kind to copy.
        if (appInfoList.isEmpty()) return null

        // Counts only the files written without an exception; a FileNotFoundException skips an
        // item without counting it, which later turns Done into PartialCopy.
        var number = 0
        for (index in appInfoList.indices) {
            val path = appInfoList[index].applicationInfo.publicSourceDir
            val fileDocs = File(path)
            var destinationFolder = File(folderPath)
            var fileName: File? = null
            try {
                // If the destination is a plain file rather than a directory, mkdirs fails and the
                // same fallback as for a missing folder is used.
                if (destinationFolder.exists()) {
                    if (destinationFolder.isDirectory) {
                        //file exists
                    } else {
                        // When the folder cannot be created, the saved preference is rewritten to
                        // a fixed folder under the external storage root, so later runs also use
                        // that folder.
                        if (!destinationFolder.mkdirs()) {
                            val baseFolder =
                                android.os.Environment.getExternalStorageDirectory().path
                            val appPreferences =
                                PreferenceManager.getDefaultSharedPreferences(
                                    getApplication<MyApplication>()
                                )
                            val editor = appPreferences?.edit()
                            editor?.putString(
                                getApplication<MyApplication>().getString(R.string.app_key),
                                "$baseFolder/AllBackup/Applications"
                            )
                            editor?.commit()
                            destinationFolder = File(
                                "${android.os.Environment.getExternalStorageDirectory().path}/" +
                                        "AllBackup/Applications"
                            )
                            folderPath = destinationFolder.absolutePath
                        }
                    }
                } else {
                    // Same fallback as above, for a destination that does not exist yet.
                    if (!destinationFolder.mkdirs()) {
                        val baseFolder =
                            android.os.Environment.getExternalStorageDirectory().path
                        val appPreferences =
                            PreferenceManager.getDefaultSharedPreferences(
                                getApplication<MyApplication>()
                            )
                        val editor = appPreferences?.edit()
                        editor?.putString(
                            getApplication<MyApplication>().getString(R.string.app_key),
                            "$baseFolder/AllBackup/Applications"
                        )
                        editor?.commit()
                        destinationFolder = File(
                            "${android.os.Environment.getExternalStorageDirectory().path}/" +
                                    "AllBackup/Applications"
                        )
                        folderPath = destinationFolder.absolutePath
                    }
                }

                // The output name is the app label plus the version, sanitized. For example, a
                // label of "Notes" and version "2.1" give "Notes_v2.1" passed through
                // sanitizeFileName, then ".apk".
                fileName =
                    File(
                        destinationFolder,
                        "${
                            (appInfoList[index].name + "_v" + appInfoList[index].versionName)
                                .sanitizeFileName()
                        }.apk"
                    )
                val destPath = fileName.absolutePath

                // Both streams are closed by use blocks, and that includes the early
                // DestinationMissing return from inside this lambda.
                FileInputStream(fileDocs).use { fIn ->
                    val fOut: OutputStream? =
                        if (!getApplication<MyApplication>().isSafRequired(destPath)) {
                            FileOutputStream(fileName)
                        } else {
                            // On paths that need the Storage Access Framework, the file is created
                            // through the document found for the prefix that beforeFirstSlash
                            // returns. Only the last path segment is passed to createFile as the
                            // display name, with an empty MIME type.
                            val rootPath = destPath.beforeFirstSlash()
                            var targetDirFile: DocumentFile? = null
                            val docFile = DocumentFileHelper.findDocumentFile(getApplication(), rootPath)
                            if (docFile != null) {
                                targetDirFile =
                                    docFile.createFile(
                                        "",
                                        destPath.substring(destPath.lastIndexOf('/') + 1)
                                    )
                            }
                            // Fall back to resolving the full path when the file could not be created in its folder
                            if (targetDirFile == null) {
                                targetDirFile =
                                    DocumentFileHelper.findDocumentFile(getApplication(), destPath)
                            }
                            if (targetDirFile == null) {
                                // Returning here ends the whole copy, not just this item. The
                                // caller has no case for DestinationMissing, so it ends up as
                                // Failed.
                                return AppListState.DestinationMissing
                            }
                            getApplication<MyApplication>().contentResolver.openOutputStream(
                                targetDirFile.uri
                            )
                        }

                    fOut.use {
                        // Copies 1 KB at a time until read returns -1 at the end of the stream.
                        val buf = ByteArray(1024)
                        var len = fIn.read(buf)
                        while (len > 0) {
                            fOut?.write(buf, 0, len)
                            len = fIn.read(buf)
                        }
                    }
                }
                number += 1
            } catch (e: FileNotFoundException) {
                reportCopyError(
                    path, appPath, destinationFolder, appInfoList[index].name,
                    appInfoList[index].versionName, fileName, e
                )
            } catch (error: Exception) {
                try {
                    // A full disk shows up as an ErrnoException cause with ENOSPC. It returns
                    // NoSpace at once, so no later items are attempted.
                    if (error.cause is ErrnoException &&
                        (error.cause as ErrnoException).errno == OsConstants.ENOSPC
                    ) return AppListState.NoSpace

                    reportCopyError(
                        path, appPath, destinationFolder, appInfoList[index].name,
                        appInfoList[index].versionName, fileName, error
                    )
                } catch (e: Exception) {
                    // Reached if the ENOSPC check or the first report itself throws; the new
                    // exception is reported in place of the original.
                    reportCopyError(
                        path, appPath, destinationFolder, appInfoList[index].name,
                        appInfoList[index].versionName, fileName, e
                    )
                }
                // Any error other than FileNotFoundException stops the loop, so the files copied
                // before it are not reflected in the result.
                return AppListState.Failed
            }
        }
        return AppListState.Copied(number, folderPath)
    }

    private fun saveBundleApps(
        appPath: String,
        appInfoList: List<AppItem>
    ): Deferred<AppListState?> {
        // Runs on its own IO scope rather than viewModelScope. A failure inside is delivered
        // through the Deferred, where loadAppFiles catches it when it awaits.
        return CoroutineScope(Dispatchers.IO + exceptionHandler).async {
            var folderPath = appPath
            // Null on empty input, matching copyApkFiles, so the merge in loadAppFiles can tell an
            // absent bundle list from a real result.
            if (appInfoList.isEmpty()) return@async null

            var number = 0
            for (i in appInfoList.indices) {
                val appName = appInfoList[i].name
                val appVersion = appInfoList[i].versionName
                val apkPath = appInfoList[i].path
                // Lists the split APK files under the app's path. Awaiting immediately makes each
                // step run in order; nothing runs in parallel.
                val parsedList = async { apkExporter.listApkFiles(apkPath) }.await()
                val result = async {
                    val apkFiles = apkExporter.toFileList(parsedList)
                    val bundleName = "${appName}_v$appVersion".sanitizeFileName()
                    // Exports into the given folder only if it already exists as a directory;
                    // otherwise the preference is reset to the fixed external-storage folder and
                    // the export goes there.
                    if (File(folderPath).exists() && File(folderPath).isDirectory) {
                        apkExporter.exportApks(
                            bundleName, folderPath, apkFiles,
                            readApkInfo(getApplication(), apkPath)
                        )
                    } else {
                        val appPreferences =
                            PreferenceManager.getDefaultSharedPreferences(getApplication())
                        val editor = appPreferences?.edit()
                        editor?.putString(
                            getApplication<MyApplication>().getString(R.string.app_key),
                            Environment.getExternalStorageDirectory().path + "/AllBackup/Applications"
                        )
                        editor?.commit()
                        folderPath =
                            Environment.getExternalStorageDirectory().path + "/AllBackup/Applications"
                        apkExporter.exportApks(
                            bundleName, folderPath, apkFiles,
                            readApkInfo(getApplication(), apkPath)
                        )
                    }
                }.await()
                number++
                if (result !is AppListState.Done) return@async result
            }
            AppListState.Copied(number, appPath)
        }
    }

    private fun reportCopyError(
        path: String, appPath: String, destinationFolder: File,
        appName: String, appVersion: String?, fileName: File?, error: Exception
    ) {
        // The keys are set before the exception is logged, so the logged report carries the paths,
        // permission and SD card state in force when the copy failed.
        crashlytics.setCustomKeys {
            fileName?.let {
                key("App file name path", it.absolutePath)
            }
            key("Storage path", appPath)
            key("Has folder", destinationFolder.exists())
            key("Apk base path", path)
            key("App name", appName)
            key("Version of app", appVersion.orEmpty())
            key("Has storage permission", PermissionChecker.hasStoragePermission(getApplication()))
            key(
                "SD Card base path",
                DocumentFileHelper.getSdCardBasePath(getApplication<MyApplication>()).orEmpty()
            )
            key(
                "Is SD Card Storage",
                !DocumentFileHelper.isInternalPath(getApplication(), appPath)
            )
            val noSdCardPath =
                DocumentFileHelper.getSdCardBasePath(getApplication<MyApplication>()).isNullOrEmpty()
            key("SD Card available", !noSdCardPath)
            key(
                "Has SAF",
                getApplication<MyApplication>().hasSafPermission()
            )
            key("SAF path", settingsRepo.baseSdPath)
            key("Language", Locale.getDefault().displayLanguage)
            // isExternalStorageManager exists only from Android R, which is why this key is
            // guarded.
            if (isAndroidROrAbove) {
                key("Access All Files", Environment.isExternalStorageManager())
            }
        }
        LogHelper.logException(tag, error)
    }

    // ---- Result mapping ----

    private fun postResult(
        result: AppListState?,
        appPath: String,
        appInfoList: ArrayList<AppItem>,
    ) {
        // Used when only one of the two copy paths ran, so appInfoList.size equals that path's
        // item count. For example, Copied(count = 4) for 4 items posts Done, while 3 of 4 posts
        // PartialCopy.
        when (result) {
            is AppListState.Copied -> {
                if (result.count == appInfoList.size)
                    resultState.postValue(AppListState.Done(appPath))
                else
                    resultState.postValue(AppListState.PartialCopy)
            }

            is AppListState.NoSpace -> resultState.postValue(AppListState.NoSpace)
            is AppListState.StorageUnavailable -> resultState.postValue(
                AppListState.StorageUnavailable
            )

            // Any other state, including null, DestinationMissing or Failed, falls to the else
            // branch and becomes Failed.
            AppListState.NoPermission -> resultState.postValue(AppListState.NoPermission)
            AppListState.Cancelled -> resultState.postValue(AppListState.Cancelled)
            else -> resultState.postValue(AppListState.Failed)
        }
    }

    // ---- Loading ----

    fun loadAppList(appType: Int): Job {
        // Posts Loading, then either Loaded or LoadError. Catching Throwable means any failure in
        // getInstalledApps becomes LoadError instead of crashing the coroutine.
        return viewModelScope.launch(dispatchers.trailingFlow) {
            resultState.postValue(AppListState.Loading)
            try {
                getInstalledApps(appType)
                resultState.postValue(AppListState.Loaded())
            } catch (e: Throwable) {
                LogHelper.logThrowable(tag, e)
                resultState.postValue(AppListState.LoadError)
            }
        }
    }

    /**
     * appType 0 selects every launchable app, 1 only non-system apps and 2 only system apps; any
     * other value leaves the list empty.
     */
    fun getInstalledApps(appType: Int) {
        val userApps = ArrayList<ApplicationInfo>()
        val packageManager = getApplication<MyApplication>().packageManager
        // Loading and Loaded are posted from one pass on the main thread, so Loading (which
        // empties the list) is not delivered: a reload starts from an empty list here.
        appsList.value!!.clear()

        when (appType) {
            0 -> {
                userApps.addAll(getLauncherApps())
            }

            1 -> {
                userApps.addAll(getUserApps())
            }

            2 -> {
                userApps.addAll(getSystemApps())
            }
        }

        // Each package is built inside its own try block, so one failing package is logged and
        // skipped while the rest still load.
        for (i in userApps.indices) {
            try {
                val info: ApplicationInfo = userApps[i]
                val appItem = AppItem()
                // A zero icon id means the package declares no icon; otherwise the icon is
                // addressed as an android.resource URI made from the package name and the resource
                // id.
                val imagePath: Uri? = if (info.icon != 0)
                    ("android.resource://" + info.packageName + "/" + info.icon).toUri()
                else
                    null
                appItem.icon = imagePath

                val appFile = File(info.sourceDir)
                // Size is kept in whole KB, so a file under 1024 bytes becomes 0 and shows as "0
                // B".
                var appFileSize = appFile.length() / 1024
                appItem.enabled = true
                appItem.applicationInfo = info

                if (packageManager != null) {
                    appItem.name = info.loadLabel(packageManager).toString()
                    try {
                        val pInfo =
                            packageManager.getPackageInfo(info.packageName, 0)
                        appItem.versionName = pInfo.versionName

                        // On Android P and later the full long version code is read; before that
                        // the int versionCode is widened.
                        val versionCode = if (BuildUtils.isSdkAtLeast(Build.VERSION_CODES.P)) {
                            pInfo.longVersionCode
                        } else {
                            pInfo.versionCode.toLong()
                        }

                        appItem.versionCode = versionCode
                    } catch (e: PackageManager.NameNotFoundException) {
                        // If the package vanished between listing and lookup, the item is still
                        // added, with an empty version name and version code 0.
                        appItem.versionName = ""
                        appItem.versionCode = 0
                        crashlytics.setCustomKey(
                            CrashKeys.packageInfoKey,
                            "Device Language: " + Locale.getDefault().displayLanguage
                        )
                        crashlytics.setCustomKey(
                            CrashKeys.packageInfoKey,
                            "App Name: " + appItem.name
                        )
                        LogHelper.logException("AppsViewModel", e)
                    }
                }

                val fileSizeString = if (appFileSize <= 0) "0 B" else {
                    val units = arrayOf("KB", "MB", "GB", "TB")
                    // digitGroups picks the unit by powers of 1024 from the KB value. For example,
                    // 2048 KB gives log ratio 1.1, which truncates to 1, so 2048 / 1024 formats as
                    // "2 MB"; 500 KB gives group 0, shown as "500 KB".
                    val digitGroups =
                        (log10(appFileSize.toDouble()) / log10(1024.0)).toInt()
                    DecimalFormat("#,##0.#").format(
                        appFileSize / 1024.0.pow(
                            digitGroups.toDouble()
                        )
                    ) +
                            " " + units[digitGroups]
                }

                appItem.size = appFileSize
                appItem.sizeText = fileSizeString
                // The APK file's last-modified time serves as both the sort timestamp and the
                // displayed date.
                val lastModified = appFile.lastModified()
                val date = Date(lastModified)
                val appInstallDate = AppUtils.dateTimeAmPmFormat.format(date)

                val splitSourceDirs = info.splitPublicSourceDirs

                // A package with at least one split APK is flagged split, which routes it to the
                // bundle export in loadAppFiles instead of a plain copy.
                appItem.split = (
                    if (splitSourceDirs != null && splitSourceDirs.isNotEmpty())
                        true
                    else false
                )

                appItem.timestamp = lastModified
                appItem.date = appInstallDate
                appItem.packageName = info.packageName
                appItem.path = info.publicSourceDir
                appItem.installed = true

                appsList.value!!.add(appItem)
            } catch (e: Exception) {
                LogHelper.logException(tag, e)
            }
        }

        // Sorting happens once after all items are added, so observers that read the list after
        // Loaded see it in order.
        appsList.value!!.sortWith(SortComparators.byLoadOrder)
    }

    fun loadAppFiles(appPath: String, appInfoList: ArrayList<AppItem>): Job {
        return viewModelScope.launch(dispatchers.trailingFlow) {
            resultState.postValue(AppListState.Copying)
            // Separates plain APKs from split apps; either list may be empty, and the matching
            // step then returns null.
            val list = appInfoList.filter { !it.split }
            val bundleList = appInfoList.filter { it.split }

            // The plain copy finishes before the bundle export starts, so the two never write to
            // the destination at the same time.
            val result: AppListState? = async {
                copyApkFiles(appPath, list)
            }.await()
            var bundleResult: AppListState? = null
            try {
                bundleResult = saveBundleApps(appPath, bundleList).await()
            } catch (e: RuntimeException) {
                bundleResult = AppListState.Cancelled
            } catch (e: Exception) {
                LogHelper.logException(tag, e)
            }

            val r = result
            val b = bundleResult
            when {
                // When both paths ran, Done requires both to be Copied with counts summing to the
                // full list. For example, 3 plain plus 2 bundles for 5 items posts Done, while 3
                // plus 1 posts PartialCopy. Otherwise the first matching error wins, in order:
                // NoSpace, StorageUnavailable, NoPermission, then Cancelled.
                r != null && b != null -> {
                    if (r is AppListState.Copied && b is AppListState.Copied)
                        if (r.count + b.count == appInfoList.size)
                            resultState.postValue(AppListState.Done(appPath))
                        else
                            resultState.postValue(AppListState.PartialCopy)
                    else if (r is AppListState.NoSpace || b is AppListState.NoSpace)
                        resultState.postValue(AppListState.NoSpace)
                    else if (r is AppListState.StorageUnavailable || b is AppListState.StorageUnavailable)
                        resultState.postValue(AppListState.StorageUnavailable)
                    else if (r is AppListState.NoPermission || b is AppListState.NoPermission)
                        resultState.postValue(AppListState.NoPermission)
                    else if (b is AppListState.Cancelled)
                        resultState.postValue(AppListState.Cancelled)
                    else
                        resultState.postValue(AppListState.Failed)
                }

                r != null && b == null -> {
                    postResult(r, appPath, appInfoList)
                }

                b != null && r == null -> {
                    postResult(b, appPath, appInfoList)
                }

                else ->
                    resultState.postValue(AppListState.Failed)
            }
        }
    }
}
