package app.contacts

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

object LocaleWrapper {
    /**
     * Returns a context whose resources use the given locale, for attachBaseContext. The base
     * context itself is left unchanged.
     */
    fun wrap(context: Context, locale: Locale): ContextWrapper {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return ContextWrapper(context.createConfigurationContext(configuration))
    }
}
