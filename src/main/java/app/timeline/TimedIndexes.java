/*
 * Declares one shared constant, EMPTY, holding an IndexSentinel instance.
 */
package app.timeline;

import app.index.IndexSentinel;

public interface TimedIndexes {

	IndexSentinel EMPTY = new IndexSentinel(9);

}
