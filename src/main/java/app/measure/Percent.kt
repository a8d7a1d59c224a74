/*
 * Wraps a Double in a value type that orders, compares and hashes by that number alone; toString
 * adds a percent sign, so 12.5 prints as 12.5%.
 */
package app.measure

class Percent(
    val percent: Double
) : Comparable<Percent> {
    override fun compareTo(other: Percent): Int {
        return percent.compareTo(other.percent)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return when (other) {
            !is Percent -> false
            else -> percent == other.percent
        }
    }

    override fun hashCode(): Int {
        return percent.hashCode()
    }

    override fun toString(): String {
        return "$percent%"
    }
}
