/*
 * Builders for colored SpannableStrings; each append returns a new SpannableString and leaves the
 * receiver unchanged.
 */
package app.backup.util

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

fun SpannableString.appendString(s: String): SpannableString = SpannableString(TextUtils.concat(this, s))

fun SpannableString.appendSpannable(s: SpannableString): SpannableString = SpannableString(TextUtils.concat(this, s))

fun buildSpannable(func: () -> SpannableString) = func()

/**
 * The receiver is a color value for the span, for example 0xFFFF0000.toInt() colors the whole text
 * red.
 */
fun Int.colorText(s: CharSequence): SpannableString = applySpan(s, ForegroundColorSpan(this))

// A String is wrapped in a new SpannableString, a SpannableString gets the span itself
private fun applySpan(text: CharSequence, span: Any) = when (text) {
    is String -> SpannableString(text)
    else -> text as? SpannableString ?: SpannableString("")
}.apply {
    // The span covers the whole text. With exclusive-exclusive bounds, text later inserted at
    // either edge is not colored.
    setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}
