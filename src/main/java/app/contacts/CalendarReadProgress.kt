/*
 * Reports read progress to the listener, when present, from both boxed counters.
 */
package app.contacts

import kotlin.jvm.internal.Ref

suspend fun reportCalendarReadProgress(listener: ProgressListener?, progress: Ref.IntRef, count: Ref.IntRef) {
    listener?.onProgress(progress.element, count.element)
}
