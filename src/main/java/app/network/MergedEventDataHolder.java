/*
 * Abstract base that stores the EventData passed to its constructor in a public final field typed
 * as Object.
 */
package app.network;

import event.EventData;

/**
 * The BaseRequest(EventData) constructor of another class that R8 merged into BaseRequest (it only
 * stores its argument in payload; nothing in the tree calls it). Moved here unchanged; not built
 * (build-excluded.txt).
 */
public abstract class MergedEventDataHolder {
	public final Object payload;

	public MergedEventDataHolder(EventData eventData) {
		payload = eventData;
	}
}
