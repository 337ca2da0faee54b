/*
 * Lists the states a splash screen moves through: Loading, then Release carrying a nullable
 * force-update flag, plus Success or Failure of a remote config fetch.
 */
package splash

sealed class SplashState {
    object Loading : SplashState()
    /**
     * Two Releases are equal when their flags match, with null matching only null; a null flag
     * hashes to 0.
     */
    class Release(val forceUpdate: Boolean?) : SplashState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Release) return false

            if (forceUpdate != other.forceUpdate) return false

            return true
        }

        override fun hashCode(): Int {
            return forceUpdate.hashCode()
        }

        override fun toString(): String {
            return "Release(isForceUpdate=$forceUpdate)"
        }
    }

    object Success : SplashState()
    object Failure : SplashState()
}
