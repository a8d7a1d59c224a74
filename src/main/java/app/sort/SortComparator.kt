/*
 * Orders untyped objects by a rule chosen by comparisonType: persons in pairs, collated strings,
 * numeric prefixes, or room names. An unknown type is accepted at construction and throws only
 * when compare is first called.
 */
package app.sort

import com.sap.sports.teamone.v2.application.fragment.PersonListFragment
import com.sap.sports.teamone.v2.person.Person
import com.sap.sports.teamone.v2.room.Room

import java.util.Comparator

class SortComparator(val comparisonType: Int) : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        when (comparisonType) {
            19 -> {
                val pair1 = o1 as android.util.Pair<*, *>
                val pair2 = o2 as android.util.Pair<*, *>
                // Only the first element of each pair is compared; the second element is ignored.
                return (pair1.first as Person).compareTo(pair2.first as Person)
            }

            20 -> {
                // toString turns a null into "null", which is then collated like any other text.
                val s1 = o1.toString()
                val s2 = o2.toString()
                return PersonListFragment.COLLATOR.compare(s1, s2)
            }

            21 -> {
                val secondSentence: List<String?> = ((o1 as String).split(":"))
                val secondSegment: List<String?> = ((o2 as String).split(":"))
                // Compares the whole numbers before the first colon; for "10:30" against "9:45"
                // the result is 10 - 9 = 1. A prefix that is not numeric throws
                // NumberFormatException.
                return secondSentence[0]!!.toInt() - secondSegment[0]!!.toInt()
            }

            15 -> {
                // Rooms of the room search list (RoomListFragment2), by name in the default locale.
                return PersonListFragment.COLLATOR.compare((o1 as Room).name, (o2 as Room).name)
            }

            else -> throw IllegalArgumentException("Unknown comparisonType $comparisonType")
        }
    }
}
