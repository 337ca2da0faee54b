/*
 * String helpers for parsing dates in several formats, splitting on slashes, normalizing phone
 * numbers, stripping accents and cleaning file names.
 */
package app.backup.util

import android.annotation.SuppressLint
import android.telephony.PhoneNumberUtils
import android.widget.TextView
import java.text.DateFormat
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

@SuppressLint("SimpleDateFormat")
fun String.parseLocalizedDate(view: TextView? = null): DateTime {
    // The current date-time is the fallback when no pattern parses.
    var dateTime = DateTime()

    for (format in getDateFormatPatterns()) {
        try {
            // A pattern that does not match throws here, and the loop moves on to the next one.
            val myDate = DateTime.parse(this, DateTimeFormat.forPattern(format))
            try {
                dateTime = myDate
                val localizedSDF = DateFormat
                    .getDateInstance(DateFormat.MEDIUM, Locale.getDefault()) as SimpleDateFormat
                var localizedSDFPattern = localizedSDF.toLocalizedPattern()
                // For a year-less match such as "03-15" with "MM-dd", the year is dropped from the
                // display pattern and set to the current year.
                if (!format.contains("y")) {
                    localizedSDFPattern = localizedSDFPattern.replace("y", "").trim()
                    dateTime = myDate.withYear(DateTime().year)
                }

                // When a view is given, it shows the date in the locale's medium format.
                view?.text = dateTime.toString(localizedSDFPattern)
                // If formatting throws, dateTime already holds the parsed value. A later pattern
                // may replace it; otherwise that value is returned.
                return dateTime
            } catch (ignored: Exception) {
            }
        } catch (exception: Exception) {
            // pattern does not match, try the next one
        }
    }

    return dateTime
}

/**
 * Without a slash, indexOf gives -1, so the whole string is returned.
 */
fun String.afterFirstSlash() = this.substring(this.indexOf("/") + 1)

/**
 * For "a/b/c", this removes "/b/c" and gives "a". Without a slash, the suffix is absent and the
 * string comes back unchanged.
 */
fun String.beforeFirstSlash() = this.removeSuffix("/${this.afterFirstSlash()}")

fun String.normalizePhoneNumber() = PhoneNumberUtils.normalizeNumber(this)

/**
 * This is the same as normalizePhoneNumber, but with an explicit String type.
 */
fun String.normalizeTelNumber() : String = PhoneNumberUtils.normalizeNumber(this)

fun String.stripAccents(): String {
    // NFD splits accented letters into base letters plus combining marks, which the pattern then
    // removes, so "é" becomes "e".
    var s = Normalizer.normalize(this, Normalizer.Form.NFD)
    return getCombiningMarksPattern().replace(s, "")
}

/**
 * Spaces are removed, while the other listed characters become underscores. For example, "a b.vcf"
 * gives "ab_vcf".
 */
fun String.sanitizeFileName(): String {
    return this
            .replace("/", "_")
            .replace(".", "_")
            .replace(":", "_")
            .replace(" ", "")
            .replace(",", "_")
            .replace("*", "_")
            .replace("?", "_")
            .replace("\"", "_")
            .replace("<","_")
            .replace(">","_")
            .replace("|","_")
            .replace("\\","_")
}

fun String.removeWhitespace(): String = this.replace(" ", "").replace("\n", "").replace("\r", "")

/**
 * An amount of 0 or less gives an empty string.
 */
fun String.repeat(amount: Int) = buildString {
    for (indexx in 1..amount)
        this@buildString.append(this@repeat)
}

/**
 * The first letter is returned accent-free and upper-cased in the default locale. An empty string
 * gives "A".
 */
fun String.initialLetter(): String =
    this.stripAccents().firstOrNull()?.toString()?.toUpperCase(Locale.getDefault()) ?: "A"
