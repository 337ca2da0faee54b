/*
 * Exception subclass carrying only a message string, with no cause attached.
 */
package errors

class NetworkException(msg: String) : Exception(msg)
