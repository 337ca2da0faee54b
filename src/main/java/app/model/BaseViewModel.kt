/*
 * Base for view models that also get dependencies through Koin.
 */
package app.model

import androidx.lifecycle.ViewModel
import org.koin.core.component.KoinComponent

abstract class BaseViewModel : ViewModel(), KoinComponent
