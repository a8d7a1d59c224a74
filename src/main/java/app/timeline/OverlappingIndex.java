/*
 * Keeps timed items sorted by start time, with any number of them active at once, each over its
 * half-open interval [startTime, endTime). Every lookup scans from the front and stops at the
 * first item starting after the play time, which relies on add keeping that order. itemsAt returns
 * the values of all active items in ORDER, while the boundary methods report the nearest start or
 * end around a play time.
 */
package app.timeline;

import app.check.Preconditions;
import app.function.FieldExtractor;
import app.timing.TimedItem;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.google.common.collect.l0_2;

import java.util.ArrayList;

/** <p>A {@link TimedIndex} which supports overlapping items with start/end times.</p> */
public final class OverlappingIndex implements TimedIndex {

	public static final Ordering ORDER = Ordering.natural().onResultOf(new FieldExtractor(5))
			.compound(Ordering.natural().reverse().onResultOf(new FieldExtractor(6)));
	public final ArrayList<TimedItem> items = new ArrayList<TimedItem>();

	// -------------------------------- BEGIN TimedIndex --------------------------------

	@Override
	public ImmutableList itemsAt(long playTime) {
		if (items.isEmpty() || playTime < items.get(0).startTime)
			return ImmutableList.of();

		ArrayList<TimedItem> tmp = new ArrayList<TimedItem>();
		for (int i = 0; i < items.size(); i++) {
			TimedItem item = items.get(i);
			if ((playTime >= item.startTime) && (playTime < item.endTime)) {
				tmp.add(item);
			}
			if (playTime < item.startTime)
				break;
		}
		// Active items are re-sorted by ORDER instead of staying in start order, and each item's
		// values are handed to the result builder in that sorted order.
		ImmutableList sorted = ImmutableList.sortedCopyOf(ORDER, tmp);

		l0_2 result = ImmutableList.builder();
		for (int i = 0; i < sorted.size(); i++) {
			TimedItem item = (TimedItem) sorted.get(i);
			result.f(item.values);
		}
		return result.b();
	}

	@Override
	public long nextBoundary(long playTime) {
		// This sentinel marks that no boundary has been found yet and is turned into
		// Long.MIN_VALUE on return. Items [0,10) and [5,8), with a later item starting at 12, give
		// 8 at play time 6.
		long nextBoundary = -9223372036854775807L;
		for (int i = 0; i < items.size(); i++) {
			long startBoundary = items.get(i).startTime;
			long endBoundary = items.get(i).endTime;
			if (playTime >= startBoundary) {
				if (playTime < endBoundary) {
					if (nextBoundary == -9223372036854775807L) {
						nextBoundary = endBoundary;
					} else {
						nextBoundary = Math.min(nextBoundary, endBoundary);
					}
				}
			} else {
				if (nextBoundary == -9223372036854775807L) {
					nextBoundary = startBoundary;
				} else {
					nextBoundary = Math.min(nextBoundary, startBoundary);
				}
				break;
			}
		}
		return (nextBoundary != -9223372036854775807L) ? nextBoundary : Long.MIN_VALUE;
	}

	@Override
	public long previousBoundary(long playTime) {
		if (items.isEmpty() || playTime < items.get(0).startTime)
			return -9223372036854775807L;

		// The result is the latest end already reached or start already passed; items [0,10) and
		// [5,8) at play time 9 give 8.
		long result = items.get(0).startTime;
		for (int i = 0; i < items.size(); i++) {
			long startBoundary = items.get(i).startTime;
			long endBoundary = items.get(i).endTime;
			if (endBoundary <= playTime) {
				result = Math.max(result, endBoundary);
			} else if (startBoundary > playTime) {
				break;
			} else {
				result = Math.max(result, startBoundary);
			}
		}
		return result;
	}

	@Override
	public void clear() {
		items.clear();
	}

	@Override
	public boolean add(TimedItem item, long playTime) {
		Preconditions.checkArgument(item.startTime != -9223372036854775807L);
		Preconditions.checkArgument(item.timeOffset != -9223372036854775807L);
		boolean isActive = (item.startTime <= playTime) && (playTime < item.endTime);
		for (int i = items.size() - 1; i >= 0; i--) {
			// Inserting after the last item with an equal or earlier start keeps the list sorted
			// and puts items with equal starts in arrival order.
			if (item.startTime >= items.get(i).startTime) {
				items.add(i + 1, item);
				return isActive;
			}
		}
		items.add(0, item);
		return isActive;
	}

	@Override
	public void removeBefore(long playTime) {
		for (int i = 0; i < items.size(); i++) {
			long startBoundary = items.get(i).startTime;
			// Only items that started and ended strictly before playTime are dropped, so one
			// ending exactly at playTime stays. The index steps back after each removal so the
			// shifted item is not skipped.
			if ((playTime > startBoundary) && (playTime > items.get(i).endTime)) {
				items.remove(i);
				i--;
			} else if (playTime < startBoundary) {
				break;
			}
		}
	}

	// -------------------------------- END TimedIndex --------------------------------

}
