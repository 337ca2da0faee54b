/*
 * Wraps a suspend block as a lazy coroutine: starting its job calls onStart, which sets the
 * prepared block running.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import app.coroutines.bridge.resumeCancellable

/**
 * The final false creates the coroutine inactive, so nothing runs until it is started; true
 * attaches it to the parent job in context.
 */
internal class LazyStandaloneCoroutine<T>(
  context: CoroutineContext,
  block: suspend CoroutineScope.() -> T
) : AbstractCoroutine<T>(context, true, false) {
  /**
   * Created without interception and not started; the block runs only once onStart hands it on.
   */
  private val continuation: Continuation<Unit> = block.createCoroutineUnintercepted(this, this)

  /**
   * Called at the first start only.
   */
  override fun onStart() {
    continuation.resumeCancellable(this)
  }
}
