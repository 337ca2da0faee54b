/*
 * Tests InstallerAppActivity and the rootless installer's status broadcast under Robolectric, with
 * RecordingSession standing in for PackageInstaller.Session. RecordingSession keeps each stream
 * written into the session by name, and the receiver passed to commit, in static fields; the
 * @Before step clears both so no test sees another's session. The test then plays Android's part
 * by sending the status intent to that receiver itself. Cases: installing an .apks through to the
 * installed dialog, relaying a pending-user-action status to the confirmation wrapper, and opening
 * a file that is no APK.
 */
package com.gartetix.ui.activity

import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.cts.allbackup.R
import com.gartetix.installer2.impl.rootless.ConfirmationIntentWrapperActivity2
import com.gartetix.installer2.impl.rootless.RootlessSaiPiBroadcastReceiver
import installer.AppInstaller
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.gartetix.grantStorage
import com.gartetix.resetAppAfterTest
import com.gartetix.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPackageInstaller
import ui.applications.ArchivedFragmentTest
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream

/**
 * Robolectric's session drops the bytes written to it and, on commit, fires the status receiver
 * without the status extras Android puts in; this one keeps both for the test, which answers as
 * Android's installer would.
 */
@Implements(PackageInstaller.Session::class)
class RecordingSession : ShadowPackageInstaller.ShadowSession() {
    /**
     * Each entry name gets an in-memory stream that is remembered, so the test can compare the
     * bytes the installer copied.
     */
    @Implementation
    override fun openWrite(name: String, offsetBytes: Long, lengthBytes: Long): OutputStream = ByteArrayOutputStream().also { written[name] = it }

    @Implementation
    override fun fsync(out: OutputStream) {}

    /**
     * Only stores the receiver; no status is sent until the test calls sendIntent on it.
     */
    @Implementation
    override fun commit(statusReceiver: IntentSender) {
        committed = statusReceiver
    }

    companion object {
        /**
         * linkedMapOf keeps insertion order, so the streams come out in the order the installer
         * opened them.
         */
        val written = linkedMapOf<String, ByteArrayOutputStream>()
        @Volatile var committed: IntentSender? = null
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingSession::class])
class InstallerAppActivityTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun storageAndNoSession() {
        // Adds the primary external volume and the storage permissions before any activity starts.
        grantStorage()
        RecordingSession.written.clear()
        RecordingSession.committed = null
    }

    private fun open(file: File): InstallerAppActivity =
        Robolectric.buildActivity(InstallerAppActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get()

    private fun text(activity: InstallerAppActivity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun installingAnApksCommitsASessionWithItsApksAndShowsTheInstalledDialog() {
        val apks = mapOf("base.apk" to byteArrayOf(1, 2, 3), "split_config.xxhdpi.apk" to byteArrayOf(4, 5))
        val file = ArchivedFragmentTest.writeApks(File(app.cacheDir, "Beta_v3.1.apks"), "com.example.beta", "Beta", apks)
        val activity = open(file)
        // The archive is parsed asynchronously, so the test waits for the label to appear.
        waitUntil { text(activity, R.id.installer_app_name) == "Beta" }
        // The subtitle must be installer_version filled with version 3.1 and 31.
        assertEquals(app.getString(R.string.installer_version, "3.1", 31), text(activity, R.id.installer_app_subtitle))

        activity.findViewById<TextView>(R.id.install_apply_action)!!.performClick()
        waitUntil { RecordingSession.committed != null }
        // The session's streams must hold each APK's bytes, whole and in the map's order.
        assertEquals(apks.values.map { it.toList() }, RecordingSession.written.values.map { it.toByteArray().toList() })

        // Android's answer to the committed session
        RecordingSession.committed!!.sendIntent(app, 0, Intent()
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
            .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, "com.example.beta"), null, null)
        // The dialog shows only after the success status is delivered on the main looper.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals(app.getString(R.string.installer_app_installed_full, "Beta"),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun whenAndroidAsksTheUserTheStatusReceiverRelaysTheConfirmation() {
        // Creates the AppInstaller instance before the broadcast; resetAppAfterTest sets it back
        // to null after the test.
        AppInstaller.getInstance(app)
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // setPackage limits the broadcast to this app; the status asks for user action and carries
        // Android's confirm intent as EXTRA_INTENT.
        app.sendBroadcast(Intent(RootlessSaiPiBroadcastReceiver.ACTION_DELIVER_PI_EVENT).setPackage(app.packageName)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(PackageInstaller.EXTRA_SESSION_ID, 7).putExtra(Intent.EXTRA_INTENT, confirm))
        // Idling the main looper delivers the broadcast, after which the activity the receiver
        // started can be read.
        shadowOf(Looper.getMainLooper()).idle()
        val relay = shadowOf(app).nextStartedActivity
        assertEquals(ConfirmationIntentWrapperActivity2::class.java.name, relay.component!!.className)
        val wrapper = Robolectric.buildActivity(ConfirmationIntentWrapperActivity2::class.java, relay).setup().get()
        // The wrapper must start the confirm intent for a result, with its action unchanged.
        assertEquals(confirm.action, shadowOf(wrapper).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun aFileThatIsNoApkShowsTheParseError() {
        val activity = open(File(app.cacheDir, "notes.txt").apply { writeText("no apk") })
        // A text file cannot be parsed as a package, so the name field shows the parse_error
        // string.
        waitUntil { text(activity, R.id.installer_app_name) == app.getString(R.string.parse_error) }
    }
}
