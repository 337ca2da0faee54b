package koin.start

import org.koin.core.KoinApplication

fun startKoin(appDeclaration: KoinApplication.() -> Unit): KoinApplication {
    val koinApplication = KoinApplication.a()
    // Registered before the declaration runs, so a second start throws before any declaration code
    // executes.
    KoinContext.setKoinApplication(koinApplication)
    appDeclaration(koinApplication)
    koinApplication.d()
    return koinApplication
}
