/*
 * Exports the same one-contact list twice under one file name and checks that the second export
 * gets a counter in brackets before the extension.
 */
package app.contacts

import com.gartetix.resetAppAfterTest
import app.model.BackupOrg
import app.model.ContactEntry
import com.gartetix.MyApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VcfExporterTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    @Test
    fun aNameAlreadyTakenGetsACounterBeforeTheExtension() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        val contact = ContactEntry(0, "", "Ann", "", "Lee", "", "", "", arrayListOf(), arrayListOf(), arrayListOf(),
            arrayListOf(), "", 0, 0, "", null, "", BackupOrg("", ""), arrayListOf(), arrayListOf())
        // A new VcfExporter is used for each export, so the name clash is met across instances.
        repeat(2) { VcfExporter(app).exportContacts(app, arrayListOf(contact), "cont1.vcf") }
        // Sorted, cont1(1).vcf comes first because '(' sorts before '.'.
        assertEquals(listOf("cont1(1).vcf", "cont1.vcf"), File(VcfExporter(app).defaultDirectory).list()!!.sorted())
    }
}
