/*
 * Holds what a ViewModel request needs: the class, the lifecycle owner, an optional Koin
 * qualifier, and optional suppliers for the store owner and for the definition parameters.
 */
package viewmodel.params

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class ViewModelParameters<T : Any>(
  val clazz: KClass<T>,
  val owner: LifecycleOwner,
  val qualifier: Qualifier? = null,
  val store: (() -> ViewModelStoreOwner)? = null,
  val parameters: (() -> DefinitionParameters)? = null,
)
