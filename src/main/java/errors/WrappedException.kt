/*
 * Exception subclass that keeps a message and passes parent on as its cause.
 */
package errors

class WrappedException(msg: String, parent: Exception) : Exception(msg, parent)
