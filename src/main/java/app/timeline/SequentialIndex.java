/*
 * Keeps timed items sorted by start time; each item counts as current from its start until the
 * next item's start, or until its own endTime when that is set. An endTime equal to the sentinel
 * means the item has no end of its own. indexAfter finds the first item starting after a play
 * time, and itemsAt and removeBefore build on it.
 */
package app.timeline;

import app.check.Preconditions;
import app.timing.TimedItem;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Q0_2;

import java.util.ArrayList;

/** <p>A {@link TimedIndex} in which each item lasts until its end time or until the next item starts.</p> */
public final class SequentialIndex implements TimedIndex {

	public final ArrayList<TimedItem> items;

	public SequentialIndex(int kind) {
		switch (kind) {
			case 1:
				items = new ArrayList<TimedItem>();
				return;
			default:
				items = new ArrayList<TimedItem>();
				return;
		}
	}

	// -------------------------------- BEGIN TimedIndex --------------------------------

	@Override
	public ImmutableList itemsAt(long playTime) {
		// Starts 0, 10 and 20 at play time 15 give index 2, so the item starting at 10 is the
		// candidate.
		int index = indexAfter(playTime);
		if (index == 0)
			return ImmutableList.of();
		TimedItem group = items.get(index - 1);
		if ((group.endTime != -9223372036854775807L) && (playTime >= group.endTime))
			return ImmutableList.of();
		return group.values;
	}

	@Override
	public long nextBoundary(long playTime) {
		if (items.isEmpty())
			return Long.MIN_VALUE;

		if (playTime < items.get(0).startTime)
			return items.get(0).startTime;

		for (int i = 1; i < items.size(); i++) {
			TimedItem current = items.get(i);
			if (playTime < current.startTime) {
				TimedItem previous = items.get(i - 1);
				// An end of the previous item that falls before the next start comes first: an
				// item [0,5) followed by a start at 10 gives 5 at play time 3 and 10 at play time
				// 6.
				if ((previous.endTime != -9223372036854775807L) && (previous.endTime > playTime)
						&& (previous.endTime < current.startTime)) {
					return previous.endTime;
				}
				return current.startTime;
			}
		}

		TimedItem last = Q0_2.r(items);
		if (last.endTime != -9223372036854775807L && playTime < last.endTime)
			return last.endTime;
		return Long.MIN_VALUE;
	}

	@Override
	public long previousBoundary(long playTime) {
		if (items.isEmpty() || playTime < items.get(0).startTime)
			return -9223372036854775807L;

		for (int i = 1; i < items.size(); i++) {
			long nextStart = items.get(i).startTime;
			if (playTime == nextStart)
				return nextStart;
			if (playTime < nextStart) {
				TimedItem previous = items.get(i - 1);
				// Once the previous item has ended, its end is nearer than its start; otherwise
				// its start is returned.
				if (previous.endTime != -9223372036854775807L && previous.endTime <= playTime)
					return previous.endTime;
				return previous.startTime;
			}
		}

		TimedItem last = Q0_2.r(items);
		if (last.endTime != -9223372036854775807L && playTime >= last.endTime)
			return last.endTime;
		return last.startTime;
	}

	@Override
	public void clear() {
		items.clear();
	}

	@Override
	public boolean add(TimedItem item, long playTime) {
		Preconditions.checkArgument(item.startTime != -9223372036854775807L);
		boolean isActive = (item.startTime <= playTime)
				&& (item.endTime == -9223372036854775807L || playTime < item.endTime);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (item.startTime >= items.get(i).startTime) {
				items.add(i + 1, item);
				return isActive;
			}
			// An existing item that starts after the new one but at or before playTime supersedes
			// it, so the new item is not reported as active.
			if (items.get(i).startTime <= playTime) {
				isActive = false;
			}
		}
		items.add(0, item);
		return isActive;
	}

	@Override
	public void removeBefore(long playTime) {
		// Removes every item whose start is at or before playTime, since indexAfter points past
		// all of them.
		int index = indexAfter(playTime);
		if (index > 0) {
			items.subList(0, index).clear();
		}
	}

	// -------------------------------- END TimedIndex --------------------------------

	public int indexAfter(long playTime) {
		for (int i = 0; i < items.size(); i++) {
			if (playTime < items.get(i).startTime)
				return i;
		}
		return items.size();
	}

}
