package com.gartetix.ui.contact

import com.gartetix.resetAppAfterTest
import com.gartetix.waitUntil
import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.contacts.AppConstants
import app.backup.events.offMain
import app.contacts.ContactHelper
import app.contacts.ContactRepository
import app.model.BackupOrg
import app.model.ContactEntry
import app.model.ContactPhone
import app.simcontacts.ContactsFragment
import app.simcontacts.SimContactsFragment
import com.android.cts.allbackup.R
import com.gartetix.MyApplication
import com.gartetix.ui.drive.BackupSuccessActivity
import com.google.android.material.tabs.TabLayout
import ezvcard.Ezvcard
import hostproviders.ContactsProvider
import hostproviders.IccProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class ContactsActivityTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    private val app = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * The SIM contacts table; the IccProvider registered below under the icc authority answers for
     * it.
     */
    private val sim = Uri.parse("content://icc/adn")

    @Before
    fun providersAndPermissions() {
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        Robolectric.setupContentProvider(IccProvider::class.java, "icc")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * Builds a contact with one phone number; id stays 0 for new device contacts, and only the
     * private-store contact passes an existing id.
     */
    private fun entry(first: String, last: String, number: String, id: Int = 0) = ContactEntry(id, "", first, "", last, "",
        "", "", arrayListOf(ContactPhone(number, 2, "", number)), arrayListOf(), arrayListOf(), arrayListOf(), "", 0, 0, "",
        null, "", BackupOrg("", ""), arrayListOf(), arrayListOf())

    private fun addPhoneContact(first: String, last: String, number: String) =
        ContactRepository(app).insertContact(entry(first, last, number))

    /**
     * SIM rows carry only a tag (the name) and a number, so SIM contacts have no last name.
     */
    private fun addSimContact(name: String, number: String) =
        app.contentResolver.insert(sim, ContentValues().apply { put("tag", name); put("number", number) })

    private fun open() = Robolectric.buildActivity(ContactsActivity::class.java, ContactsActivity.createIntent(app))
        .setup().get()

    /** Each row's name and number as shown. */
    private fun rows(activity: Activity, listId: Int): List<String> {
        // Counts the attached child views, not the adapter's items, so the result reflects rows
        // actually laid out; the tests poll it until the load has drawn them.
        val list = activity.findViewById<RecyclerView>(listId)!!
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            // Each row reads as title, a space, then subtitle, for example "Ann Lee +15550101".
            it.findViewById<TextView>(R.id.rowTitle)!!.text.toString() + " " + it.findViewById<TextView>(R.id.rowSubtitle)!!.text
        }
    }

    /** Long-presses the first row, taps the second and picks the action mode's item. */
    private fun selectFirstTwo(activity: Activity, listId: Int, action: Int) = selectRows(activity, listId, action, 0, 1)

    /** Long-presses the first of [rows], taps the others and picks the action mode's item. */
    private fun selectRows(activity: Activity, listId: Int, action: Int, vararg rows: Int) {
        // Every call ends by confirming a dialog, so it only suits actions that ask for
        // confirmation; here that is backup and delete.
        val list = activity.findViewById<RecyclerView>(listId)!!
        list.getChildAt(rows.first()).performLongClick()
        // Idles the main looper so the action mode is started before the next tap, which would
        // otherwise be handled as a plain row click.
        shadowOf(Looper.getMainLooper()).idle()
        rows.drop(1).forEach { list.getChildAt(it).performClick(); shadowOf(Looper.getMainLooper()).idle() }
        // A depth-first search of the view tree for the action bar's item view with the wanted id;
        // it returns the first match, or null if the menu is not shown.
        fun find(v: View): ActionMenuItemView? = if (v is ActionMenuItemView && v.itemData.itemId == action) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(activity.window.decorView)!!.performClick()
        // Lets the action's dialog appear before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun bothTabsListTheirContacts() {
        addPhoneContact("Bob", "Stone", "+15550102")
        addPhoneContact("Ann", "Lee", "+15550101")
        addSimContact("Carl", "5550201")
        addSimContact("Dora", "5550202")
        val activity = open()
        // One tab for the phone contacts and one for the SIM contacts.
        assertEquals(2, activity.findViewById<TabLayout>(R.id.tabLayout)!!.tabCount)
        waitUntil { rows(activity, R.id.items).size == 2 && rows(activity, R.id.simContactsList).size == 2 }
        // Bob was added before Ann but is listed after her, so the phone list is not in insertion
        // order; it is ordered by name.
        assertEquals(listOf("Ann Lee +15550101", "Bob Stone +15550102"), rows(activity, R.id.items))
        assertEquals(listOf("Carl 5550201", "Dora 5550202"), rows(activity, R.id.simContactsList))
    }

    @Test
    fun neitherListIsDoubledWhenItsViewIsMadeAgain() {
        addPhoneContact("Ann", "Lee", "+15550101")
        addSimContact("Carl", "5550201")
        val activity = open()
        waitUntil { rows(activity, R.id.items).size == 1 && rows(activity, R.id.simContactsList).size == 1 }
        // As a pager does with a page out of reach: the view goes, the fragment stays
        val fragments = activity.supportFragmentManager
        fragments.fragments.filter { it is ContactsFragment || it is SimContactsFragment }.forEach { tab ->
            fragments.beginTransaction().detach(tab).commitNow()
            fragments.beginTransaction().attach(tab).commitNow()
        }
        // Lets any reload posted by the new views run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Ann Lee +15550101"), rows(activity, R.id.items))
        assertEquals(listOf("Carl 5550201"), rows(activity, R.id.simContactsList))
    }

    @Test
    fun backingUpTwoSelectedPhoneContactsWritesThemToAVcard() {
        addPhoneContact("Ann", "Lee", "+15550101")
        addPhoneContact("Bob", "Stone", "+15550102")
        addPhoneContact("Cleo", "Park", "+15550103")
        val activity = open()
        waitUntil { rows(activity, R.id.items).size == 3 }
        // The first two rows after sorting are Ann and Bob, so Cleo must be missing from the file.
        selectFirstTwo(activity, R.id.items, R.id.action_backup)
        var started: android.content.Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept in started the first
        // time it is non-null.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(BackupSuccessActivity::class.java.name, started!!.component!!.className)
        // The success screen receives the directory and the file name as separate extras; joined,
        // they locate the vCard file.
        val extras = started!!.getBundleExtra(AppConstants.bundleKey)!!
        val cards = Ezvcard.parse(File(extras.getString(AppConstants.viewFilePathKey)!!,
            extras.getString(AppConstants.fileNameKey)!!)).all()
        assertEquals(setOf("Ann Lee +15550101", "Bob Stone +15550102"), cards.map {
            "${it.structuredName.given} ${it.structuredName.family} ${it.telephoneNumbers.single().text}"
        }.toSet())
        // The set check above would hide a duplicate card, so the count is checked as well.
        assertEquals(2, cards.size)
    }

    @Test
    fun backingUpSelectedSimContactsOpensBackupSuccessForContacts() {
        addSimContact("Carl", "5550201")
        addSimContact("Dora", "5550202")
        val activity = open()
        // Switches the pager to the SIM tab so that its list is shown and its action bar item can
        // be found.
        activity.findViewById<ViewPager>(R.id.viewpager)!!.currentItem = 1
        waitUntil { rows(activity, R.id.simContactsList).size == 2 }
        selectFirstTwo(activity, R.id.simContactsList, R.id.action_backup)
        var started: android.content.Intent? = null
        waitUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        val extras = started!!.getBundleExtra(AppConstants.bundleKey)!!
        assertEquals(AppConstants.contactsType, extras.getInt(AppConstants.flagKey))
        // Only this one flag bit is compared, so other flags set on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started!!.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        val cards = Ezvcard.parse(File(extras.getString(AppConstants.viewFilePathKey)!!,
            extras.getString(AppConstants.fileNameKey)!!)).all()
        // SIM cards are matched on their given name alone, since SIM rows carry no last name.
        assertEquals(setOf("Carl 5550201", "Dora 5550202"),
            cards.map { "${it.structuredName.given} ${it.telephoneNumbers.single().text}" }.toSet())
    }

    @Test
    fun deletingSelectedPhoneContactsRemovesExactlyThoseFromTheirStore() {
        addPhoneContact("Ann", "Lee", "+15550101")
        addPhoneContact("Bob", "Stone", "+15550102")
        addPhoneContact("Cleo", "Park", "+15550103")
        // In the app's private store under the same id as Cleo's contact on the device
        val cleoId = runBlocking { ContactRepository(app).getContacts(false, false) }.single { it.firstName == "Cleo" }.contactId
        // The private-store write runs through offMain, away from the main thread.
        offMain { ContactHelper(app).add(entry("Nell", "Archer", "+15550104", cleoId)) }
        val activity = open()
        // Four rows: the three device contacts plus Nell from the private store, so the list
        // merges both stores.
        waitUntil { rows(activity, R.id.items).size == 4 }
        // Deletes the first two rows, Ann and Bob; one raw contact, Cleo, should remain on the
        // device.
        selectFirstTwo(activity, R.id.items, R.id.action_delete)
        waitUntil { rows(activity, R.id.items).size == 2 }
        assertEquals(1, ContactRepository(app).countRawContacts())

        // Nell is now the second row after Cleo, so deleting row 1 alone removes Nell.
        selectRows(activity, R.id.items, R.id.action_delete, 1)
        waitUntil { rows(activity, R.id.items) == listOf("Cleo Park +15550103") }
        assertEquals(String.format(app.getString(R.string.total_deleted_contacts_), 1), ShadowToast.getTextOfLatestToast())
        // Cleo is still on the device and the private store is empty, so each deletion reached
        // only the store its row came from, despite the shared id.
        assertEquals(1, ContactRepository(app).countRawContacts())
        assertEquals(0, offMain { ContactHelper(app).getContacts() }.size)
    }

    @Test
    fun deletingSelectedSimContactsRemovesThem() {
        addSimContact("Carl", "5550201")
        // This name holds an apostrophe, so the deletion must match a SIM row whose name contains
        // a quote character.
        addSimContact("Dora O'Hara", "5550202")
        addSimContact("Emil", "5550203")
        val activity = open()
        activity.findViewById<ViewPager>(R.id.viewpager)!!.currentItem = 1
        waitUntil { rows(activity, R.id.simContactsList).size == 3 }
        selectFirstTwo(activity, R.id.simContactsList, R.id.action_delete)
        waitUntil { rows(activity, R.id.simContactsList) == listOf("Emil 5550203") }
        // Queries the SIM provider directly, so the check is on the store and not just on the
        // list.
        assertEquals(1, app.contentResolver.query(sim, null, null, null, null)!!.use { it.count })
    }
}
