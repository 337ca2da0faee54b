/*
 * Hands the contact import to importContacts, passing the path, name and listener straight through
 * unchanged.
 */
package app.backup.events

import app.contacts.VcfImporter
import app.contacts.ProgressListener

suspend fun restoreContactsFromFile(
    vcfImporter: VcfImporter,
    path: String,
    name: String,
    progressListener: ProgressListener,
): VcfImporter.ImportResult {
   return vcfImporter.importContacts(path, name, progressListener)
}
