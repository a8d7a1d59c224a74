/*
 * Holds a pressure in millimetres of mercury as one Double and orders, compares and hashes
 * instances by that value alone; toString adds the unit, so 120.0 prints as 120.0 mmHg.
 */
package app.measure

class PressureMmHg(
    val pressure: Double
) : Comparable<PressureMmHg> {
    override fun compareTo(other: PressureMmHg): Int {
        return pressure.compareTo(other.pressure)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return when (other) {
            !is PressureMmHg -> false
            else -> pressure == other.pressure
        }
    }

    override fun hashCode(): Int {
        return pressure.hashCode()
    }

    override fun toString(): String {
        return "$pressure mmHg"
    }

    companion object
}
