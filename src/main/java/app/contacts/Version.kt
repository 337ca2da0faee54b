package app.contacts

/**
 * A dotted version such as "2.4.1". The constructor throws IllegalArgumentException for anything
 * that is not digits separated by dots.
 */
class Version(version: String) : Comparable<Version> {
    private val parts: List<Int>

    init {
        require(version.matches("[0-9]+(\\.[0-9]+)*".toRegex())) { "Invalid version format: $version" }
        parts = version.split(".").map { it.toInt() }
    }

    /**
     * Returns 1 when this version is newer, -1 when it is older and 0 when equal. Missing parts
     * count as 0, so "2.4" equals "2.4.0".
     */
    override fun compareTo(other: Version): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val mine = parts.getOrElse(i) { 0 }
            val theirs = other.parts.getOrElse(i) { 0 }
            if (mine != theirs) return if (mine > theirs) 1 else -1
        }
        return 0
    }
}
