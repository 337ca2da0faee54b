/*
 * Null-first comparison helpers: identical references compare equal at once, and only two non-null
 * values reach the real comparison.
 */
package app.util

// Nulls sort before any non-null value
fun <T : Comparable<T>?> compareNullable(o1: T?, o2: T?): Int = when {
    o1 === o2 -> 0
    o1 == null -> -1
    o2 == null -> 1
    else -> o1.compareTo(o2)
}

fun <T> nullSafeComparator(comparator: Comparator<T?>): Comparator<T?> = Comparator { o1, o2 ->
    when {
        o1 === o2 -> 0
        o1 == null -> -1
        o2 == null -> 1
        else -> comparator.compare(o1, o2)
    }
}
