/*
 * Robolectric tests for the Archived tab of AppsMainActivity. Each test first writes .apk or .apks
 * files into the backup folder, then opens the activity on pager page 1 and waits for the
 * fragment's view model to reach AppListState.Loaded. It then drives the list rows, the
 * more-options sheet and the sort sheet. openArchived sets the controller and activity fields that
 * row, choose and the intent checks read later, so it must run before any of them. writeApks
 * builds the zipped archives and realApk finds a parseable APK on disk.
 */
package ui.applications

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.sortfilter.MoreOptionsBottomSheet
import app.sortfilter.SortFilterBottomSheet
import com.android.cts.allbackup.R
import com.gartetix.ui.activity.InstallerAppActivity
import com.gartetix.ui.applications.AppsMainActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Properties
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The Archived tab over .apk and .apks files the test puts into the apps backup folder. */
@RunWith(RobolectricTestRunner::class)
class ArchivedFragmentTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    /**
     * The Robolectric application, used for the package name, strings and the content resolver
     * that reads shared URIs back.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the path is resolved from Environment on each use rather than fixed when the
     * test object is built.
     */
    private val backupDir get() = File(Environment.getExternalStorageDirectory(), "AllBackup/Applications")

    /**
     * Storage is granted before the folder is made, and both happen before any test writes its
     * archives.
     */
    @Before
    fun storageAndBackupFolder() {
        grantStorage()
        backupDir.mkdirs()
    }

    companion object {
        /** A real APK: the app's own resources APK that aapt built (Robolectric loads it too). */
        fun realApk(): File = Properties().run {
            // The !! throws if the class loader is null, and Properties.load throws if the
            // resource stream is null, so a missing config fails here.
            load(ArchivedFragmentTest::class.java.classLoader!!.getResourceAsStream("com/android/tools/test_config.properties"))
            File(getProperty("android_resource_apk"))
        }

        /** An .apks as the Apps backup writes it: a stored zip of both meta files, the icon and the APKs. */
        fun writeApks(file: File, pkg: String, label: String, apks: Map<String, ByteArray>): File {
            // version_name 3.1 and version_code 31 are what the row shows as "3.1(31)" in the
            // listing test.
            val meta = """{"package":"$pkg","label":"$label","version_name":"3.1","version_code":31,"export_timestamp":1700000000000}"""
            // A 4x4 bitmap compressed to PNG bytes becomes the archive's icon.png.
            val icon = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The ordered map keeps the meta files and the icon ahead of the APK entries, and plus
            // keeps that order. The v2 meta swaps the single "{" so the JSON starts
            // {"meta_version":2,"package":... with the other fields unchanged.
            val entries = linkedMapOf("meta.sai_v1.json" to meta.toByteArray(),
                "meta.sai_v2.json" to meta.replace("{", "{\"meta_version\":2,").toByteArray(), "icon.png" to icon.toByteArray()) + apks
            ZipOutputStream(file.outputStream()).use { zip ->
                for ((name, bytes) in entries) {
                    zip.putNextEntry(ZipEntry(name).apply {
                        // A STORED entry must carry its size and CRC before putNextEntry, or
                        // ZipOutputStream throws a ZipException.
                        method = ZipEntry.STORED; size = bytes.size.toLong(); crc = CRC32().apply { update(bytes) }.value
                    })
                    zip.write(bytes)
                }
            }
            return file
        }
    }

    private lateinit var controller: ActivityController<AppsMainActivity>
    private lateinit var activity: AppsMainActivity

    private fun openArchived(): ArchivedFragment {
        // setup drives the activity through create, start and resume, so its views and fragments
        // exist before the pager is touched.
        controller = Robolectric.buildActivity(AppsMainActivity::class.java).setup()
        activity = controller.get()
        activity.findViewById<ViewPager>(R.id.viewpager)!!.currentItem = 1
        // single throws unless exactly one ArchivedFragment is attached, which also guards against
        // duplicate tabs.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ArchivedFragment>().single()
        waitUntil { fragment.viewModel.getState().value is AppListState.Loaded }
        return fragment
    }

    /** Lays the list out and returns the row of the archive called name. */
    private fun row(fragment: ArchivedFragment, name: String): View {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rvListFragArchList)!!
        // Waits for the adapter to catch up with localAppData, so adapter positions match list
        // indexes.
        waitUntil { list.adapter!!.itemCount == fragment.localAppData.size }
        // An exact 20000-pixel height lays out every row, so findViewHolderForAdapterPosition
        // finds a holder for each. A name not in the list gives index -1, a null holder and a
        // failing !!.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list.findViewHolderForAdapterPosition(fragment.localAppData.indexOfFirst { it.name == name })!!.itemView
    }

    /** Taps the row, then the chip of the options sheet. */
    private fun choose(fragment: ArchivedFragment, name: String, chip: Int) {
        row(fragment, name).performClick()
        // Idling the main looper lets the sheet's fragment transaction commit before it is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = fragment.childFragmentManager.findFragmentByTag("more_opt_dlg") as MoreOptionsBottomSheet
        // The chip must be visible, so a hidden option fails the test instead of being clicked
        // anyway.
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(chip)!!.visibility)
        sheet.requireView().findViewById<View>(chip)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listsApkAndApksWithLabelVersionAndInstalledMark() {
        // Label "All Backup", version "1.0(1)" and the app's own package come from parsing the
        // real APK. It counts as installed because that package is the running app.
        realApk().copyTo(File(backupDir, "All Backup_v1.0.apk"))
        writeApks(File(backupDir, "Beta_v3.1.apks"), "com.example.beta", "Beta", mapOf("base.apk" to byteArrayOf(1)))
        val fragment = openArchived()

        val texts = { name: String -> row(fragment, name).let { r -> listOf(R.id.tvAppName, R.id.tvPackageName, R.id.tvAppVersion).map { r.findViewById<TextView>(it)!!.text.toString() } } }
        assertEquals(listOf("All Backup", app.packageName, "1.0(1)"), texts("All Backup"))
        assertEquals(listOf("Beta", "com.example.beta", "3.1(31)"), texts("Beta"))
        assertEquals(mapOf("All Backup" to true, "Beta" to false), fragment.localAppData.associate { it.name to it.installed })

        // On this tab the filter chip is hidden. Name sort, descending and apply turn the default
        // order All Backup, Beta into Beta, All Backup.
        fragment.showSortFilterDialog()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = fragment.childFragmentManager.findFragmentByTag("sort_filter_opt_dlg") as SortFilterBottomSheet
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.chpFilterBtmDlgSortFltr)!!.visibility)
        listOf(R.id.mcvNameSortBtmDlgSortFltr, R.id.btnDescendingBtmDlgSortFltr, R.id.btnApplyBtmDlgSortFltr)
            .forEach { sheet.requireView().findViewById<View>(it)!!.performClick() }
        waitUntil { fragment.localAppData.map { it.name } == listOf("Beta", "All Backup") }
    }

    @Test
    fun aSortSheetRestoredWithTheActivityAppliesToTheNewTab() {
        realApk().copyTo(File(backupDir, "All Backup_v1.0.apk"))
        writeApks(File(backupDir, "Beta_v3.1.apks"), "com.example.beta", "Beta", mapOf("base.apk" to byteArrayOf(1)))
        openArchived().showSortFilterDialog()
        shadowOf(Looper.getMainLooper()).idle()

        // recreate rebuilds the activity, and the sheet comes back through fragment state. The
        // activity field still points at the old instance, so the new fragment is read from
        // controller.get().
        controller.recreate()
        val fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<ArchivedFragment>().single()
        waitUntil { fragment.localAppData.map { it.name } == listOf("All Backup", "Beta") }
        val sheet = fragment.childFragmentManager.findFragmentByTag("sort_filter_opt_dlg") as SortFilterBottomSheet
        // Only descending and apply are clicked on the restored sheet, and the new tab must
        // reorder from them.
        listOf(R.id.btnDescendingBtmDlgSortFltr, R.id.btnApplyBtmDlgSortFltr).forEach { sheet.requireView().findViewById<View>(it)!!.performClick() }
        waitUntil { fragment.localAppData.map { it.name } == listOf("Beta", "All Backup") }
    }

    @Test
    fun shareSendsAContentUriAndDeleteRemovesTheFileAfterConfirmingOneOrSeveral() {
        val apks = writeApks(File(backupDir, "Beta_v3.1.apks"), "com.example.beta", "Beta", mapOf("base.apk" to byteArrayOf(1)))
        writeApks(File(backupDir, "Gamma_v3.1.apks"), "com.example.gamma", "Gamma", mapOf("base.apk" to byteArrayOf(2)))
        writeApks(File(backupDir, "Delta_v3.1.apks"), "com.example.delta", "Delta", mapOf("base.apk" to byteArrayOf(3)))
        val fragment = openArchived()

        choose(fragment, "Beta", R.id.chpShareBtmDlgMoreOpt)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The share goes out as a content URI under the app's provider authority with read
        // permission granted. Reading it back must give the archive's exact bytes.
        assertEquals("com.gartetix.provider", uri.authority)
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(apks.readBytes(), app.contentResolver.openInputStream(uri)!!.use { it.readBytes() })

        choose(fragment, "Beta", R.id.chpDeleteBtmDlgMoreOpt)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deleting Beta leaves Delta and Gamma, in that order.
        waitUntil { !apks.exists() && fragment.localAppData.map { it.name } == listOf("Delta", "Gamma") }
        assertEquals(app.getString(R.string.archieved_file_deleted), ShadowToast.getTextOfLatestToast())

        // Several at once: long press starts the action mode, a tap adds a row, delete_menu deletes
        val confirmOne = ShadowDialog.getLatestDialog()
        row(fragment, "Delta").performLongClick()
        row(fragment, "Gamma").performClick()
        // Delta came in through the long press and Gamma through the tap, so deleting from the
        // action mode removes both.
        fragment.actionMode!!.menu.performIdentifierAction(R.id.action_delete, 0)
        waitUntil { ShadowDialog.getLatestDialog() !== confirmOne }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The toast is posted to the main thread after the files go, so the wait includes it
        waitUntil { backupDir.list()!!.isEmpty() && ShadowToast.getTextOfLatestToast() == app.getString(R.string.all_selected_archieved_file_deleted) }
        // Once the Loaded state is empty, the no-archives placeholder must show.
        waitUntil { (fragment.viewModel.getState().value as? AppListState.Loaded)?.items?.isEmpty() == true }
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.llNoArchievedFragArchList)!!.visibility)
    }

    @Test
    fun installSendsAnApkToTheSystemInstallerAndAnApksToInstallerAppActivity() {
        // Three bytes are not a real APK, so the label and version come only from the package info
        // set below.
        val apk = File(backupDir, "Delta_v2.apk").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Robolectric's package manager answers for this archive as Android would after parsing it
        shadowOf(app.packageManager).setPackageArchiveInfo(apk.path, PackageInfo().apply {
            packageName = "com.example.delta"; versionName = "2"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.delta"; nonLocalizedLabel = "Delta" }
        })
        val apks = writeApks(File(backupDir, "Beta_v3.1.apks"), "com.example.beta", "Beta", mapOf("base.apk" to byteArrayOf(1)))
        val fragment = openArchived()

        choose(fragment, "Delta", R.id.chpInstallBtmDlgMoreOpt)
        val install = shadowOf(activity).nextStartedActivity
        // The plain .apk is handed to the system installer through a content URI. The .apks goes
        // to InstallerAppActivity as a file URI.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.action)
        assertEquals("com.gartetix.provider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(apk.readBytes(), app.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() })

        choose(fragment, "Beta", R.id.chpInstallBtmDlgMoreOpt)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(InstallerAppActivity::class.java.name, view.component!!.className)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.fromFile(apks), view.data)
        // Delta shows as not installed because no package com.example.delta is installed in
        // Robolectric's package manager.
        assertFalse(fragment.localAppData.single { it.name == "Delta" }.installed!!)
    }
}
