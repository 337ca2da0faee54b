/*
 * Suspending callback that receives a progress count against a total.
 */
package app.contacts

interface ProgressListener {
    suspend fun onProgress(progress: Int, total: Int)
}
