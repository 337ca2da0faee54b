/*
 * Base logger whose subclasses implement log; debug, info and error forward to log with a fixed
 * level.
 */
package logging

abstract class Logger(var level: LogLevel) {

    abstract fun log(level: LogLevel, msg: String)

    /**
     * True when lvl is at or above the threshold: with INFO, INFO and ERROR pass but DEBUG fails.
     */
    fun isLoggable(lvl: LogLevel): Boolean = level <= lvl

    final fun debug(msg: String) = log(LogLevel.DEBUG, msg)

    final fun error(msg: String) = log(LogLevel.ERROR, msg)

    final fun info(msg: String) = log(LogLevel.INFO, msg)
}
