/*
 * Hands the outcome of a ListenableFuture to a suspended coroutine: when run, it resumes the
 * continuation with the future's value, or cancels or fails it.
 */
package async

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class ResumeRunnable(
    private val continuation: CancellableContinuation<Any?>,
    private val future: ListenableFuture<*>
) : Runnable {
    override fun run() {
        try {
            val result = future.get()
            continuation.resume(result)
        } catch (thr: Throwable) {
            // Unwraps a wrapping exception to its cause, falling back to the thrown one when it
            // has none.
            val e: Throwable = thr.cause ?: thr
            if (thr is CancellationException) {
                continuation.cancel(e)
            } else {
                continuation.resumeWithException(e)
            }
        }
    }
}
