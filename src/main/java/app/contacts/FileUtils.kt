/*
 * Decides whether files on secondary storage volumes can be written, deleted or given a Uri,
 * trying plain java.io File calls first and then Storage Access Framework DocumentFile operations
 * under a tree Uri read from AppPreferences.prefUri. Volume roots come from the app's external
 * files dirs other than the primary one. findStorageRoot matches a file's canonical path against
 * these roots, and the public methods branch on whether that match succeeds. getDocumentFile maps
 * a path under a root onto the tree, creating missing folders or the final file as it goes.
 * canCreateFilesIn tests a folder by creating and then deleting a numbered dummy file.
 */
package app.contacts

import android.content.Context
import android.net.Uri
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import androidx.documentfile.provider.DocumentFile

object FileUtils {
    private const val TAG = "FileUtils"
    private const val MIME_AUDIO = "audio/*"
    private const val MIME_TEXT = "text/*"
    private const val MIME_APK = "apk/*"
    private const val MIME_IMAGE = "image/*"
    private const val MIME_VIDEO = "video/*"
    private const val MIME_APPLICATION = "application/*"
    private const val MIME_PDF = "application/pdf"
    private const val MIME_PPT = "application/ppt"
    private const val MIME_DOC = "application/doc"
    private const val MIME_XLS = "application/xls"
    private const val TIMESTAMP_FORMAT = "yyyyMMdd_HHmmss"
    private const val FILE_PREFIX = "filePicker_"
    private const val PICKER_MEDIA_DIR = "pickerMedia"
    private const val JPG_EXTENSION = ".jpg"
    private const val MP4_EXTENSION = ".mp4"
    private val DOCUMENT_EXTENSIONS = arrayOf("pdf", "doc", "ppt", "xls", "txt")
    private val AUDIO_EXTENSIONS = arrayOf("mp3")

    private const val EXTENSION_SEPARATOR = "."

    /**
     * Returns the first root that is a string prefix of the file's canonical path, e.g. root
     * "/storage/ABCD-1234" for "/storage/ABCD-1234/DCIM/a.jpg". Returns null when no root matches
     * or when canonicalization throws IOException.
     */
    private fun findStorageRoot(file: File, context: Context): String? {
        val roots = getStorageRoots(context)

        try {
            for (root in roots) {
                if (file.canonicalPath.startsWith(root))
                    return root
            }
        } catch (ignored: IOException) {}

        return null
    }

    /**
     * Each secondary dir is cut at "/Android/data" to get its volume root, so
     * "/storage/ABCD-1234/Android/data/.../files/external" becomes "/storage/ABCD-1234".
     */
    private fun getStorageRoots(context: Context): Array<String> {
        val roots: MutableList<String> = ArrayList()

        for (root in context.getExternalFilesDirs("external")) {
            // getExternalFilesDirs gives null for volumes that are unavailable. Skipping the
            // primary dir leaves only secondary volumes in the list.
            if (root == null || root == context.getExternalFilesDir("external"))
                continue

            val index = root.absolutePath.indexOf("/Android/data")

            if (index < 0) {
                Log.e(
                    TAG,
                    "Unexpected external file dir: " + root.absolutePath
                )
                continue
            }

            var path = root.absolutePath.substring(0, index)

            try {
                // Canonicalizing the root makes it comparable with the canonical file paths used
                // in findStorageRoot. On IOException the raw prefix is kept.
                path = File(path).canonicalPath
            } catch (ignored: IOException) {}

            roots.add(path)
        }

        // Fallback when no secondary storage was found
        if (roots.isEmpty())
            roots.add("/storage/sdcard1")

        return roots.toTypedArray()
    }

    /**
     * Gives RESULT_NO_ACCESS for any folder that is not under a secondary root, even one that is
     * writable. On a root, a missing folder gives RESULT_GONE, and otherwise the canCreateFilesIn
     * test picks SUCCESS or FAILED.
     */
    fun checkFolderStatus(folder: File, context: Context): Int {
        if (isOnStorageRoot(folder, context)) {
            if (!folder.exists())
                return RESULT_GONE

            return if (canCreateFilesIn(
                    folder,
                    context
                )
            ) RESULT_SUCCESS else RESULT_FAILED
        }

        return RESULT_NO_ACCESS
    }

    /**
     * deleteRecursively always runs first. The call succeeds if the plain delete or the recursive
     * pass succeeded. Failing that, a file on a root gets a DocumentFile delete (non-tree lookup),
     * and a file elsewhere counts as deleted once it no longer exists.
     */
    fun deleteFile(file: File, context: Context): Boolean =
        deleteRecursively(file, context).let {
            (file.delete() || it) || (
                if (isOnStorageRoot(
                        file,
                        context
                    )
                ) {
                    getDocumentFile(file, false, context)?.delete() ?: false
                } else {
                    !file.exists()
                }
            )
        }

    /**
     * Children are deleted depth-first and their results are ignored. A path that does not exist
     * counts as deleted.
     */
    private fun deleteRecursively(file: File, context: Context): Boolean {
        if (!file.exists())
            return true

        file.listFiles()?.let {
            if (it.isNotEmpty()) {
                for (child in it) {
                    deleteRecursively(
                        child,
                        context
                    )
                }
            }
        }

        // Elvis binds tighter than ||, so this tries File.delete, then a tree-mode DocumentFile
        // delete, then checks that the file is gone.
        return file.delete() || getDocumentFile(file, true, context)?.delete() ?: false || !file.exists()
    }

    fun getDocumentFile(file: File, viaTree: Boolean, context: Context): DocumentFile? {
        val baseFolder = findStorageRoot(file, context) ?: return null

        var fullPath: String? = null
        var originalPath = true
        try {
            val certainPath = file.canonicalPath
            // A file equal to the root returns the tree document itself. Otherwise the +1 skips
            // the separator, so "/storage/ABCD-1234/DCIM/a.jpg" gives "DCIM/a.jpg".
            if (baseFolder != certainPath) {
                fullPath = certainPath.substring(baseFolder.length + 1)
                originalPath = false
            }
        } catch (e: IOException) {
            return null
        } catch (igNored: Exception) {}

        // With no saved tree Uri string there is no tree to walk, so the result is null.
        val prefPath = AppPreferences(context).prefUri
        val treeUri = if (prefPath != null) Uri.parse(prefPath) else null

        if (treeUri == null) {
            return null
        } else {
            var document: DocumentFile? = null
            try {
                // A failed tree lookup is logged with the Uri recorded as a Crashlytics key, and
                // null is returned.
                document = DocumentFile.fromTreeUri(context, treeUri)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().setCustomKey("Uri", "Tree uri: $treeUri")
                LogHelper.logException(TAG, e)
            }

            if (document == null)
                return null

            if (originalPath)
                return document

            // Walk down the tree, creating missing folders and the final file as needed
            val parts =  fullPath?.split("\\/".toRegex())?.dropLastWhile { it.isEmpty() }!!.toTypedArray()
            for (i in parts.indices) {
                // Each part takes the findFile() result; when that is null, every non-last part,
                // and the last part too when viaTree is set, goes through createDirectory(),
                // otherwise the last part goes through createFile() with "image".
                document = document?.findFile(parts[i]) ?: if (i < parts.size - 1 || viaTree)
                    document?.createDirectory(parts[i])
                else
                    document?.createFile("image", parts[i])
            }

            // Once any step yields null, every later step stays null, so the caller gets null.
            return document
        }
    }

    fun isOnStorageRoot(file: File, context: Context) = findStorageRoot(file, context) != null

    /**
     * Opening in append mode does not truncate existing content. A file that did not exist before
     * is created by the open and deleted afterwards, and the result is File.canWrite. A missing
     * parent makes the open throw FileNotFoundException, which gives false.
     */
    fun isWritable(file: File?): Boolean {
        if (null == file)
            return false

        val existed = file.exists()
        val os: FileOutputStream
        try {
            os = FileOutputStream(file, true)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        }

        try {
            os.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val rv = file.canWrite()
        if (!existed)
            file.delete()
        return rv
    }

    fun canCreateFilesIn(file: File?, context: Context): Boolean {
        if (null == file)
            return false

        if (!file.exists() || !file.isDirectory)
            return false

        // Picks the first unused number so no existing file is touched: if AugendiagnoseDummyFile1
        // and AugendiagnoseDummyFile2 exist, the test uses AugendiagnoseDummyFile3.
        var i = 1
        while (File(file, "AugendiagnoseDummyFile$i").exists()) i++

        if (isWritable(File(file, "AugendiagnoseDummyFile$i")))
            return true

        // With viaTree false the last path part is created as a file. Success needs the document
        // to be writable and the file to be visible through java.io. A null document returns false
        // before any cleanup.
        val createdDummy = getDocumentFile(
            File(file, "AugendiagnoseDummyFile$i"),
            false,
            context
        )?.let {
            it.canWrite() && File(file, "AugendiagnoseDummyFile$i").exists()
        } ?: return false


        // Removes the test file before the result is returned.
        deleteFile(File(file, "AugendiagnoseDummyFile$i"), context)

        return createdDummy
    }

    /**
     * A file that already exists, or that createNewFile makes, gets its Uri from
     * AppUtils.getFileUri. Otherwise, including on IOException, a file on a root gets a new
     * document in its parent, and any other file goes through MediaUriHelper.createFileUri. Any
     * failure returns null.
     */
    fun getFileUri(file: File, context: Context): Uri? {
        try {
            if (file.exists())
                return AppUtils.getFileUri(context, file)
            else if (file.createNewFile())
                return AppUtils.getFileUri(context, file)
        } catch (ignored: IOException) {
        }

        return if (isOnStorageRoot(
                file,
                context
            )
        ) {
            val originalFile = file
            val parentFile = file.parentFile

            // Tree-mode lookup creates any missing folders along the parent path as directories.
            val parent = getDocumentFile(parentFile, true, context)
            var docFile: DocumentFile? = null
            try {
                val mimeType = MimeTypeResolver.mimeTypeFor(file.path, originalFile.isDirectory)
                // A null MIME type creates no document; it only sets a Crashlytics key, so the
                // result is null.
                if (mimeType != null) {
                    docFile = parent?.createFile(
                        MimeTypeResolver.mimeTypeFor(file.path, originalFile.isDirectory)!!,
                        file.name
                    )
                } else {
                    FirebaseCrashlytics.getInstance().setCustomKey("FileUtils", "Directory is null")
                }

            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().setCustomKey("FileUtils", "Path of file in 954 line: ${file.absolutePath}")
                LogHelper.logException(TAG, e)
            }

            docFile?.uri
        } else {
            var contentUri: Uri? = null
            try {
                contentUri = MediaUriHelper.createFileUri(context, file)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().setCustomKey("FileUtils", "Path of file in 969 line: ${file.absolutePath}")
                LogHelper.logException(TAG, e)
            }
            contentUri
        }
    }

    /**
     * Status codes returned by checkFolderStatus.
     */
    private const val RESULT_GONE = 0
    private const val RESULT_SUCCESS = 1
    private const val RESULT_FAILED = 2
    private const val RESULT_NO_ACCESS = 3
}
