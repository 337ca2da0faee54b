/*
 * Exception subclass carrying only a message string, with no cause attached.
 */
package errors

class TimeoutException(msg: String) : Exception(msg)
