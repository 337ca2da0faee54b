/*
 * Collects Koin bean definitions into a list, forcing eager creation or override on each added
 * definition when the collector's own flags ask for it.
 */
package app.di2

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Options
import org.koin.dsl.ScopeDSL

class DefinitionCollector(
  private val allowEager: Boolean,
  private val allowOverride: Boolean
) {
  val definitions : ArrayList<BeanDefinition<*>> = ArrayList()
  val scopes : ArrayList<ScopeDSL> = ArrayList()

  /**
   * Each flag ends true if either the passed options or the collector's flag sets it, and the
   * result replaces the definition's previous option values.
   */
  private fun applyOptions(
    definition: BeanDefinition<*>,
    options : Options
  ) {
    val createdAtStart = options.isCreatedAtStart || allowEager
    val override = options.override || allowOverride
    val def = definition.options
    def.isCreatedAtStart = createdAtStart
    def.override = override
  }

  fun <T> addDefinition(definition: BeanDefinition<T>, options: Options) {
    applyOptions(definition, options)
    definitions.add(definition)
  }
}
