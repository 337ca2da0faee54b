/*
 * Gives ids 1, 2, 3 and onward from one atomic counter shared across threads.
 */
package app.contacts

import java.util.concurrent.atomic.AtomicInteger

object IdGenerator {
    private val currentId = AtomicInteger(0)
    fun nextId(): Int {
        return currentId.incrementAndGet()
    }
}
