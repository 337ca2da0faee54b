/*
 * Registers the app's Koin definitions: preferences, Firebase and Google services, system
 * managers, helpers and view models. Koin calls invoke with a module, and invoke hands it to
 * registerDefinitions, which adds every definition. Singles are built once on first request and
 * then shared, factories build a new object on every request, and viewModel entries are kept per
 * owning screen. Each get() inside a definition is resolved lazily from the same container, so the
 * order of declarations does not matter.
 */
package app.di

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.ConnectivityManager
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.android.cts.allbackup.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import app.backup.events.InnerHomeViewModel
import app.backup.workers.BackupViewModel
import app.browse.BrowseViewModel
import app.contacts.ApkExporter
import app.contacts.DefaultDataSource
import app.contacts.FlowProvider
import app.drive.DriveViewModel
import app.home.HomeViewModel
import app.message.MessageViewModel
import app.simcontacts.ContactViewModel
import calendar.CalendarViewModel
import calllogs.CallLogsViewModel
import splash.SplashViewModel
import ui.applications.AppsViewModel
import ui.applications.ArchivedViewModel
import ui.backup.ViewBackupViewModel
import app.contacts.AppPreferences
import app.contacts.CalendarHelper
import app.contacts.CallHistoryHelper
import app.contacts.ContactHelper
import app.contacts.ContactRepository
import app.contacts.MsgHelper
import app.contacts.SmsPreferences
import app.contacts.VcfExporter
import app.contacts.VcfImporter
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named

/**
 * Declares the app's injectable definitions.
 */
object AppModule : Function1<Module, Unit> {

    /**
     * Lets the object stand as a Module receiver function, so ModuleHolder can pass it straight to
     * the module builder.
     */
    override fun invoke(module: Module) {
        registerDefinitions(module)
    }

    fun registerDefinitions(module: Module) {
        module.apply {

            //The lifetime of a single object is the same as the lifetime of the Koin application
            single<SharedPreferences> {
                // The file name is the app_name string resource with "Pref" appended, and it is
                // opened in private mode.
                androidContext().getSharedPreferences(
                    androidContext().resources.getString(R.string.app_name) + "Pref",
                    Context.MODE_PRIVATE
                )
            }

            // A factory, so every injection gets a new wrapper, while the preferences behind it
            // stay the shared single; get() resolves the argument by the constructor's parameter
            // type.
            factory<AppPreferences> {
                AppPreferences(get())
            }


            single<Resources> {
                androidContext().resources
            }

            factory<Gson> {
                Gson()
            }

            // Both Firebase singles only wrap the library's own process-wide instances.
            single<FirebaseRemoteConfig> {
                FirebaseRemoteConfig.getInstance()
            }

            single<FirebaseCrashlytics> {
                FirebaseCrashlytics.getInstance()
            }

            factory<SmsPreferences> {
                SmsPreferences(get())
            }

            // The qualifier keeps these default preferences apart from the unqualified single
            // above, so callers must ask for named("setting_pref") to get them; get() supplies the
            // Context.
            factory<SharedPreferences>(named("setting_pref")) {
                PreferenceManager.getDefaultSharedPreferences(get())
            }

            // These helper factories all build a fresh instance per injection, each taking one
            // dependency resolved by its constructor type.
            factory<ContactRepository> {
                ContactRepository(get())
            }

            factory<MsgHelper> {
                MsgHelper(get())
            }

            factory<CallHistoryHelper> {
                CallHistoryHelper(get())
            }

            factory<CalendarHelper> {
                CalendarHelper(get())
            }

            factory<ApkExporter> {
                ApkExporter(get())
            }

            factory<VcfExporter> {
                VcfExporter(get())
            }

            factory<VcfImporter> {
                VcfImporter(get())
            }

            factory<ContactHelper> {
                ContactHelper(get())
            }

            // The options ask for email, id, profile and an ID token for the drive_client_id
            // resource, plus the PROFILE and DRIVE_FILE scopes, and the sign-in client below
            // reuses this same single.
            single<GoogleSignInOptions> {
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestId()
                    .requestProfile()
                    .requestIdToken(androidApplication().getString(R.string.drive_client_id))
                    .requestScopes(Scope(Scopes.PROFILE), Scope(Scopes.DRIVE_FILE))
                    .build()

                gso
            }

            // No type is given, so Koin registers it under the type that GoogleSignIn.getClient
            // returns.
            single {
                // Built on the application context, which lives as long as the Koin application.
                val mGoogleSignInClient = GoogleSignIn.getClient(androidContext(), get<GoogleSignInOptions>())
                mGoogleSignInClient
            }

            factory {
                // This is a factory, so each injection reads the last signed-in account again and
                // reflects sign-in or sign-out; the result is null when no account is signed in.
                val mGoogleSignInClient = GoogleSignIn.getLastSignedInAccount(get<Context>())
                mGoogleSignInClient
            }

            single<NotificationManager> {
                androidContext().applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }

            single<ConnectivityManager> {
                androidContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            }

            // Callers get a new builder with pending purchases already enabled, then finish it
            // themselves.
            factory<BillingClient.Builder> {
                BillingClient.newBuilder(androidContext()).enablePendingPurchases()
            }

            single<FirebaseAnalytics> {
                FirebaseAnalytics.getInstance(androidContext())
            }

            // Every consumer of FlowProvider gets DefaultDataSource, so changing the binding here
            // changes them all.
            factory<FlowProvider> {
                DefaultDataSource()
            }

            // The backup workers inject it; the view models below serve the screens.
            factory { BackupViewModel(get(), androidApplication()) }
            // viewModel definitions keep one instance per owning screen across configuration
            // changes, unlike the BackupViewModel factory above.
            viewModel { SplashViewModel(get()) }
            viewModel { HomeViewModel(androidApplication()) }
            viewModel { InnerHomeViewModel(get(), androidApplication()) }
            viewModel { MessageViewModel(get(), androidApplication()) }
            viewModel { CallLogsViewModel(get(), androidApplication()) }
            viewModel { CalendarViewModel(get(), androidApplication()) }
            viewModel { ContactViewModel(get(), androidApplication()) }
            viewModel { BrowseViewModel(get(), androidApplication()) }
            viewModel { DriveViewModel(get(), androidApplication()) }
            viewModel { ViewBackupViewModel(get(), androidApplication()) }
            viewModel { AppsViewModel(get(), androidApplication()) }
            viewModel { ArchivedViewModel(get(), androidApplication()) }

        }
    }
}
