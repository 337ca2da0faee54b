package app.contacts

import app.model.AppItem
import org.junit.Assert.assertEquals
import org.junit.Test

class SortComparatorsTest {

    // Many apps share a size in KB; the size comparators must call them equal, or the sort throws
    // "Comparison method violates its general contract" and the list stays unsorted.
    @Test
    fun sizeComparatorsSortAppsOfEqualSize() {
        val sizes = List(64) { (it % 2).toLong() }
        assertEquals(sizes.sorted(), sizes.map { AppItem(size = it) }.sortedWith(SortComparators.bySizeAsc).map { it.size })
        assertEquals(sizes.sortedDescending(), sizes.map { AppItem(size = it) }.sortedWith(SortComparators.bySizeDesc).map { it.size })
    }
}
