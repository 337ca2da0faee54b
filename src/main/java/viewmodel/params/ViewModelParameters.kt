package viewmodel.params

import androidx.lifecycle.g0_2
import androidx.lifecycle.q_2
import kotlin.reflect.KClass

/**
 * Holds what a lookup for clazz needs. The optional parts stay null unless given.
 */
class ViewModelParameters<T : Any>(
  val clazz: KClass<T>,
  val owner: q_2,
  val qualifier: yf.a_2? = null,
  val store: (() -> g0_2)? = null,
  val scope: (() -> xf.a_2)? = null,
)
