package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

internal class StartCoroutine<T>(
  context: CoroutineContext,
  block: suspend CallLogPermissionChecker.() -> T
) : AwaitableCoroutine<T>(context, false) {
  /**
   * Created without interception and not started; the block runs only once onStart hands it on.
   */
  private val continuation: Continuation<Unit> = block.createCoroutineUnintercepted(this, this)

  override fun onStart() {
    yd.a_2.a(continuation, this)
  }
}
