package keys

/** Implementations must supply their own hash code. */
interface Keyed<T> {
    override fun hashCode(): Int
}
