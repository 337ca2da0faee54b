/*
 * Builds the entry lists for a file browser and a delete screen, and deletes checked entries,
 * reporting every step through one LiveData of StorageResult states. Each public method sets or
 * posts a loading state, does its file-system work in a coroutine on the FlowProvider's
 * trailingFlow dispatcher, then posts a success or error state carrying the result. All methods
 * write to the same mutableState, so observers see whichever state was posted last, from any
 * method. Resource strings label entries and are resolved from a lazily fetched Resources
 * instance.
 */
package app.browse

import android.app.Application
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.contacts.AppConstants
import app.contacts.FlowProvider
import app.contacts.LogHelper
import app.model.FileEntry
import app.model.SelectableFileEntry
import app.storage.BaseViewModel
import com.android.cts.allbackup.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Stack

/**
 * Every coroutine launched here runs on dispatchers.trailingFlow inside viewModelScope, so the
 * jobs are cancelled with the ViewModel.
 */
class BrowseViewModel(private val dispatchers: FlowProvider, application: Application) :
        BaseViewModel(application) {

    private val scope = getKoin()
    /**
     * Resolved on first access, which happens inside a background coroutine. Kotlin's default lazy
     * is synchronized, so concurrent jobs share one Resources instance.
     */
    private val resources by lazy { scope.get<Resources>(Resources::class, null, null) }

    /**
     * Holds Loading until the first method call replaces it.
     */
    private val mutableState = MutableLiveData<StorageResult>(StorageResult.Loading)
    val state: LiveData<StorageResult> get() = mutableState

    /**
     * A back entry is added when pathStack is non-empty or defaultPath is a directory. If
     * pathStack is empty and defaultPath is null, the File constructor throws, and the outer catch
     * posts FileListError. backupType selects which file extensions are listed.
     */
    fun getFileList(filePath: File?, pathStack: Stack<String?>, defaultPath: String?, isRefresh: Boolean, backupType: Int): Job {
        // Each call starts an independent job on the FlowProvider dispatcher. The returned Job
        // lets the caller cancel it, and overlapping calls post to the same state in whatever
        // order they finish.
        // Set on the calling main thread, so observers clear the list before the result arrives.
        mutableState.value = StorageResult.FileListLoading
        return viewModelScope.launch(dispatchers.trailingFlow) {
            // Assigned at the top of the try block, so it is initialised before any read.
            lateinit var files:ArrayList<FileEntry>
            // Reused across loop iterations. Every branch that adds an entry reassigns it first.
            var detailVal = ""
            try {
               files = arrayListOf()
                if (!pathStack.empty()) {
                    // The back entry has an empty path and type "back", which set it apart from
                    // real folders and files.
                    files.add(FileEntry("...", "back", "", resources.getString(R.string.parent_folder), null))
                } else if (File(defaultPath).isDirectory) {
                    files.add(FileEntry("...", "back", "", resources.getString(R.string.parent_folder), null))
                }
                // listFiles yields null when filePath is null, is not a directory, or cannot be
                // read. In that case the list holds at most the back entry and still posts
                // success.
                filePath?.listFiles()?.let { list ->
                    try {
                        for (file in list) {
                            if (file.isDirectory && file.exists()) {
                                // Counts immediate children only. An unreadable folder counts as
                                // 0, which is labelled with the plural string, e.g. 0 gives "0
                                // items" and 1 gives "1 item".
                                val listCount: Int = file.listFiles()?.size ?: 0
                                detailVal = listCount.toString()
                                detailVal = if (listCount == 1)
                                    "$detailVal ${resources.getString(R.string.item)}"
                                else
                                    "$detailVal ${resources.getString(R.string.items)}"
                                files.add(FileEntry(file.name, "Folder", file.absolutePath, detailVal, null))
                            } else {
                                // Hidden files are never listed in this browse view, whatever the
                                // filter.
                                if (!file.isHidden && !file.startsWith(".")) {
                                    detailVal = "0 B"
                                    // Only files matching the selected filter type are listed
                                    if (backupType == AppConstants.appType) {
                                        // App type accepts both .apk and .xml, matched
                                        // case-insensitively.
                                        if (file.extension.equals("apk", ignoreCase = true) || file.extension.equals("xml", ignoreCase = true)) {
                                            val length = file.length()
                                            // A zero-length file keeps "0 B". This also keeps
                                            // log10 away from a zero argument.
                                            if (length > 0) {
                                                val units = arrayOf("B", "KB", "MB", "GB", "TB")
                                                // Picks the 1024-based unit. Example: 1536 bytes
                                                // gives log10(1536)/log10(1024) ≈ 1.06, truncated to
                                                // 1, then 1536/1024 = 1.5, shown as "1.5 KB". 1023
                                                // bytes gives group 0 and "1,023 B".
                                                val digitGroups = (Math.log10(length.toDouble()) / Math.log10(1024.0)).toInt()
                                                detailVal = DecimalFormat("#,##0.#").format(length / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
                                            }
                                            // Files carry lastModified; folders and the back entry
                                            // pass null.
                                            files.add(FileEntry(file.name, "File", file.absolutePath, detailVal, file.lastModified()))
                                        }
                                    } else {
                                        // Contacts type accepts only .vcf files.
                                        if (backupType == AppConstants.contactsType) {
                                            if (file.extension.equals("vcf", ignoreCase = true)) {
                                                val length = file.length()
                                                if (length > 0) {
                                                    val units = arrayOf("B", "KB", "MB", "GB", "TB")
                                                    val digitGroups = (Math.log10(length.toDouble()) / Math.log10(1024.0)).toInt()
                                                    detailVal = DecimalFormat("#,##0.#").format(length / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
                                                }
                                                files.add(FileEntry(file.name, "File", file.absolutePath, detailVal, file.lastModified()))
                                            }
                                        } else {
                                            // Any other backupType value accepts only .xml files.
                                            if (file.extension.equals("xml", ignoreCase = true)) {
                                                val length = file.length()
                                                if (length > 0) {
                                                    val units = arrayOf("B", "KB", "MB", "GB", "TB")
                                                    val digitGroups = (Math.log10(length.toDouble()) / Math.log10(1024.0)).toInt()
                                                    detailVal = DecimalFormat("#,##0.#").format(length / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
                                                }
                                                files.add(FileEntry(file.name, "File", file.absolutePath, detailVal, file.lastModified()))
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (eException: Exception) {
                        eException.printStackTrace()
                    }
                }
                // Uses FileEntry's own ordering, so the back entry's position depends on that
                // comparison.
                files.sort()
                // postValue is needed because this runs off the main thread. isRefresh is passed
                // through unchanged for the observer.
                mutableState.postValue(StorageResult.FileListSuccess(files, isRefresh))
            } catch (throwable: Throwable) {
                // Catches Throwable, so resource lookups and setup failures end up as
                // FileListError rather than crashing the job.
                LogHelper.logThrowable("BrowseViewModel", throwable)
                mutableState.postValue(StorageResult.FileListError(throwable.message))
            }
        }
    }

    /**
     * Same folder walk as getFileList, but without an extension filter or hidden-file check. Every
     * entry becomes a SelectableFileEntry that starts unselected.
     */
    fun getDeleteFileList(filePath: File?, pathStack: Stack<String>, defaultPath: String?, isRefresh: Boolean): Job {
        mutableState.value = StorageResult.FileListLoading
        return viewModelScope.launch(dispatchers.trailingFlow) {
            lateinit var files:ArrayList<SelectableFileEntry>
            var detailVal = ""
            try {
                files = arrayListOf()
                if (!pathStack.empty()) {
                    files.add(SelectableFileEntry("...", "back", "", resources.getString(R.string.parent_folder), false, null))
                } else if (File(defaultPath).isDirectory) {
                    files.add(SelectableFileEntry("...", "back", "", resources.getString(R.string.parent_folder), false, null))
                }
                filePath?.listFiles()?.let { list ->
                    try {
                        for (file in list) {
                            if (file.isDirectory && file.exists()) {
                                val listCount: Int = file.listFiles()?.size ?: 0
                                detailVal = listCount.toString()
                                detailVal = if (listCount == 1)
                                    "$detailVal ${resources.getString(R.string.item)}"
                                else
                                    "$detailVal ${resources.getString(R.string.items)}"
                                files.add(SelectableFileEntry(file.name, "Folder", file.absolutePath, detailVal, false, null))
                            } else {
                                // Unlike the browse listing, hidden files and all extensions are
                                // included here.
                                detailVal = "0 B"
                                val length = file.length()
                                if (length > 0) {
                                    val units = arrayOf("B", "KB", "MB", "GB", "TB")
                                    val digitGroups = (Math.log10(length.toDouble()) / Math.log10(1024.0)).toInt()
                                    // Uses the same 1024-based size formatting as getFileList.
                                    detailVal = DecimalFormat("#,##0.#").format(length / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
                                }
                                files.add(SelectableFileEntry(file.name, "File", file.absolutePath, detailVal, false, file.lastModified()))
                            }
                        }
                    } catch (eException: Exception) {
                        eException.printStackTrace()
                    }
                }
                // Sorted by SelectableFileEntry's own ordering before posting.
                files.sort()
                mutableState.postValue(StorageResult.DeleteFileListSuccess(files, isRefresh))
            } catch (throwable: Throwable) {
                LogHelper.logThrowable("BrowseViewModel", throwable)
                mutableState.postValue(StorageResult.DeleteFileListError(throwable.message))
            }
        }
    }

    /**
     * Derives storage root paths from app-specific directories. Unlike the other methods, the
     * loading state is posted from inside the coroutine.
     */
    fun getStoragePathList(list: Array<out File?>): Job {
        return viewModelScope.launch(dispatchers.trailingFlow) {
            mutableState.postValue(StorageResult.StorageListLoading)
            try {
                val files = ArrayList<String>()
                var pos = 0
                for (file in list) {
                    // Only existing, absolute, visible directories count. Null array elements are
                    // skipped through the safe call.
                    if (file?.exists() == true && (file.isAbsolute && file.isDirectory && !file.isHidden)) {
                        val filePath = file.absolutePath
                        // Example: "/storage/emulated/0/Android/data/pkg/files" is cut to
                        // "/storage/emulated/0". indexOf returns -1 when the marker is absent, and
                        // that entry is skipped.
                        val index = filePath.indexOf("/Android/data/")
                        // pos counts every qualifying directory, with or without the marker. So
                        // only the first two qualifying directories can contribute, and the result
                        // holds at most two roots.
                        if (index >= 0 && index <= filePath.length && pos < 2) {
                            files.add(filePath.substring(0, index))
                        }
                        pos++
                    }
                }
                // An empty input, or no matching directory, posts success with an empty list.
                mutableState.postValue(StorageResult.StorageListSuccess(files))
            } catch (throwable: Throwable) {
                LogHelper.logThrowable("BrowseViewModel", throwable)
                mutableState.postValue(StorageResult.StorageListError(throwable.message))
            }
        }
    }


    /**
     * Index 0 is labelled internal storage and index 1 SD card. Further paths are ignored, and an
     * empty list posts success with no entries.
     */
    fun setMultipleStorage(rootPaths: ArrayList<String>): Job {
        mutableState.value = StorageResult.MultipleStorageLoading
        return viewModelScope.launch(dispatchers.trailingFlow) {
            try {
                val files = arrayListOf<FileEntry>()
                var listCount = 0
                lateinit var file:File
                lateinit var currentFileName:String
                lateinit var detailVal:String
                if (rootPaths.size > 0) {
                    currentFileName = rootPaths.get(0)
                    file = File(currentFileName)
                    listCount = file.listFiles()?.size ?: 0
                    detailVal = listCount.toString()
                    // Here only counts above 1 take the plural string, so 0 gives "0 item". This
                    // differs from the folder rows in getFileList.
                    detailVal = if (listCount > 1)
                        "$detailVal ${resources.getString(R.string.items)}"
                    else
                        "$detailVal ${resources.getString(R.string.item)}"
                    files.add(FileEntry(resources.getString(R.string.internal_storage), "Folder", rootPaths.get(0), detailVal, null))
                }
                if (rootPaths.size > 1) {
                    currentFileName = rootPaths.get(1)
                    file = File(currentFileName)
                    listCount = file.listFiles()?.size ?: 0
                    detailVal = listCount.toString()
                    detailVal = if (listCount > 1)
                        "$detailVal ${resources.getString(R.string.items)}"
                    else
                        "$detailVal ${resources.getString(R.string.item)}"
                    files.add(FileEntry(resources.getString(R.string.sd_card), "Folder", rootPaths.get(1), detailVal, null))
                }
                mutableState.postValue(StorageResult.MultipleStorageSuccess(files))
            } catch (throwable: Throwable) {
                LogHelper.logThrowable("BrowseViewModel", throwable)
                mutableState.postValue(StorageResult.MultipleStorageError(throwable.message))
            }
        }
    }

    /**
     * Unlike setMultipleStorage, index 0 is read without a size check. An empty list throws
     * IndexOutOfBoundsException, which the catch turns into DeleteMultipleStorageError.
     */
    fun setDeleteMultipleStorage(rootPaths: ArrayList<String>): Job {
        mutableState.value = StorageResult.MultipleStorageLoading
        return viewModelScope.launch(dispatchers.trailingFlow) {
            try {
                val files = arrayListOf<SelectableFileEntry>()
                var listCount = 0
                lateinit var file:File
                lateinit var currentFileName:String
                lateinit var detailVal:String

                currentFileName = rootPaths.get(0)
                file = File(currentFileName)
                listCount = file.listFiles()?.size ?: 0
                detailVal = listCount.toString()
                // Same labelling rule as setMultipleStorage: 0 and 1 both take the singular
                // string.
                detailVal = if (listCount > 1)
                    "$detailVal ${resources.getString(R.string.items)}"
                else
                    "$detailVal ${resources.getString(R.string.item)}"
                files.add(SelectableFileEntry(resources.getString(R.string.internal_storage), "Folder", rootPaths.get(0), detailVal, false, null))
                if (rootPaths.size > 1) {
                    currentFileName = rootPaths.get(1)
                    file = File(currentFileName)
                    listCount = file.listFiles()?.size ?: 0
                    detailVal = listCount.toString()
                    detailVal = if (listCount > 1)
                        "$detailVal ${resources.getString(R.string.items)}"
                    else
                        "$detailVal ${resources.getString(R.string.item)}"
                    files.add(SelectableFileEntry(resources.getString(R.string.sd_card), "Folder", rootPaths.get(1), detailVal, false, null))
                }
                mutableState.postValue(StorageResult.DeleteMultipleStorageSuccess(files))

            } catch (throwable: Throwable) {
                LogHelper.logThrowable("BrowseViewModel", throwable)
                mutableState.postValue(StorageResult.DeleteMultipleStorageError(throwable.message))
            }
        }
    }

    /**
     * Works on the caller's list as passed. Only entries with isSelected set are attempted.
     */
    fun deleteSelectedFiles(list: MutableList<SelectableFileEntry>): Job {
        return viewModelScope.launch(dispatchers.trailingFlow) {
            var isDelete = false
            // DeleteInProgress marks the start of a delete pass. DeleteSuccess signals completion, and
            // DeleteFailure is posted when nothing was deleted or an error occurred.
            mutableState.postValue(StorageResult.DeleteInProgress)
            try {
                for (item in list) {
                    if (item.isSelected) {
                        isDelete = try {
                            // java.io.File.delete removes a directory only when it is empty. For a
                            // non-empty folder it returns false, which stops the loop.
                            File(item.path).delete()
                        } catch (e: Exception) {
                            // Per-item exceptions are logged and counted as a failed delete, so
                            // they do not reach the outer catch.
                            LogHelper.logError("tag", e.message)
                            false
                        }
                        // A failed delete or an exception on one selected item stops the loop,
                        // so later selected items are not attempted.
                        if (!isDelete) break
                    }
                }
                // isDelete reflects the last item attempted. With no selected items it stays
                // false, and DeleteFailure is posted.
                if (isDelete)
                    mutableState.postValue(StorageResult.DeleteSuccess)
                else
                    mutableState.postValue(StorageResult.DeleteFailure)
            } catch (throwable: Throwable) {
                // Reached only by failures outside the per-item try, such as iterating the list.
                // These also post DeleteFailure.
                LogHelper.logThrowable("BrowseViewModel", throwable)
                mutableState.postValue(StorageResult.DeleteFailure)
            }
        }
    }

}
