package apkset

import parser.ApkSource
import java.io.File

/**
 * What the parser steps work on: the source, the APK files resolved for it, and the groups the
 * steps sort those files into.
 */
class ParserContext(val source: ApkSource, val files: List<File>) {
    val groups = ArrayList<Group>()

    fun findGroup(type: SplitType): Group? = groups.firstOrNull { it.type == type }

    /**
     * The group of type, added when it is not there yet.
     */
    fun groupOf(type: SplitType): Group =
        findGroup(type) ?: Group(type).also { groups.add(it) }

    class Group(val type: SplitType) {
        val entries = ArrayList<ApkEntry>()
    }
}
