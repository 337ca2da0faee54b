/*
 * Shorthand that wraps the given string in a NameValue qualifier.
 */
package app.values

fun of(name: String) = NameValue(name)
