package com.gartetix

import android.app.Application
import com.google.android.gms.ads.MobileAds
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The Application: keeps its instance, starts Koin with the app's module (where `by inject()` and
 * `by viewModel()` look), initialises ads and creates the [AppOpenManager].
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        startKoin {
            androidContext(this@MyApplication)
            modules(app.di.appModule)
        }
        MobileAds.initialize(this)
        AppOpenManager(this)
    }

    companion object {
        private lateinit var instance: MyApplication

        @JvmStatic
        fun getInstance(): MyApplication = instance
    }
}
