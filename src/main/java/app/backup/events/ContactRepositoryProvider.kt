/*
 * Wraps a Koin scope lookup as a no-argument function, so that a ContactRepository is resolved
 * only when the function is called.
 */
package app.backup.events

import app.contacts.ContactRepository
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class ContactRepositoryProvider(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
): () -> ContactRepository {
    /**
     * Each call repeats the lookup with the stored qualifier and parameters.
     */
    override fun invoke(): ContactRepository = scope.get(ContactRepository::class, qualifier, parameters);
}
