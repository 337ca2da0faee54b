package app.di2

import sf.e_2

class DefinitionCollector(
  private val allowOverride: Boolean,
  private val allowEager: Boolean
) {
  val definitions : ArrayList<sf.b_2<*>> = ArrayList()
  val secondaryDefinitions : ArrayList<cg.b_2> = ArrayList()

  private fun applyOptions(
    definition: sf.b_2<*>,
    options : e_2
  ) {
    // The collector-wide flags can only turn these options on, never off.
    val createdAtStart = options.b() || allowOverride
    val callAtStart = options.a() || allowEager
    val def = definition.g()
    def.c(createdAtStart)
    def.d(callAtStart)
  }

  /**
   * Options are applied before the definition is stored.
   */
  fun <T> addDefinition(definition: sf.b_2<T>, options: e_2) {
    applyOptions(definition, options)
    definitions.add(definition)
  }
}
