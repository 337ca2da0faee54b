/*
 * Severity levels ordered by declaration, DEBUG < INFO < ERROR, which is what compareTo uses.
 */
package logging

enum class LogLevel {
    DEBUG,
    INFO,
    ERROR;
}
