package scope

import app.values.Qualifier
import factory.InstanceFactory
import instances.InstanceContext

class ScopeDefinition constructor(val qualifier: Qualifier) {
    val factories = HashSet<InstanceFactory<*>>()

    fun release(instance: KoinRegistry) {
        factories
            .forEach { def ->
                def
                    .callback()
                    ?.release(InstanceContext(registry = instance))
            }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScopeDefinition)
            return false
        if (qualifier != other.qualifier) return false
        return true
    }

    override fun hashCode(): Int = qualifier.hashCode()
    override fun toString(): String {
        return "ScopeDefinition(qualifier=$qualifier)"
    }

}
