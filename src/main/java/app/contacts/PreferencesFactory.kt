/*
 * Koin factory that fetches SharedPreferences from the given scope, with the stored qualifier and
 * parameters, each time it is invoked.
 */
package app.contacts

import android.content.SharedPreferences
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PreferencesFactory(private val registry: Scope, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) :
  () -> Any? {
  operator override fun invoke(): Any? {
    return registry.get(SharedPreferences::class, qualifier, parameters)
  }
}
