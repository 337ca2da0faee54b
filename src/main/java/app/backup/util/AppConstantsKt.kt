/*
 * Shared constants and small helpers used by the date parser, the text helpers and contact
 * creation.
 */
package app.backup.util

import android.os.Build
import android.os.Looper
import app.model.ContactRecord

/**
 * This is compiled once and reused by stripAccents through getCombiningMarksPattern.
 */
private val combiningMarksPattern: Regex = Regex("\\p{InCombiningDiacriticalMarks}+")

val defaultColor = -13421773

/**
 * parseLocalizedDate tries these in this order and keeps the first that parses. The patterns
 * without a year get the current year.
 */
fun getDateFormatPatterns() = arrayListOf(
    "yyyy-MM-dd"     ,
    "yyyyMMdd"       ,
    "yyyy.MM.dd"     ,
    "yy-MM-dd"       ,
    "yyMMdd"         ,
    "yy.MM.dd"       ,
    "yy/MM/dd"       ,
    "MM-dd"          ,
    "--MM-dd"        ,
    "MMdd"           ,
    "MM/dd"          ,
    "MM.dd"
)

/**
 * A contact with id 0, empty text fields, empty lists and no photo, for building a new record.
 */
fun createDefaultData() = ContactRecord(
    id = 0,
    prefix = "",
    firstName = "",
    middleName = "",
    surname = "",
    suffix = "",
    nickname = "",
    photo = null,
    phoneNumbers = arrayListOf(),
    emails = arrayListOf(),
    events = arrayListOf(),
    starred = 0,
    addresses = arrayListOf(),
    notes = "",
    company = "",
    jobPosition = "",
    websites = arrayListOf(),
    ims = arrayListOf()
)

/**
 * These literals exceed Int range, so the list is inferred as ArrayList<Long>.
 */
val avatarColors = arrayListOf(
    3436392239,
    3435272283,
    3424220882,
    3422718161,
    3422590887,
    3422583147,
    3426258492,
    3429408568,
    3438640128,
    3437644313
)

/**
 * This is true only when the calling thread's looper is the main looper, and false on threads
 * without a looper.
 */
inline val isOnMainThread: Boolean
    get() = Looper.myLooper() == Looper.getMainLooper()

fun getCombiningMarksPattern() = combiningMarksPattern

inline val isAndroidROrAbove: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
