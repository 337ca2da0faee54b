/*
 * Creates a KoinApplication, registers it globally, applies the caller's declaration, builds eager
 * instances and returns it; a second call throws.
 */
package koin.start

import org.koin.core.KoinApplication

fun startKoin(appDeclaration: KoinApplication.() -> Unit): KoinApplication {
    val koinApplication = KoinApplication.init()
    KoinContext.setKoinApplication(koinApplication)
    appDeclaration(koinApplication)
    koinApplication.createEagerInstances()
    return koinApplication
}
