/*
 * Sealed set of states for browsing and deleting storage contents. Payload-free objects mark
 * loading, in-progress or failed steps, and data classes carry the results. Each success variant
 * holds an ArrayList and each error variant a nullable message, so a when over StorageResult can
 * be exhaustive without an else branch.
 */
package app.browse

import java.util.ArrayList
import app.model.FileEntry
import app.model.SelectableFileEntry

sealed class StorageResult {
    object DeleteFailure : StorageResult()
    object Loading : StorageResult()
    object StorageListLoading : StorageResult()
    object FileListLoading : StorageResult()
    object MultipleStorageLoading : StorageResult()
    object DeleteInProgress : StorageResult()
    object DeleteSuccess : StorageResult()
    data class StorageListSuccess(val list: ArrayList<String>) : StorageResult()
    data class StorageListError(val message: String?) : StorageResult()
    data class FileListSuccess(val list: ArrayList<FileEntry>, val setAdapter: Boolean) : StorageResult()
    data class FileListError(val message: String?) : StorageResult()
    data class MultipleStorageSuccess(val list: ArrayList<FileEntry>) : StorageResult()
    data class MultipleStorageError(val message: String?) : StorageResult()
    /**
     * The Delete variants mirror the browse variants but hold SelectableFileEntry items instead of
     * FileEntry.
     */
    data class DeleteFileListSuccess(val list: ArrayList<SelectableFileEntry>, val setAdapter: Boolean) : StorageResult()
    data class DeleteFileListError(val message: String?) : StorageResult()
    data class DeleteMultipleStorageSuccess(val list: ArrayList<SelectableFileEntry>) : StorageResult()
    data class DeleteMultipleStorageError(val message: String?) : StorageResult()
}
