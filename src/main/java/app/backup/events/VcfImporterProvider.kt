/*
 * Wraps a Koin scope lookup as a no-argument function, so that a VcfImporter is resolved only when
 * the function is called.
 */
package app.backup.events

import app.contacts.VcfImporter
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class VcfImporterProvider(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> VcfImporter {
    override fun invoke(): VcfImporter {
        // Each call repeats the lookup with the stored qualifier and parameters.
        return scope.get(VcfImporter::class, qualifier, parameters)
    }
}
