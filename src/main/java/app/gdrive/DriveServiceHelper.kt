package app.gdrive

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs the Drive calls of a signed-in account off the main thread, one at a time. Each call's
 * Task reports to listeners on the main thread.
 */
class DriveServiceHelper(private val driveService: Drive) {

    private val executor: Executor = Executors.newSingleThreadExecutor()

    /**
     * Creates a folder named name inside parentId, or in the root of My Drive when parentId is
     * null. A folder of that name already there is not looked for, so a second one is made.
     */
    fun createFolder(name: String, parentId: String?): Task<File> = Tasks.call(executor) {
        val metadata = File()
            .setName(name)
            .setMimeType(FOLDER_MIME_TYPE)
            .setParents(parentId?.let { listOf(it) })
        driveService.files().create(metadata).execute()
    }

    /**
     * Uploads file under its own name with the given mime type into parentId, or into the root of
     * My Drive when parentId is null.
     */
    fun uploadFile(file: java.io.File, mimeType: String, parentId: String?): Task<File> = Tasks.call(executor) {
        val metadata = File()
            .setName(file.name)
            .setMimeType(mimeType)
            .setParents(parentId?.let { listOf(it) })
        driveService.files().create(metadata, FileContent(mimeType, file)).execute()
    }

    companion object {
        private const val FOLDER_MIME_TYPE = "application/vnd.google-apps.folder"

        /**
         * The system property naming another Drive server's root URL (such as the local stand-in,
         * hostdrive.DriveServer). Unset, the client talks to Google Drive.
         */
        const val ROOT_URL_PROPERTY = "allbackup.drive.rootUrl"

        /**
         * A Drive client for account, limited to the files this app creates (the Drive file scope
         * the sign-in asks for). With [ROOT_URL_PROPERTY] set, it talks to that server and sends
         * no token, since only Google's servers can give one.
         */
        @JvmStatic
        fun createDriveService(context: Context, account: GoogleSignInAccount, appName: String): Drive {
            val rootUrl = System.getProperty(ROOT_URL_PROPERTY)
            val credential = GoogleAccountCredential.usingOAuth2(context, listOf(DriveScopes.DRIVE_FILE))
            credential.setSelectedAccount(account.account)
            val builder = Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(),
                if (rootUrl == null) credential else HttpRequestInitializer { })
                .setApplicationName(appName)
            if (rootUrl != null) builder.setRootUrl(rootUrl)
            return builder.build()
        }
    }
}
