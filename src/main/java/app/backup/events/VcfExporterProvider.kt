/*
 * Wraps a Koin scope lookup as a no-argument function, so that a VcfExporter is resolved only when
 * the function is called.
 */
package app.backup.events

import app.contacts.VcfExporter
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class VcfExporterProvider(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> VcfExporter {
    override fun invoke(): VcfExporter {
        // Each call repeats the lookup with the stored qualifier and parameters.
        return scope.get(VcfExporter::class, qualifier, parameters)
    }
}
