package app.backup.events

import android.Manifest
import android.app.Activity
import android.app.job.JobScheduler
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.contacts.AppConstants
import com.android.cts.allbackup.R
import com.gartetix.MyApplication
import com.gartetix.waitUntil
import com.gartetix.ui.backups.ViewBackupsActivity
import com.gartetix.ui.drive.BackupSuccessActivity
import com.gartetix.ui.innerhome.InnerHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking

// Steps shared by the dashboard tests of each data type: the user's taps on the dashboard's cards
// and dialogs, and waits for the app's coroutines.

val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

fun grantDataPermissions() = shadowOf(app).grantPermissions(Manifest.permission.READ_SMS,
    Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
    Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
    Manifest.permission.READ_PHONE_STATE)

/** Runs a helper's reader on a worker thread: its progress callbacks need the main thread. */
fun <T> offMain(read: suspend () -> T): T {
    var result: T? = null
    val worker = thread { result = runBlocking { read() } }
    while (worker.isAlive) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return result!!
}

fun waitForToast(text: Int) = waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(text) }

/** The dashboard that the home screen's card opens (oneValue contacts ... fourValue calendar). */
fun openDashboard(homeCard: Int): InnerHomeActivity = Robolectric.buildActivity(
    InnerHomeActivity::class.java, InnerHomeActivity.createIntent(app, homeCard)).setup().get()

/** Taps the backup card and saves under [name]. */
fun InnerHomeActivity.startBackup(name: String) {
    findViewById<View>(R.id.CVBackupActInnerHome)!!.performClick()
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    dialog.findViewById<EditText>(R.id.fileNameInput)!!.setText(name)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}

/** Backs up all under [name] and returns the file written, as the success screen names it. */
fun InnerHomeActivity.backUpAll(name: String): File {
    startBackup(name)
    var success: Intent? = null
    waitUntil { shadowOf(this).nextStartedActivity?.also { success = it } != null }
    return successScreenFile(success!!).also { assertEquals(name, it.nameWithoutExtension) }
}

/** Opens the success screen that [started] asks for; returns the file it names, whose Drive card shows. */
fun successScreenFile(started: Intent): File {
    assertEquals(BackupSuccessActivity::class.java.name, started.component!!.className)
    val screen = Robolectric.buildActivity(BackupSuccessActivity::class.java, started).setup().get()
    assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cvGDriveActBackupSuccess)!!.visibility)
    return File(screen.findViewById<android.widget.TextView>(R.id.tvFilePath)!!.text.toString())
}

/** Taps the restore card and picks [file] in the file browser. */
fun InnerHomeActivity.pickForRestore(file: File) {
    findViewById<View>(R.id.CVRestoreActInnerHome)!!.performClick()
    shadowOf(this).receiveResult(shadowOf(this).nextStartedActivity, Activity.RESULT_OK,
        Intent().putExtra(AppConstants.browseFilePathKey, file.path))
}

/** Runs the main thread's tasks one by one until the progress dialog shows, then taps its Cancel. */
fun cancelWhenProgressShows() {
    val looper = shadowOf(Looper.getMainLooper())
    repeat(2000) {
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing && dialog.findViewById<View>(R.id.tvTitleEleDeterPDialog) != null) {
            (dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            return
        }
        if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
    }
    fail("no progress dialog")
}

/** Opens the backup viewer as the dashboard's view-backup card does for a picked [file]. */
fun viewBackup(mode: Int, file: File): ViewBackupsActivity = Robolectric.buildActivity(ViewBackupsActivity::class.java,
    ViewBackupsActivity.createIntent(app, mode, file.parent!!, file.name, file.path)).setup().get()

fun ViewBackupsActivity.rowCount() = findViewById<RecyclerView>(R.id.rvBackups)!!.adapter?.itemCount

/** The dashboard's record count as shown on its list card. */
fun InnerHomeActivity.shownTotal(): String = findViewById<android.widget.TextView>(R.id.tvListDetailsRowDashboard)!!.text.toString()

fun totalText(count: Int): String = String.format(app.getString(R.string.total_records), count)

/** The services queued with JobScheduler, such as FileUploadService for an unreadable backup file. */
fun queuedServices() = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.map { it.service.className }
