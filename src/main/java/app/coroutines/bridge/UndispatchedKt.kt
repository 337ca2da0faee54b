/*
 * Starts a suspend block directly on the calling thread instead of through a dispatcher, so it
 * runs synchronously until it first suspends. A result returned without suspending, or an
 * exception thrown before suspension, is handed to the completion. For a ScopeCoroutine, it is
 * instead driven through the job's completing state. The suppression allows access to internal
 * kotlinx.coroutines members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.bridge

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverFromStackFrame
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// Runs the block in the current thread until its first suspension, with the completion's context installed.
@Suppress("UNCHECKED_CAST")
internal fun <R, T> (suspend (R) -> T).startCoroutineUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    // Debug probes may wrap the completion, and the wrapped one is used for both invocation and
    // resumption.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // Installs the completion's thread context for the call; the finally block restores it
        // even when the block throws.
        val result = updateThreadContext(context, null)
        try {
            (this as (R, Continuation<T>) -> Any?).invoke(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, result)
        }
    } catch (ex: Throwable) {
        actualCompletion.resumeWith(Result.failure(ex))
        // Returning here keeps a failed start from also being resumed with success.
        return
    }
    // When the block suspended, it resumes the completion itself later.
    if (value !== COROUTINE_SUSPENDED)
        actualCompletion.resumeWith(Result.success(value as T))
}

@Suppress("UNCHECKED_CAST")
internal fun <T, R> ScopeCoroutine<T>.startCoroutineUndispatchedResult(
    value: R,
    block: suspend (R) -> T
): Any?{
    // Turning the exception into CompletedExceptionally routes it through makeCompletingOnce like
    // a normal result.
    val result = try {
        (block as (R, Continuation<T>) -> Any?).invoke(value, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    return if (result === COROUTINE_SUSPENDED) {
        COROUTINE_SUSPENDED
    } else {
        val state = makeCompletingOnce(result)
        // Children are still running, so the caller suspends until the coroutine completes after
        // them.
        if (state === COMPLETING_WAITING_CHILDREN) {
            COROUTINE_SUSPENDED
        } else {
            if (state is CompletedExceptionally) {
                val exception = state.cause
                val continuation = uCont
                // When recovery is enabled and uCont is a stack frame, the rethrown exception gets
                // a recovered stack trace.
                throw if (RECOVER_STACK_TRACES && continuation is CoroutineStackFrame)
                    recoverFromStackFrame(exception, continuation)
                else
                    exception
            }
            state.unboxState()
        }
    }
}
