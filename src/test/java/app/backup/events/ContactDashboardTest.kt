/*
 * Robolectric tests for the dashboard opened with AppConstants.oneValue, over a provider
 * registered under the contacts authority. Before each test one account is added to the
 * AccountManager shadow and marked syncable. Contacts are seeded through ContactRepository or
 * ContactHelper and backed up to a vCard file. They are then restored by picking a row in an
 * account picker dialog: either the account or the phone_storage_hidden entry, which sends them to
 * the private store. Results are read back through the same repository or helper and compared by a
 * field list that leaves ids out. Further tests cover vCard date forms and check that VcfExporter
 * and repeated restores report only their own outcome.
 */
package app.backup.events

import com.gartetix.resetAppAfterTest
import com.gartetix.waitUntil
import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.DialogInterface
import android.provider.ContactsContract
import androidx.appcompat.app.AlertDialog
import app.contacts.AppConstants
import app.contacts.ContactHelper
import app.contacts.ContactRepository
import app.contacts.VcfExporter
import app.contacts.VcfImporter
import app.model.BackupOrg
import app.model.ContactAddress
import app.model.ContactEmail
import app.model.ContactEntry
import app.model.ContactEvent
import app.model.ContactPhone
import com.android.cts.allbackup.R
import com.gartetix.ui.innerhome.InnerHomeActivity
import hostproviders.ContactsProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The contacts dashboard: back up all, restore a file into the account picked for it (the app's
 * private store too), and view a backup's contacts.
 */
@RunWith(RobolectricTestRunner::class)
class ContactDashboardTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    /**
     * The one account that owns the seeded contacts and serves as a restore target.
     */
    private val account = Account("me@example.com", "com.google")

    @Before
    fun providerAccountAndPermissions() {
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        grantDataPermissions()
        // The account must be known to the AccountManager and syncable for the contacts authority
        // before any contact is inserted under it.
        shadowOf(AccountManager.get(app)).addAccount(account)
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1)
    }

    /**
     * Builds a contact with one phone, one email made from the lower-cased first name, one address
     * and one event holding the given birthday string, with source as passed. All other arguments
     * are fixed so that contacts differ only by these inputs.
     */
    private fun contact(first: String, last: String, number: String, birthday: String, source: String) = ContactEntry(
        0, "", first, "", last, "", "", "", arrayListOf(ContactPhone(number, 2, "", number)),
        arrayListOf(ContactEmail("$first@example.com".lowercase(), 1, "")), arrayListOf(ContactAddress("1 Main St", 1, "")),
        arrayListOf(ContactEvent(birthday, 3)), source, 0, 0, "", null, "Met at $first's", BackupOrg("Acme", "CTO"),
        arrayListOf(), arrayListOf())

    /**
     * Both contacts use the account's name as their source.
     */
    private fun addTwoToTheAccount() {
        ContactRepository(app).insertContact(contact("Ann", "Lee", "+15550101", "1992-03-15", account.name))
        ContactRepository(app).insertContact(contact("Bob", "Stone", "+15550102", "1990-07-04", account.name))
    }

    /**
     * Blocks until the repository returns the contacts, so assertions run on a finished list.
     */
    private fun phoneContacts() = runBlocking { ContactRepository(app).getContacts(false, true) }

    /**
     * The list leaves out ids, display name and source. Restored contacts get new provider ids yet
     * still compare equal, and tests that care about source pair it in separately.
     */
    private fun ContactEntry.fields() = listOf(prefix, firstName, middleName, surname, suffix, nickname, phones, emails,
        addresses, events, note, organization, websites, ims)

    /** Waits for the account picker, picks the row titled [title] and confirms. */
    private fun pickSource(title: String) {
        // The picker appears asynchronously after pickForRestore, so the test polls until the
        // latest dialog is a showing AlertDialog with a list.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && it.listView != null } == true }
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val rows = picker.listView.adapter
        // Matches rows by each item's toString. single fails the test if no row or more than one
        // row has that title.
        val row = (0 until rows.count).single { rows.getItem(it).toString() == title }
        // The row must be clicked before the positive button, so that the confirm acts on the
        // chosen account.
        picker.listView.performItemClick(null, row, row.toLong())
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun InnerHomeActivity.restoreInto(file: File, title: String) {
        // The picker asks the dashboard's own AccountManager
        shadowOf(AccountManager.get(this)).addAccount(account)
        pickForRestore(file)
        pickSource(title)
    }

    @Test
    fun backupCardWritesEveryContactToOneFile() {
        addTwoToTheAccount()
        // This contact goes in through ContactHelper with source smt_private, so the backup must
        // also include the private store, not just the account.
        offMain { ContactHelper(app).add(contact("Cleo", "Park", "+15550103", "1985-01-02", "smt_private")) }
        val file = openDashboard(AppConstants.oneValue).backUpAll("all_contacts")
        // The expected order is the two account contacts, then the private one.
        assertEquals(listOf("Ann Lee", "Bob Stone", "Cleo Park"),
            VcfImporter(app).readContacts(file.parent!!, file.path).map { it.displayName })
    }

    @Test
    fun restoringTheBackupIntoThePickedAccountPutsEveryContactBack() {
        addTwoToTheAccount()
        // Source is kept next to the fields, so the restore must also put each contact back under
        // the same account.
        val before = phoneContacts().map { it.source to it.fields() }
        val dashboard = openDashboard(AppConstants.oneValue)
        val file = dashboard.backUpAll("all_contacts")
        // All contacts are deleted, so the repository afterward sees only restored ones.
        app.contentResolver.delete(ContactsContract.Contacts.CONTENT_URI, null, null)
        dashboard.restoreInto(file, account.name)
        waitForToast(R.string.restore_complete)
        assertEquals(before, phoneContacts().map { it.source to it.fields() })
    }

    @Test
    fun restoringIntoHiddenPhoneStoragePutsTheContactsInThePrivateStore() {
        addTwoToTheAccount()
        val before = phoneContacts().map { it.fields() }
        val dashboard = openDashboard(AppConstants.oneValue)
        val file = dashboard.backUpAll("all_contacts")
        // The phone contacts are kept here, and the restore targets hidden phone storage. Each
        // contact must then appear in the private store with source smt_private and unchanged
        // fields.
        dashboard.restoreInto(file, app.getString(R.string.phone_storage_hidden))
        waitForToast(R.string.restore_complete)
        assertEquals(before.map { "smt_private" to it }, offMain { ContactHelper(app).getContacts() }.map { it!!.source to it.fields() })
    }

    @Test
    fun aYearLessOrTextDateRestoresAndSoDoesTheRestOfTheFile() {
        val file = File(app.cacheDir, "birthdays.vcf").apply {
            // Two vCard 4.0 cards with CRLF line ends. The first has a year-less birthday --0315
            // and a text-valued anniversary; the second has a birthday in compact form 19900704.
            writeText("BEGIN:VCARD\r\nVERSION:4.0\r\nN:Lee;Ann;;;\r\nBDAY:--0315\r\nANNIVERSARY;VALUE=text:spring 2010\r\nEND:VCARD\r\n" +
                "BEGIN:VCARD\r\nVERSION:4.0\r\nN:Stone;Bob;;;\r\nBDAY:19900704\r\nEND:VCARD\r\n")
        }
        openDashboard(AppConstants.oneValue).restoreInto(file, app.getString(R.string.phone_storage_hidden))
        waitForToast(R.string.restore_complete)
        // --0315 must come back as --03-15, the text value unchanged, and 19900704 as 1990-07-04.
        // The second card's presence shows that the first card's unusual dates did not stop the
        // rest of the file.
        assertEquals(listOf("Ann" to listOf(ContactEvent("--03-15", 3), ContactEvent("spring 2010", 1)),
            "Bob" to listOf(ContactEvent("1990-07-04", 3))),
            offMain { ContactHelper(app).getContacts() }.map { it!!.firstName to it.events })
    }

    @Test
    fun aLaterRestoreReportsOnlyItsOwnFile() {
        addTwoToTheAccount()
        val dashboard = openDashboard(AppConstants.oneValue)
        val file = dashboard.backUpAll("all_contacts")
        dashboard.restoreInto(file, account.name)
        waitForToast(R.string.restore_complete)
        // A second restore from an empty file must show restore_failed, so an earlier success does
        // not leak into a later report.
        dashboard.restoreInto(File(app.cacheDir, "empty.vcf").apply { writeText("") }, account.name)
        waitForToast(R.string.restore_failed)
    }

    @Test
    fun aLaterExportReportsOnlyItsOwnContacts() {
        val exporter = VcfExporter(app)
        // One exporter instance returns EXPORT_OK for one contact and then EXPORT_FAIL for an
        // empty list, so a previous success does not carry over.
        assertEquals(VcfExporter.ExportResult.EXPORT_OK,
            exporter.exportContacts(app, arrayListOf(contact("Ann", "Lee", "+15550101", "--03-15", "")), "one"))
        assertEquals(VcfExporter.ExportResult.EXPORT_FAIL, exporter.exportContacts(app, arrayListOf(), "none"))
    }

    @Test
    fun viewingTheBackupListsItsContacts() {
        addTwoToTheAccount()
        val file = openDashboard(AppConstants.oneValue).backUpAll("all_contacts")
        val view = viewBackup(AppConstants.contactsType, file)
        // Polls until the viewer lists one row per backed-up contact.
        waitUntil { view.rowCount() == 2 }
    }
}
