package app.utils

import app.model.ContactPhone

object CollectionsUtils {
    /**
     * The first phone of the list that has a number, or null when there is none.
     */
    fun findPhone(phones: List<ContactPhone>): ContactPhone? =
        phones.firstOrNull { it.number.isNotEmpty() }
}
