package app.contacts

import app.model.AppItem
import app.model.CallLogEntry

/**
 * Shared comparator instances. The stateful ones keep fields between calls.
 */
object SortComparators {

    val byNameDesc = Comparator<AppItem> { obj1, obj2 -> compareNamesDesc(obj1, obj2) }

    /**
     * A null item, or a null or empty name, is placed before the other item.
     */
    val byNameAsc = Comparator<AppItem> { left, right ->
        when {
            left?.name.isNullOrEmpty() -> -1
            right?.name.isNullOrEmpty() -> 1
            else -> left!!.name.compareTo(right!!.name)
        }
    }

    /**
     * Orders by timestamp from smallest to largest (oldest first), e.g. 5 before 9.
     */
    val byDateAsc: Comparator<AppItem> =
        object : Comparator<AppItem> {
            private var value2: Long = 0
            private var value1: Long = 0

            override fun compare(o1: AppItem, o2: AppItem): Int {
                try {
                    value1 = o1.timestamp
                    value2 = o2.timestamp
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
     * Orders by timestamp from largest to smallest (newest first), e.g. 9 before 5.
     */
    val byDateDesc: Comparator<AppItem> =
        object : Comparator<AppItem> {
            private var value1: Long = 0
            private var value2: Long = 0

            override fun compare(o1: AppItem, o2: AppItem): Int {
                try {
                    value1 = o1.timestamp
                    value2 = o2.timestamp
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

    /**
     * Newest file first: the order the app list is loaded in.
     */
    val byLoadOrder: Comparator<AppItem> = byDateDesc

    val bySizeAsc = Comparator<AppItem> { v1, v2 -> compareSizeAsc(v1, v2) }

    val bySizeDesc = Comparator<AppItem> { v1, v2 -> compareSizeDesc(v1, v2) }

    /**
     * Entries with a null or empty time come first. The rest are parsed and compared in reverse, so
     * later dates sort earlier.
     */
    val byDate = object : Comparator<CallLogEntry> {
        override fun compare(obj1: CallLogEntry?, obj2: CallLogEntry?): Int {
            if (obj1?.time.isNullOrEmpty()) {
                return -1
            } else if (obj2?.time.isNullOrEmpty()) {
                return 1
            } else {
                val instance = AppUtils
                val date1 = instance.fullDateTimeFormat.parse(obj2?.time)
                val date2 = instance.fullDateTimeFormat.parse(obj1?.time)

                return date1.compareTo(date2)
            }
        }
    }

    /**
     * Reverse name order, "b" before "a".
     */
    private fun compareNamesDesc(o1: AppItem, o2: AppItem) =
        o2.name.compareTo(o1.name)

    private fun compareSizeAsc(v1: AppItem, v2: AppItem) =
        v1.size.compareTo(v2.size)

    private fun compareSizeDesc(v1: AppItem, v2: AppItem) =
        v2.size.compareTo(v1.size)
}
