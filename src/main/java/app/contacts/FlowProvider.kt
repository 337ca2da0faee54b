package app.contacts

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Supplies two execution contexts; implementers inherit the defaults below.
 */
interface FlowProvider {
    /**
     * Each access reads Dispatchers again. Override either getter to supply another context.
     */
    val trailingFlow: CoroutineDispatcher
        get() = Dispatchers.Main

    val leadingFlow: CoroutineDispatcher
        get() = Dispatchers.IO
}
