/*
 * Tests the Applications tab of AppsMainActivity over packages installed into Robolectric's
 * package manager, each backed by real APK files in the cache directory. The @Before step installs
 * five packages and gives the app's own entry a base APK, and openApps then waits for the
 * fragment's view model to reach Loaded. Tests drive the sort and filter sheet, the per-app
 * options sheet and action mode. They compare the files written under AllBackup/Applications with
 * the source APKs, byte for byte or entry by entry inside an .apks zip.
 */
package ui.applications

import com.gartetix.grantStorage
import com.gartetix.resetAppAfterTest
import com.gartetix.waitUntil
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.contacts.ApkExporter
import app.contacts.AppPreferences
import app.sortfilter.MoreOptionsBottomSheet
import app.sortfilter.SortFilterBottomSheet
import com.android.cts.allbackup.R
import com.gartetix.ui.applications.AppsMainActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipFile

/** The Applications tab over packages installed in Robolectric's package manager. */
@RunWith(RobolectricTestRunner::class)
class AppListFragmentTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Cache folder holding each package's APK files; the tests read them back to compare with the
     * backups.
     */
    private val apkDir = File(app.cacheDir, "installed")
    /**
     * A getter, so the path is resolved each time it is used rather than once when the test
     * instance is built.
     */
    private val backupDir get() = File(Environment.getExternalStorageDirectory(), "AllBackup/Applications")

    /** Installs a package whose APKs are files of kb kilobytes; launcher ones get a launch intent. */
    private fun install(pkg: String, label: String, kb: Int, modified: Long, system: Boolean = false,
                        splits: List<String> = emptyList(), launcher: Boolean = true): File {
        val dir = File(apkDir, pkg).apply { mkdirs() }
        // Fills kb × 1024 bytes with a repeating 0..250 pattern, so sizes differ between packages
        // and byte comparisons mean something; kb = 4 gives 4096 bytes.
        val base = File(dir, "base.apk").apply { writeBytes(ByteArray(kb * 1024) { (it % 251).toByte() }) }
        base.setLastModified(modified)
        // Each split file holds just its own name as bytes.
        val splitFiles = splits.map { File(dir, it).apply { writeBytes(it.toByteArray()) } }
        val info = PackageInfo().apply {
            packageName = pkg
            // versionName is 1.<kb>, which appears as _v1_<kb> in the expected backup names, e.g.
            // Alpha_v1_4.apk.
            versionName = "1.$kb"
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = label
                sourceDir = base.path
                publicSourceDir = base.path
                if (splits.isNotEmpty()) {
                    splitSourceDirs = splitFiles.map { it.path }.toTypedArray()
                    // The public split paths are the same array as the private ones.
                    splitPublicSourceDirs = splitSourceDirs
                }
                // System packages get FLAG_SYSTEM as their only flag.
                if (system) flags = ApplicationInfo.FLAG_SYSTEM
            }
        }
        val shadowPm = shadowOf(app.packageManager)
        shadowPm.installPackage(info)
        // Only packages given a launcher activity show up in the list; "Hidden" is installed with
        // launcher = false and is never expected.
        if (launcher) {
            val main = ComponentName(pkg, "$pkg.Main")
            shadowPm.addActivityIfNotPresent(main)
            shadowPm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        return base
    }

    @Before
    fun installAppsAndGrantStorage() {
        // Environment.isExternalStorageManager looks at the primary volume of the user's external dirs
        grantStorage()
        // Sizes 4, 8, 2 and 9 KB drive the size sort checked later; Gamma is the only system app
        // and Beta the only one with a split.
        install("com.example.alpha", "Alpha", 4, 1_000_000_000_000)
        install("com.example.beta", "Beta", 8, 1_100_000_000_000, splits = listOf("split_config.xxhdpi.apk"))
        install("com.example.delta", "Delta", 2, 1_200_000_000_000)
        install("com.example.gamma", "Gamma", 9, 1_150_000_000_000, system = true)
        install("com.example.hidden", "Hidden", 3, 1_050_000_000_000, launcher = false)
        // The app itself has a launcher activity too; give it a base APK file like the others.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.apply {
            sourceDir = File(apkDir, "self.apk").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(10)) }.path
            publicSourceDir = sourceDir
        }
    }

    private fun openApps(): AppListFragment {
        val activity = Robolectric.buildActivity(AppsMainActivity::class.java).setup().get()
        // single() requires exactly one AppListFragment in the activity.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<AppListFragment>().single()
        waitUntil { fragment.viewModel.resultStateLiveData.value is AppListState.Loaded }
        return fragment
    }

    private fun names(fragment: AppListFragment) =
        fragment.viewModel.appData.value!!.map { it.name }.filter { it in setOf("Alpha", "Beta", "Delta", "Gamma", "Hidden") }

    /** Lays the list out and returns the row of the app called name. */
    private fun row(fragment: AppListFragment, name: String): View {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rvListFragAppList)!!
        // Measures and lays out the list at 1080 × 20000 px so every row is bound;
        // findViewHolderForAdapterPosition gives null for rows that were not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        val position = fragment.viewModel.appData.value!!.indexOfFirst { it.name == name }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun backUpWithOptionsSheet(fragment: AppListFragment, name: String) {
        row(fragment, name).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The row click opens the options sheet as a child fragment tagged "more_opt_dlg"; the
        // idle before lets that transaction commit.
        val sheet = fragment.childFragmentManager.findFragmentByTag("more_opt_dlg") as MoreOptionsBottomSheet
        sheet.requireView().findViewById<View>(R.id.chpBackupBtmDlgMoreOpt)!!.performClick()
    }

    @Test
    fun listShowsLauncherAppsFilteredAndSortedAsChosenInTheSheet() {
        val fragment = openApps()
        assertEquals(listOf("Alpha", "Beta", "Delta", "Gamma"), names(fragment))

        fragment.showSortFilter()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = fragment.childFragmentManager.findFragmentByTag("sort_filter_opt_dlg") as SortFilterBottomSheet
        // Clicks the user filter, the size sort and descending, then apply last, so the chosen
        // options are applied together.
        listOf(R.id.chpUserBtmDlgSortFltr, R.id.mcvSizeSortBtmDlgSortFltr, R.id.btnDescendingBtmDlgSortFltr, R.id.btnApplyBtmDlgSortFltr)
            .forEach { sheet.requireView().findViewById<View>(it)!!.performClick() }
        waitUntil { fragment.viewModel.resultStateLiveData.value is AppListState.Loaded }

        // The user filter drops Gamma, the system app; descending size then gives Beta 8 KB, Alpha
        // 4 KB, Delta 2 KB.
        assertEquals(listOf("Beta", "Alpha", "Delta"), names(fragment))
        val prefs = AppPreferences(app)
        // The choices are saved in AppPreferences as filter 1, sort 2 and order 1.
        assertEquals(listOf(1, 2, 1), listOf(prefs.filterType, prefs.sortType, prefs.sortOrder))
    }

    @Test
    fun backingUpAPlainAppWritesItsBaseApk() {
        val fragment = openApps()
        backUpWithOptionsSheet(fragment, "Alpha")
        waitUntil { fragment.viewModel.resultStateLiveData.value is AppListState.Done }
        // A package without splits is copied as a single .apk, identical to its base APK.
        assertArrayEquals(File(apkDir, "com.example.alpha/base.apk").readBytes(), File(backupDir, "Alpha_v1_4.apk").readBytes())
    }

    @Test
    fun backingUpASplitAppWritesAnApksWithTheMetaFilesTheIconAndEachApk() {
        val fragment = openApps()
        backUpWithOptionsSheet(fragment, "Beta")
        waitUntil { fragment.viewModel.resultStateLiveData.value is AppListState.Done }
        // A package with splits is written as an .apks zip whose entries must come in exactly this
        // order.
        ZipFile(File(backupDir, "Beta_v1_8.apks")).use { zip ->
            assertEquals(listOf("meta.sai_v1.json", "meta.sai_v2.json", "icon.png", "base.apk", "split_config.xxhdpi.apk"),
                zip.entries().toList().map { it.name })
            assertArrayEquals(File(apkDir, "com.example.beta/base.apk").readBytes(), zip.getInputStream(zip.getEntry("base.apk")).readBytes())
            assertTrue(zip.getInputStream(zip.getEntry("meta.sai_v2.json")).reader().readText().contains("\"meta_version\":2"))
        }
    }

    @Test
    fun anExportWithoutAFolderEndsAsFailed() {
        // Called directly with null for the folder, the export returns Failed.
        assertEquals(AppListState.Failed, ApkExporter(app).exportApks("Beta_v1_8", null, emptyList(), null))
    }

    @Test
    fun savingAllSelectedAppsSavesEachOne() {
        val fragment = openApps()
        // The long press starts action mode, whose menu holds select all and save.
        row(fragment, "Alpha").performLongClick()
        val menu = fragment.actionMode!!.menu
        menu.performIdentifierAction(R.id.selectall, 0)
        menu.performIdentifierAction(R.id.save, 0)
        waitUntil { fragment.viewModel.resultStateLiveData.value is AppListState.Done }
        val saved = backupDir.list()!!.toSet()
        // containsAll rather than equality, so any other file written does not fail the test;
        // Gamma is expected because no filter is set here, and the message lists the saved names
        // on failure.
        assertTrue(saved.toString(), saved.containsAll(setOf("Alpha_v1_4.apk", "Beta_v1_8.apks", "Delta_v1_2.apk", "Gamma_v1_9.apk")))
    }
}
