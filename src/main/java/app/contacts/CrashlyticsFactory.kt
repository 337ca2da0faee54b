/*
 * Koin factory that resolves the FirebaseCrashlytics instance from the given scope, using the
 * stored qualifier and parameters, each time it is invoked.
 */
package app.contacts

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CrashlyticsFactory(private val registry: Scope, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) :
  () -> Any? {
  operator override fun invoke(): Any? {
    return registry.get(FirebaseCrashlytics::class, qualifier, parameters)
  }
}
