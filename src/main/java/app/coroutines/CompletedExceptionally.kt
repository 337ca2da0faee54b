@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlinx.coroutines.classSimpleName

/**
 * State of a job that completed with [cause].
 *
 * @param handled whether the exception is already marked as handled.
 */
internal open class CompletedExceptionally(
  @JvmField val cause: Throwable,
  handled: Boolean = false
) {
  /**
   * Stored as an int so the field updater can flip it atomically; 1 means handled.
   */
  @JvmField
  @Volatile
  var _handled = if(handled) 1 else 0

  val isHandled: Boolean
    get() = _handled != 0

  /**
   * Only the first caller gets true; later calls find 1 already set and get false.
   */
  fun markHandled(): Boolean = handledUpdater.compareAndSet(this, 0, 1)

  override fun toString(): String = "$classSimpleName[$cause]"

  companion object {
    private val handledUpdater = AtomicIntegerFieldUpdater.newUpdater(
      CompletedExceptionally::class.java,
      "_handled"
    )
  }
}
