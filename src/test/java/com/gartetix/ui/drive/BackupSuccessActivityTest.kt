/*
 * Robolectric tests for the screen shown after a backup is written, using a real SMS backup file
 * made with the app's own helper. Sharing is checked through the chooser intent the screen starts.
 * Uploading runs through a simulated Google sign-in and a local fake Drive server that
 * DriveServiceHelper reaches through a system property. The server, the signed-in account and that
 * property are set per test and cleared in resetAfterTest, so no test sees another's state.
 */
package com.gartetix.ui.drive

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import app.contacts.AppConstants
import app.contacts.MsgHelper
import app.drive.GoogleSignInResult
import app.gdrive.DriveServiceHelper
import app.model.MessageEntry
import com.android.cts.allbackup.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import hostdrive.DriveServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.gartetix.resetAppAfterTest
import com.gartetix.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The backup success screen: share the backup file, or upload it to Drive after sign-in. */
@RunWith(RobolectricTestRunner::class)
class BackupSuccessActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A local fake of the Drive server; it records each created file, in creation order, with its
     * name, type, parents and bytes.
     */
    private val server = DriveServer()

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() {
        resetAppAfterTest()
        server.stop()
        // Clears the signed-in account and the Drive root URL, so the next test starts signed out
        // and uses no server address left from this one.
        GoogleSignIn.setLastSignedInAccount(null)
        System.clearProperty(DriveServiceHelper.ROOT_URL_PROPERTY)
    }

    /** An SMS backup written by the app's own helper, where the list screens put it. */
    private fun madeBackup(): File {
        // The SMS folder under external storage; the folders are new for each test, so it is
        // created before writing.
        val file = File(Environment.getExternalStorageDirectory(), "AllBackup/SMS/sms_backup.xml")
        file.parentFile!!.mkdirs()
        val sms = MessageEntry(address = "+15550100", body = "Hello", date = "1700000000000", type = "1", read = "1")
        MsgHelper(app).writeSmsBackup(arrayListOf(sms), Uri.fromFile(file))
        return file
    }

    /**
     * Opens the screen as a list screen would, passing the SMS type, the file name and its
     * directory.
     */
    private fun open(file: File) = Robolectric.buildActivity(BackupSuccessActivity::class.java,
        BackupSuccessActivity.createIntent(app, AppConstants.smsType, file.name, file.parent)).setup().get()

    /** Signs in through the Drive card: the sign-in result (request 9001) comes back to the screen. */
    private fun uploadThroughDriveCard(screen: BackupSuccessActivity) {
        // Sets the account that sign-in will report, then taps the Drive card, which starts
        // sign-in for a result.
        GoogleSignIn.setLastSignedInAccount(GoogleSignInAccount("ann@example.com", null))
        screen.findViewById<android.view.View>(R.id.cvGDriveActBackupSuccess)!!.performClick()
        val signIn = shadowOf(screen).nextStartedActivityForResult
        assertEquals(9001, signIn.requestCode)
        // Returns RESULT_OK with an empty intent as the sign-in outcome, which lets the screen go
        // on to the upload.
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())
    }

    @Test
    fun shareOffersTheFileThroughTheChooser() {
        val file = madeBackup()
        val screen = open(file)
        screen.findViewById<android.view.View>(R.id.btnShare)!!.performClick()
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The stream must be the FileProvider URI for this same file under the app's provider
        // authority, not a plain file URI.
        assertEquals(FileProvider.getUriForFile(app, "com.gartetix.provider", file),
            share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun driveUploadCreatesTheFoldersAndStoresTheFile() {
        server.start()
        // Points the Drive client at the local server instead of the real Drive service.
        System.setProperty(DriveServiceHelper.ROOT_URL_PROPERTY, server.rootUrl)
        val file = madeBackup()
        val screen = open(file)
        uploadThroughDriveCard(screen)
        val success = app.getString(R.string.file_upload_success)
        // The upload runs asynchronously, so this waits for the success toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == success }
        assertEquals(success, ShadowToast.getTextOfLatestToast())
        // Exactly three files: the app folder, the SMS folder and the upload, in the order they
        // were created.
        assertEquals(3, server.files.size)
        val (appFolder, typeFolder, upload) = server.files
        // The app folder sits at the root with no parents, the SMS folder sits inside it, and the
        // XML upload sits inside the SMS folder.
        assertEquals(listOf(app.getString(R.string.app_name), "application/vnd.google-apps.folder", emptyList<String>()),
            listOf(appFolder.name, appFolder.mimeType, appFolder.parents))
        assertEquals(listOf(app.getString(R.string.sms), "application/vnd.google-apps.folder", listOf(appFolder.id)),
            listOf(typeFolder.name, typeFolder.mimeType, typeFolder.parents))
        assertEquals(listOf(file.name, "application/xml", listOf(typeFolder.id)),
            listOf(upload.name, upload.mimeType, upload.parents))
        assertArrayEquals(file.readBytes(), upload.content)
    }

    @Test
    fun driveUploadWithTheServerStoppedShowsTheFailure() {
        server.start()
        System.setProperty(DriveServiceHelper.ROOT_URL_PROPERTY, server.rootUrl)
        // The URL is set while the server runs and the server is then stopped, so the upload's
        // requests go to a closed server.
        server.stop()
        val screen = open(madeBackup())
        uploadThroughDriveCard(screen)
        waitUntil { screen.viewModel.state.value is GoogleSignInResult.FileUploadFail }
        val failure = screen.viewModel.state.value as GoogleSignInResult.FileUploadFail
        // The toast shows the failure's own error message, or the generic upload-failed text when
        // the error is null.
        assertEquals(failure.error ?: app.getString(R.string.file_upload_failed), ShadowToast.getTextOfLatestToast())
    }
}
