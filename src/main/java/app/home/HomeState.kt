package app.home

/**
 * The storage rows of the home screen. Sizes are in bytes; percentage is the used share, 0 to 100.
 */
sealed class HomeState {
    data class InternalStorage(val percentage: Float, val usedSize: Long, val totalSize: Long) : HomeState()
    data class SdCardStorage(val percentage: Float, val usedSize: Long, val totalSize: Long) : HomeState()
    object SdCardUnavailable : HomeState()
}
