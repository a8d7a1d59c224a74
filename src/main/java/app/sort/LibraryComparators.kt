/*
 * Comparator that switches on comparisonType on every call and casts both arguments to the type of
 * the chosen branch. A mismatched argument throws ClassCastException. Any unlisted type, 19 to 21
 * included, falls to the WeightedItem branch. Most branches compare one field or delegate to a key
 * comparison. Branches 11 and 14 chain calls on V_2 and X_2, and 11 creates SortComparator
 * instances with types 13 and 14 as helpers. The list branches 9 to 12 throw on empty lists,
 * because they read the first element or take a maximum.
 */
package app.sort

import androidx.compose.runtime.L_2
import androidx.compose.ui.node.B_2
import androidx.media3.common.n_2

import com.google.common.collect.V_2
import com.google.common.collect.X_2

import java.util.Collections
import java.util.Comparator

import kotlin.Pair

import options.RankedOption
import sampling.Sample
import scoring.ScoredEntry
import tiles.TileEntry
import tiles.TileOrder
import trackselection.RankedTrack
import trackselection.TrackCandidate
import trackselection.TrackGroupEntry
import trackselection.TrackOrdering
import trackselection.TrackScore
import weighting.WeightedItem

/**
 * Library comparators (media3 track selection, compose runtime and ui node ordering, Guava, and
 * others) that the shrinker merged into SortComparator by comparisonType, moved here unchanged.
 *
 * Comparator whose ordering depends on comparisonType. Both arguments must have the type cast in
 * that branch.
 */
class LibraryComparators(val comparisonType: Int) : Comparator<Any?> {
    /**
     * The when is a statement. Each branch returns from compare itself.
     */
    override fun compare(o1: Any?, o2: Any?): Int {
        when (comparisonType) {
            0 -> {
                val gVar: IndexedEntry = o1 as IndexedEntry
                val gVar2: IndexedEntry = o2 as IndexedEntry
                // Ascending by item.index. Equal indexes tie at 0.
                return gVar.item.index.compareTo(gVar2.item.index)
            }

            1 -> {
                val dVar = o1 as TimedEntry
                val dVar2 = o2 as TimedEntry
                // Ascending by time.
                return dVar.time.compareTo(dVar2.time)
            }

            2 -> {
                val bVar: RankedOption = o1 as RankedOption
                val bVar2: RankedOption = o2 as RankedOption
                val c2 = bVar.rank.compareTo(bVar2.rank)
                // Example: two options of rank 1 named "b" and "a" fall through to the name, so
                // "a" comes first.
                return if (c2 != 0) c2 else bVar.name.compareTo(bVar2.name)
            }

            3 -> {
                val nVar: ScoredEntry = o1 as ScoredEntry
                val nVar2: ScoredEntry = o2 as ScoredEntry
                // Higher secondaryScore first, then ascending primaryKey, then ascending
                // secondaryKey.
                var b = nVar2.secondaryScore.compareTo(nVar.secondaryScore)
                // The also stores the primaryKey comparison in b, so it runs only after a
                // secondaryScore tie, and the secondaryKey step runs only after both tie. Example:
                // equal scores and primary keys 1 and 4 give a negative result, so the first
                // argument sorts first.
                if (b == 0 && (nVar.primaryKey.compareTo(nVar2.primaryKey).also { b = it }) == 0) {
                    b = nVar.secondaryKey.compareTo(nVar2.secondaryKey)
                }
                return b
            }

            4 -> {
                val nVar: ScoredEntry = (o1 as ScoredEntry)
                val nVar2: ScoredEntry = (o2 as ScoredEntry)

                // Fully descending: primaryScore, then primaryKey, then secondaryKey, all compared
                // in reverse.
                var b = nVar2.primaryScore.compareTo(nVar.primaryScore)
                // Same chaining as type 3, with the operands swapped at every step.
                if (b == 0 && (nVar2.primaryKey.compareTo(nVar.primaryKey).also { b = it }) == 0) {
                    b = nVar2.secondaryKey.compareTo(nVar.secondaryKey)
                }
                return b
            }

            5 -> {
                val listTile1 = o1 as TileEntry
                val listTile2 = o2 as TileEntry
                // Delegates to TileOrder.compareKeys on the two tiles' keys.
                return TileOrder.compareKeys(listTile1.tile.key, listTile2.tile.key)
            }

            6 -> {
                val pair1 = (o1 as Pair<*, *>)
                val pair2 = (o2 as Pair<*, *>)
                // Orders pairs by span, second minus first; for example (2, 5) has span 3 and
                // comes before (1, 7), which has span 6. Int subtraction can overflow for extreme
                // values.
                return ((pair1.second as Number).toInt() - (pair1.first as Number).toInt()) -
                    ((pair2.second as Number).toInt() - (pair2.first as Number).toInt())
            }

            7 -> {
                val format1: n_2 = o1 as n_2
                val format2: n_2 = o2 as n_2
                // Descending by j through int subtraction. Example: j values 3 and 8 give 5, so
                // the first argument sorts after the second.
                return format2.j - format1.j
            }

            8 -> {
                val i3 = o1 as Int
                val i4 = o2 as Int
                // -1 sorts before every other value and is equal to another -1; for example [3,
                // -1, 1] sorts to [-1, 1, 3].
                return if (i3 == -1) if (i4 == -1) 0 else -1 else if (i4 == -1) 1 else i3 - i4
            }

            9 -> {
                val list1 = (o1 as List<TrackCandidate>)
                val list2 = (o2 as List<TrackCandidate>)
                // Only each list's first candidate decides, and an empty list throws.
                return list1[0].index.compareTo(list2[0].index)
            }

            10 -> {
                // Each list is reduced to its maximum under TrackScore's natural order, and the
                // two maxima are compared with compareScore.
                return (Collections.max(
                    o1 as List<TrackScore>,
                ) as TrackScore).compareScore(
                    Collections.max(
                        o2 as List<TrackScore>,
                    ) as TrackScore,
                )
            }

            11 -> {
                val l1 = o1 as List<RankedTrack>
                val l2 = o2 as List<RankedTrack>
                // Each list is represented by its maximum under comparison 13. Ties are broken by
                // list size and then by each list's maximum under comparison 14.
                val p3 = Collections.max(l1, SortComparator(13)) as RankedTrack
                val p4 = Collections.max(l2, SortComparator(13)) as RankedTrack
                return V_2.g(RankedTrack.compareRank(p3, p4))
                    .a(l1.size, l2.size)
                    .c(
                        SortComparator(14),
                        Collections.max(l1, SortComparator(14)) as RankedTrack,
                        Collections.max(l2, SortComparator(14)) as RankedTrack,
                    )
                    .f()
            }

            12 -> {
                // Only the first entry of each list is compared.
                return (o1 as List<TrackGroupEntry>)[0].compareEntry(
                    (o2 as List<TrackGroupEntry>)[0],
                )
            }

            13 -> {
                val partition1 = o1 as RankedTrack
                val partition2 = o2 as RankedTrack
                // Branch 11 also uses this order to pick each list's maximum.
                return RankedTrack.compareRank(partition1, partition2)
            }

            14 -> {
                val p1 = o1 as RankedTrack
                val p2 = o2 as RankedTrack
                // The order is reversed when the first track is outside the limits or unsupported,
                // and only the first track's flags decide this.
                val rule = if (!p1.withinLimits || !p1.supported) TrackOrdering.defaultOrder.reverse() else TrackOrdering.defaultOrder
                return X_2.a.c(rule, p1.primaryRank, p2.primaryRank).c(rule, p1.secondaryRank, p2.secondaryRank).f()
            }

            15 -> {
                val q1 = o1 as Sample
                val q2 = o2 as Sample
                // Ascending by index, through int subtraction.
                return q1.index - q2.index
            }

            16 -> {
                val q1 = o1 as Sample
                val q2 = o2 as Sample
                // Ascending by weight.
                return q1.weight.compareTo(q2.weight)
            }

            17 -> {
                val f1 = o1 as L_2
                val f2 = o2 as L_2
                // Ascending by b.
                return f1.b.compareTo(f2.b)
            }

            18 -> {
                val n1 = o1 as B_2
                val n2 = o2 as B_2
                val z1 = (n1.O.r.N)
                val z2 = (n2.O.r.N)
                // Compares the N values reached through O.r, and only when they are equal compares
                // the t() results.
                return if (z1 == z2) n1.t().compareTo(n2.t()) else z1.compareTo(z2)
            }

            22 -> {
                val b1 = o1 as ByteArray
                val b2 = o2 as ByteArray
                // Shorter arrays come first; arrays of equal length are compared byte by byte as
                // signed values, so 0x80 sorts before 0x01.
                return if (b1.size != b2.size) (b1.size - b2.size) else {
                    for (i in b1.indices) {
                        if (b1[i] != b2[i]) {
                            // Returns the difference of the first differing bytes. Example: 1 and
                            // 3 give -2. Equal arrays reach 0 below.
                            return (b1[i] - b2[i])
                        }
                    }
                    0
                }
            }

            else -> {
                val dVar = o1 as WeightedItem
                val dVar2 = o2 as WeightedItem
                // Descending by level.
                return dVar2.level.compareTo(dVar.level)
            }
        }
    }
}
