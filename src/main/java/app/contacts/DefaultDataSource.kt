package app.contacts

/**
 * Default implementation for [FlowProvider] interface.
 */
class DefaultDataSource : FlowProvider
