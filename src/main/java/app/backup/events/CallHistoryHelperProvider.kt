/*
 * Wraps a Koin scope lookup as a no-argument function, so that a CallHistoryHelper is resolved
 * only when the function is called.
 */
package app.backup.events

import app.contacts.CallHistoryHelper
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class CallHistoryHelperProvider(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> CallHistoryHelper {
    override fun invoke(): CallHistoryHelper {
        // Each call repeats the lookup with the stored qualifier and parameters. Whether the same
        // instance comes back depends on the Koin definition.
        return scope.get(CallHistoryHelper::class, qualifier, parameters)
    }
}
