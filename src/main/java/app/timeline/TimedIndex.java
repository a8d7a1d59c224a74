/*
 * Contract for collections of timed items queried by play time: add, prune and fetch items, and
 * find neighbouring boundaries.
 */
package app.timeline;

import app.timing.TimedItem;

import com.google.common.collect.ImmutableList;

public interface TimedIndex {

	void clear();

	boolean add(TimedItem item, long playTime);

	void removeBefore(long playTime);

	ImmutableList itemsAt(long playTime);

	long nextBoundary(long playTime);

	long previousBoundary(long playTime);

}
