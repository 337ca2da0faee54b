package app.contacts

import model.AppItem
import model.CallLogEntry

/**
 * Shared comparator instances. The stateful ones keep fields between calls.
 */
object SortComparators {

    fun getByNameDesc(): Comparator<AppItem> = byNameDesc

    fun getByNameAsc(): Comparator<AppItem> = byNameAsc

    fun getByValueDesc(): Comparator<AppItem> = byValueDesc

    fun getByValueAsc(): Comparator<AppItem> = byValueAsc

    fun getByCountAsc(): Comparator<AppItem> = byCountAsc

    fun getByCountDesc(): Comparator<AppItem> = byCountDesc

    fun getByDate(): Comparator<CallLogEntry> = byDate

    private val byNameDesc = Comparator<AppItem> { obj1, obj2 -> compareNamesDesc(obj1, obj2) }

    /**
     * A null item, or a null or empty name, is placed before the other item.
     */
    private val byNameAsc = Comparator<AppItem> { left, right ->
        when {
            left?.f().isNullOrEmpty() -> -1
            right?.f().isNullOrEmpty() -> 1
            else -> left!!.f()!!.compareTo(right!!.f()!!)
        }
    }

    /**
     * Despite its name, this orders by s() from smallest to largest, e.g. 5 before 9. If s()
     * throws, the values left from the previous call are compared.
     */
    private val byValueDesc: Comparator<AppItem> =
        object : Comparator<AppItem> {
            private var value2: Long = 0
            private var value1: Long = 0

            override fun compare(o1: AppItem, o2: AppItem): Int {
                try {
                    value1 = o1.s()
                    value2 = o2.s()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return if (value2 > value1) {
                    -1
                } else if (value2 < value1) {
                    1
                } else {
                    0
                }
            }
        }

    /**
     * Despite its name, this orders by s() from largest to smallest, e.g. 9 before 5.
     */
    private val byValueAsc: Comparator<AppItem> =
        object : Comparator<AppItem> {
            private var value1: Long = 0
            private var value2: Long = 0

            override fun compare(o1: AppItem, o2: AppItem): Int {
                try {
                    value1 = o1.s()
                    value2 = o2.s()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return if (value1 > value2) {
                    -1
                } else if (value1 < value2) {
                    1
                } else {
                    0
                }
            }
        }

    private val byCountAsc = Comparator<AppItem> { v1, v2 -> compareCountAsc(v1, v2) }

    private val byCountDesc = Comparator<AppItem> { v1, v2 -> compareCountDesc(v1, v2) }

    /**
     * Entries with a null or empty f() come first. The rest are parsed and compared in reverse, so
     * later dates sort earlier.
     */
    private val byDate = object : Comparator<CallLogEntry> {
        override fun compare(obj1: CallLogEntry?, obj2: CallLogEntry?): Int {
            if (obj1?.f().isNullOrEmpty()) {
                return -1
            } else if (obj2?.f().isNullOrEmpty()) {
                return 1
            } else {
                val instance = AppUtils
                val date1 = instance.fullDateTimeFormat.parse(obj2?.f())
                val date2 = instance.fullDateTimeFormat.parse(obj1?.f())

                return date1.compareTo(date2)
            }
        }
    }

    /**
     * Reverse name order, "b" before "a". A null name throws.
     */
    private fun compareNamesDesc(o1: AppItem, o2: AppItem) =
        o2.f()!!.compareTo(o1.f()!!)

    private fun compareCountAsc(v1: AppItem, v2: AppItem) =
        if (v2.h() > v1.h()) -1 else 1

    private fun compareCountDesc(v1: AppItem, v2: AppItem) =
        if (v1.h() > v2.h()) -1 else 1
}
