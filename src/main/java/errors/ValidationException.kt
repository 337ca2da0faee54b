/*
 * Exception subclass carrying only a message string, with no cause attached.
 */
package errors

class ValidationException(msg: String) : Exception(msg)
