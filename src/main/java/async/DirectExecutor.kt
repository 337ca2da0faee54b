/*
 * Runs each submitted command immediately on the calling thread, through one enum instance.
 */
package async

import java.util.concurrent.Executor

enum class DirectExecutor : Executor {
    INSTANCE;

    override fun execute(command: Runnable) = command.run()

    override fun toString(): String = "DirectExecutor"
}
