package app.contacts

import app.coroutines.f0_2
import app.coroutines.z0_2

/**
 * Supplies two execution contexts; implementers inherit the defaults below.
 */
interface FlowProvider {
    /**
     * Each access calls z0_2 again. Override either getter to supply another context.
     */
    val trailingFlow: f0_2
        get() = z0_2.c()

    val leadingFlow: f0_2
        get() = z0_2.b()
}
