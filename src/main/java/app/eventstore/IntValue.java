/*
 * Wraps one immutable int so it can be passed as an object.
 */
package app.eventstore;

public final class IntValue
{
	public final int value;

	public IntValue(int value)
	{
		this.value = value;
	}
}
