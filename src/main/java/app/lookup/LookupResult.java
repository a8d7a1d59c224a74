/*
 * Persistence handle for an account under the fixed cache key "version". getValue casts whatever
 * load returns to VersionInfo, so a stored object of another type fails with ClassCastException.
 */
package app.lookup;

import app.account.server.Account2;
import app.persistence.FileMetadataHandle;

import com.sap.sports.teamone.base.api.VersionInfo;

/**
 * The "version" persistence of an account: the API version information of its backend.
 */
public final class LookupResult extends FileMetadataHandle {

    public LookupResult(Account2 account) {
        super(account);
    }

    @Override
    public final String getCacheKey() {
        return "version";
    }

    /** The stored version information, or null if there is none. */
    public final VersionInfo getValue() {
        return (VersionInfo) load();
    }
}
