/*
 * Immutable record tying a stored event to its row id and transport context; equals, hashCode and
 * toString cover all three fields, so records compare by value.
 */
package app.eventstore;

import j3.h;
import j3.i_2;

public final class PersistedEvent
{
	public final long id;

	public final i_2 transportContext;

	public final h event;

	public PersistedEvent(long id, i_2 transportContext, h event)
	{
		this.id = id;
		this.transportContext = transportContext;
		this.event = event;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		} else if (o instanceof PersistedEvent)
		{
			PersistedEvent that = (PersistedEvent) o;
			// transportContext and event are dereferenced without a check here and in hashCode, so
			// both must be non-null.
			return this.id == that.id
					&& this.transportContext.equals(that.transportContext)
					&& this.event.equals(that.event);
		}
		return false;
	}

	@Override
	public final int hashCode()
	{
		int hash = 1;
		hash *= 1000003;
		// The long id is folded to 32 bits by XORing its high and low halves.
		hash ^= (int) (id ^ (id >>> 32));
		hash *= 1000003;
		hash ^= transportContext.hashCode();
		hash *= 1000003;
		hash ^= event.hashCode();
		return hash;
	}

	@Override
	public final String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("PersistedEvent{");
		sb.append("id=");
		sb.append(id);
		sb.append(", transportContext=");
		sb.append(transportContext);
		sb.append(", event=");
		sb.append(event);
		sb.append("}");
		return sb.toString();
	}
}
