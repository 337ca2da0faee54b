/*
 * Wraps a Koin scope lookup as a no-argument function, so that a CalendarHelper is resolved only
 * when the function is called.
 */
package app.backup.events

import app.contacts.CalendarHelper
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class CalendarHelperProvider(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> CalendarHelper {
    override fun invoke(): CalendarHelper {
        // Each call repeats the lookup with the stored qualifier and parameters, so the caller
        // gets whatever the scope's definition yields at that moment.
        return scope.get(CalendarHelper::class, qualifier, parameters)
    }
}
