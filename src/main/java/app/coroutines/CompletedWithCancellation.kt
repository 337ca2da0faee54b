package app.coroutines

/**
 * A result together with the handler to run if the continuation is cancelled.
 */
data class CompletedWithCancellation(
  @JvmField val result: Any?,
  @JvmField val onCancellation: (Throwable) -> Unit
)
