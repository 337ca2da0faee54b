/*
 * Sends every SAX warning, error and fatal error to LogHelper under one tag and returns without
 * rethrowing.
 */
package app.contacts

import org.xml.sax.ErrorHandler
import org.xml.sax.SAXParseException

class LoggingErrorHandler : ErrorHandler {

    override fun error(exception: SAXParseException) {
        LogHelper.logException("SimpleError", exception)
    }

    override fun fatalError(exception: SAXParseException) {
        LogHelper.logException("SimpleError", exception)
    }

    override fun warning(exception: SAXParseException) {
        LogHelper.logException("SimpleError", exception)
    }
}
