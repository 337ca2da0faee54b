/*
 * Wraps a Koin scope lookup as a no-argument function, so that a MsgHelper is resolved only when
 * the function is called.
 */
package app.backup.events

import app.contacts.MsgHelper
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class MsgHelperProvider(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> MsgHelper {
    override fun invoke(): MsgHelper {
        // Each call repeats the lookup with the stored qualifier and parameters.
        return scope.get(MsgHelper::class, qualifier, parameters)
    }
}
