/*
 * Saves one contact whose source is smt_private through ContactRepository, lists the stored
 * contacts, and checks the name parts and phone number of the match. The insert runs on
 * Dispatchers.IO inside runBlocking, so the test waits for it while the write stays off the main
 * thread.
 */
package app.contacts

import com.gartetix.resetAppAfterTest
import org.robolectric.RuntimeEnvironment
import app.model.BackupOrg
import app.model.ContactEntry
import app.model.ContactPhone
import com.gartetix.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactRepositoryTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    @Test
    fun contactSavedToThePrivateStoreIsListedWithItsParts() = runBlocking {
        val repository = ContactRepository(RuntimeEnvironment.getApplication() as MyApplication)
        val contact = ContactEntry(0, "", "Dan", "", "Ray", "", "", "", arrayListOf(ContactPhone("+15550103", 2, "", "+15550103")),
            arrayListOf(), arrayListOf(), arrayListOf(), "smt_private", 0, 0, "", null, "", BackupOrg("", ""),
            arrayListOf(), arrayListOf())
        // the importer writes from its IO coroutine; Room refuses the main thread
        assertTrue(withContext(Dispatchers.IO) { repository.insertContact(contact) })
        // single fails unless exactly one listed contact has source smt_private, so a missing or
        // duplicated save both fail.
        val stored = repository.getContacts(simOnly = false, replaceCountryPrefixWithPlus = false)
            .single { it.source == "smt_private" }
        assertEquals(listOf("Dan", "Ray", "+15550103"), listOf(stored.firstName, stored.surname, stored.phones.single().number))
    }
}
