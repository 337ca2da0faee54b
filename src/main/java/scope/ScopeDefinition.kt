/*
 * Groups instance factories under one qualifier so that release can drop them together.
 */
package scope

import org.koin.core.instance.InstanceFactory
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ScopeDefinition constructor(val qualifier: Qualifier) {
    val factories = HashSet<InstanceFactory<*>>()

    fun release(instance: Scope) {
        factories
            .forEach { def ->
                def
                    .drop()
            }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScopeDefinition)
            return false
        // Equality and hashCode use only the qualifier, so definitions with different factory sets
        // still count as duplicates in a set or map.
        if (qualifier != other.qualifier) return false
        return true
    }

    override fun hashCode(): Int = qualifier.hashCode()
    override fun toString(): String {
        return "ScopeDefinition(qualifier=$qualifier)"
    }

}
