/*
 * Logger that discards every message; its ERROR threshold only affects isLoggable.
 */
package logging

class NoOpLogger : Logger(level = LogLevel.ERROR) {
    override fun log(level: LogLevel, msg: String) {}
}
