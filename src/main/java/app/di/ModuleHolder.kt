/*
 * Builds the Koin module from AppModule, with both module flags passed as false.
 */
package app.di

import org.koin.dsl.module

val appModule = module(false, false, AppModule)
