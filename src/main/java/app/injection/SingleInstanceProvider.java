package app.injection;

final public class SingleInstanceProvider implements C5.a_2
{

	/**
	 * A object which indicates that a provider has not been invoked before.
	 */
	public static final Object UNSET_SENTINEL = new Object();



	/**
	 * Wrap the given delegate in a double checked single instance provider.
	 * 
	 * @param delegate to the underlying scoped provider
	 * @return Returns the wrapped scoped provider
	 */
	public static C5.a_2 of(ScopedProvider delegate)
	{
		// A provider that is already single instance is returned as is, so wrapping twice never
		// adds a second lock.
		if ((Object) delegate instanceof SingleInstanceProvider)
			return delegate;

		SingleInstanceProvider result = new SingleInstanceProvider();
		// The sentinel rather than null marks "not yet created", so a delegate that returns null
		// is stored too.
		result.instance = UNSET_SENTINEL;
		result.delegate = delegate;
		return result;
	}



	// ----- provider ---------------------------------------------------------

	@Override
	final public Object get()
	{
		// Upon creation, instance is set to UNSET_SENTINEL
		if (instance == UNSET_SENTINEL)
		{
			Object toReturn;
			synchronized (this)
			{
				// Re-read under the lock: another thread may have stored the instance between the
				// unlocked check and here.
				toReturn = instance;
				if (instance == UNSET_SENTINEL)
				{
					toReturn = delegate.get();
					// A recursive get() from inside delegate.get() may already have stored a
					// value; only the same object is accepted.
					if (instance == UNSET_SENTINEL || instance == toReturn)
						instance = toReturn;
					else
					{
						String message =
							"Scoped provider was invoked recursively returning different results: " + instance
								+ " & " + toReturn + ". This is likely due to a circular dependency.";
						throw new IllegalStateException(message);
					}
					// The delegate is dropped after the first store so whatever it references can
					// be collected; it is never called again.
					this.delegate = null;
				}

			}
			return toReturn;
		}

		// Fast path once set: one volatile read and no locking.
		return instance;
	}



	/**
	 * Creates the instance; released once the instance is stored.
	 */
	public volatile ScopedProvider delegate;



	/**
	 * The stored instance, or UNSET_SENTINEL before the first call.
	 */
	public volatile Object instance;

}
