/*
 * Immutable value holding five event-store limits, with a shared default instance; equals and
 * hashCode use all five fields, so two configs built from the same numbers behave as the same key,
 * and toString lists every field by name.
 */
package app.eventstore;

public final class EventStoreConfig
{
	/**
	 * Defaults work out to 10485760 bytes of storage, batches of 200, a 10000 ms timeout, a
	 * cleanup age of 604800000 ms (seven days) and 81920 bytes per row.
	 */
	public static final EventStoreConfig DEFAULT = new EventStoreConfig(
			/* maxStorageSizeInBytes */ 10 * 1024 * 1024,
			/* loadBatchSize */ 200,
			/* criticalSectionEnterTimeoutMs */ 10 * 1000,
			/* eventCleanUpAge */ 1000L * 60 * 60 * 24 * 7,
			/* maxBlobByteSizePerRow */ 1024 * 80
	);

	public final long maxStorageSizeInBytes;
	public final int loadBatchSize;
	public final int criticalSectionEnterTimeoutMs;
	public final long eventCleanUpAge;
	public final int maxBlobByteSizePerRow;

	public EventStoreConfig(long maxStorageSizeInBytes, int loadBatchSize, int criticalSectionEnterTimeoutMs, long eventCleanUpAge, int maxBlobByteSizePerRow)
	{
		this.maxStorageSizeInBytes = maxStorageSizeInBytes;
		this.loadBatchSize = loadBatchSize;
		this.criticalSectionEnterTimeoutMs = criticalSectionEnterTimeoutMs;
		this.eventCleanUpAge = eventCleanUpAge;
		this.maxBlobByteSizePerRow = maxBlobByteSizePerRow;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (o == this)
			return true;

		if (o instanceof EventStoreConfig)
		{
			EventStoreConfig that = (EventStoreConfig) o;
			// Every field is compared by value, so distinct instances with equal numbers are
			// equal.
			return this.maxStorageSizeInBytes == that.maxStorageSizeInBytes
					&& this.loadBatchSize == that.loadBatchSize
					&& this.criticalSectionEnterTimeoutMs == that.criticalSectionEnterTimeoutMs
					&& this.eventCleanUpAge == that.eventCleanUpAge
					&& this.maxBlobByteSizePerRow == that.maxBlobByteSizePerRow;
		}
		return false;
	}

	@Override
	public final int hashCode()
	{
		int hash = 1;
		// Each step multiplies by 1000003 and then XORs in one field; the long fields fold their
		// high 32 bits onto the low ones, matching equals so equal configs hash alike.
		hash *= 1000003;
		hash ^= (int) (maxStorageSizeInBytes ^ (maxStorageSizeInBytes >>> 32));
		hash *= 1000003;
		hash ^= loadBatchSize;
		hash *= 1000003;
		hash ^= criticalSectionEnterTimeoutMs;
		hash *= 1000003;
		hash ^= (int) (eventCleanUpAge ^ (eventCleanUpAge >>> 32));
		hash *= 1000003;
		hash ^= maxBlobByteSizePerRow;
		return hash;
	}

	@Override
	public final String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("EventStoreConfig{");
		sb.append("maxStorageSizeInBytes=");
		sb.append(maxStorageSizeInBytes);
		sb.append(", loadBatchSize=");
		sb.append(loadBatchSize);
		sb.append(", criticalSectionEnterTimeoutMs=");
		sb.append(criticalSectionEnterTimeoutMs);
		sb.append(", eventCleanUpAge=");
		sb.append(eventCleanUpAge);
		sb.append(", maxBlobByteSizePerRow=");
		sb.append(maxBlobByteSizePerRow);
		sb.append("}");
		return sb.toString();
	}
}
