package app.consent;

import app.account.server.Account2;
import app.persistence.FileMetadataHandle;

/**
 * Persistence descriptor for UserConsent business objects.
 */
public final class ConsentDescriptor extends FileMetadataHandle
{
	/** Creates a new descriptor instance. */
	public ConsentDescriptor(Account2 a)
	{
		super(a);
	}

	@Override
	public final String getCacheKey()
	{
		// Fixed cache name for consent objects; stored entries are looked up under it.
		return "consent";
	}
}
