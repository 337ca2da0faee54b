/*
 * Sends the boxed progress and maximum count to the listener when one is set.
 */
package app.contacts

import kotlin.jvm.internal.Ref

suspend fun reportCalendarRestoreProgress(listener: ProgressListener?, progress: Ref.IntRef, maxCount: Ref.IntRef) {
    listener?.onProgress(progress.element, maxCount.element)
}
