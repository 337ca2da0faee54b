/*
 * Checks BrowseFolderActivity, the folder chooser that Settings opens. A folder reached by
 * clicking rows is stored under the contacts key in the default shared preferences, and Select is
 * disabled without all-files access. Choosing the SD card goes through the storage-access dialog
 * and the system tree picker. ShadowContextWithSdCard adds a second external files dir so that an
 * SD card row exists. openSdCardPicker leads each SD card test up to the picker intent, and the
 * test then feeds a tree URI back as the picker's result.
 */
package com.gartetix.ui.browse

import com.gartetix.grantStorage
import com.gartetix.resetAppAfterTest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.provider.DocumentsContract
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.FolderAdapter
import app.contacts.AppConstants
import app.contacts.AppPreferences
import com.android.cts.allbackup.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A device with an SD card: a second external files dir on its own volume, as Android reports it. */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
class ShadowContextWithSdCard : ShadowContextImpl() {
    /**
     * The normal dirs are kept and one more is appended under the temp sdcard folder, shaped like
     * an app files path; mkdirs makes it exist, and a null type gives an empty last segment.
     */
    @Implementation
    override fun getExternalFilesDirs(type: String?): Array<File> = super.getExternalFilesDirs(type) +
        File(sdCard(), "Android/data/${RuntimeEnvironment.getApplication().packageName}/files/${type.orEmpty()}").apply { mkdirs() }

    companion object {
        /**
         * The same temp path is returned on each call in a test, so the stored folder can be
         * compared with it.
         */
        fun sdCard(): File = RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard").toFile()
    }
}

@RunWith(RobolectricTestRunner::class)
class BrowseFolderActivityTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the key is read from resources on each use.
     */
    private val contactsKey get() = app.getString(R.string.con_key)
    /**
     * Null means no folder has been stored for contacts.
     */
    private fun storedContactsFolder() = PreferenceManager.getDefaultSharedPreferences(app).getString(contactsKey, null)

    @Before
    fun grant() = grantStorage()

    /** Opened as Settings opens it: the type as flag in the bundle. */
    private fun openForContacts(): Pair<BrowseFolderActivity, RecyclerView> {
        // The type goes as the int under flagKey inside the bundle, as MySettingsActivity's folder
        // preference sends it.
        val intent = Intent(app, BrowseFolderActivity::class.java)
            .putExtra(AppConstants.bundleKey, Bundle().apply { putInt(AppConstants.flagKey, AppConstants.contactsType) })
        val activity = Robolectric.buildActivity(BrowseFolderActivity::class.java, intent).setup().get()
        return activity to activity.findViewById<RecyclerView>(R.id.rvActBrowseFolder)!!.laidOut()
    }

    private fun RecyclerView.click(name: String) {
        val rows = adapter as FolderAdapter
        // single() fails if the name is missing or repeated.
        val position = (0 until rows.itemCount).single { rows.getItem(it).name == name }
        // The !! fails if the row has no holder; laidOut afterwards lays out the rows of the
        // folder just opened, ready for the next click.
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        laidOut()
    }

    @Test
    fun selectStoresTheOpenedFolderUnderTheTypesKey() {
        File(Environment.getExternalStorageDirectory(), "MyBackups/Contacts").mkdirs()
        val (activity, list) = openForContacts()
        list.click("MyBackups")
        list.click("Contacts")
        val select = activity.findViewById<View>(R.id.btnSelectActBrowseFolder)!!
        assertTrue(select.isEnabled)
        select.performClick()
        assertEquals(File(Environment.getExternalStorageDirectory(), "MyBackups/Contacts").path, storedContactsFolder())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutStorageAccessSelectIsDisabled() {
        // All-files access is an app op that the user turns on in the system settings
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        // With the manage_external_storage op set to MODE_ERRORED the screen opens without
        // all-files access, showing its permission view with Select off.
        val (activity, _) = openForContacts()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.viewPermissionActBrowseFolder)!!.visibility)
        assertFalse(activity.findViewById<View>(R.id.btnSelectActBrowseFolder)!!.isEnabled)
    }

    /** Picks the SD card, presses Select and agrees in the storage-access dialog: the system folder picker opens. */
    private fun openSdCardPicker(): Pair<BrowseFolderActivity, Intent> {
        val (activity, list) = openForContacts()
        list.click(app.getString(R.string.sd_card))
        activity.findViewById<android.view.View>(R.id.btnSelectActBrowseFolder)!!.performClick()
        // Selecting the card stores nothing yet, because the access dialog comes first.
        assertNull(storedContactsFolder())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs any work the positive button queued before the started-for-result intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.action)
        return activity to picker
    }

    /**
     * Builds a tree URI of the external storage documents provider for the root of a volume: the
     * volume name followed by a colon and an empty path.
     */
    private fun tree(volume: String) =
        DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "$volume:")

    @Test
    @Config(shadows = [ShadowContextWithSdCard::class])
    fun anSdCardFolderAsksForAccessAndIsStoredOnceTheCardIsGranted() {
        val (activity, picker) = openSdCardPicker()
        // A root on a volume other than primary is accepted: its URI is kept as prefUri and a
        // toast confirms the grant.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(tree("1A2B-3C4D")))
        assertEquals(tree("1A2B-3C4D").toString(), AppPreferences(app).prefUri)
        assertEquals(app.getString(R.string.permission_granted_saf), ShadowToast.getTextOfLatestToast())

        // With the grant stored, a second Select saves the SD card root and closes the screen.
        activity.findViewById<android.view.View>(R.id.btnSelectActBrowseFolder)!!.performClick()
        assertEquals(ShadowContextWithSdCard.sdCard().path, storedContactsFolder())
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(shadows = [ShadowContextWithSdCard::class])
    fun aPickedInternalRootIsRefusedAndThePickerOpensAgain() {
        val (activity, picker) = openSdCardPicker()
        // The primary volume's root is refused: prefUri stays null and the tree picker is started
        // again.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(tree("primary")))
        assertNull(AppPreferences(app).prefUri)
        assertEquals(app.getString(R.string.wrong_root_selected), ShadowToast.getTextOfLatestToast())
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertFalse(activity.isFinishing)
    }
}
