/*
 * Exception subclass carrying only a message string, with no cause attached.
 */
package errors

class StorageException(s: String) : Exception(s)
