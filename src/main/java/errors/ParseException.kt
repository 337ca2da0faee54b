/*
 * Exception subclass carrying only a message string, with no cause attached.
 */
package errors

class ParseException(msg: String) : Exception(msg)
