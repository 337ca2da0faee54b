/*
 * Koin qualifier keyed by a string. Separate instances with equal strings are equal and hash
 * alike.
 */
package app.values

import org.koin.core.qualifier.Qualifier

class NameValue(override val value: String) : Qualifier{
    override fun toString(): String {
        return value
    }
    override fun equals(other: Any ?) :Boolean {
        return(
              (this === other) || ((other is NameValue) && (value == other.value) )
                )
    }

    override fun hashCode() = value.hashCode()
}
