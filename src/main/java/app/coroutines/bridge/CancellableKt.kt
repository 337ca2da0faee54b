/*
 * Starts or resumes coroutines through their dispatcher in cancellable mode. Any exception thrown
 * while doing so reaches the completion as a failure result instead of escaping to the caller. The
 * opt-in is needed for the internal kotlinx.coroutines call.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines.bridge

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

// Resumes this continuation through its dispatcher; failures go to the given completion.
internal fun Continuation<Unit>.resumeCancellable(completion: Continuation<*>) {
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (ex: Throwable) {
        completion.resumeWith(Result.failure(ex))
    }
}

internal fun <R, T> (suspend (R) -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((Throwable) -> Unit)? = null
) {
    try {
        // Builds the coroutine unintercepted, wraps it with the dispatcher from the completion's
        // context, and resumes it with Unit, passing onCancellation along.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (ex: Throwable) {
        completion.resumeWith(Result.failure(ex))
    }
}
