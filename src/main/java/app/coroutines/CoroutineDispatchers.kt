/*
 * Exposes the kotlinx.coroutines default, IO and main dispatchers through one object, suppressing
 * visibility checks so the library's internal schedulers can be referenced directly.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlinx.coroutines.CoroutineDispatcher

object CoroutineDispatchers {

  @JvmStatic
  val defaultDispatcher: CoroutineDispatcher = kotlinx.coroutines.scheduling.DefaultScheduler

  private val unconfinedDispatcher = kotlinx.coroutines.Unconfined

  @JvmStatic
  val ioDispatcher: CoroutineDispatcher = kotlinx.coroutines.scheduling.DefaultIoScheduler

  @JvmStatic
  val mainDispatcher
    get() = kotlinx.coroutines.internal.MainDispatcherLoader.dispatcher
}
