package app.events

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

/**
 * One-off actions from a view model for the screen registered to run them. Each action runs once,
 * while the registered screen is at least started; actions sent before that wait in order. Sent
 * from the main thread, as LiveData.setValue requires.
 */
class EventLiveData<T> {
    private val pending = ArrayDeque<T.() -> Unit>()
    private val signal = MutableLiveData<Unit>()

    fun register(owner: LifecycleOwner, host: T) {
        signal.observe(owner) {
            while (pending.isNotEmpty()) {
                pending.removeFirst().invoke(host)
            }
        }
    }

    fun sendEvent(event: T.() -> Unit) {
        pending.addLast(event)
        signal.value = Unit
    }
}
