/*
 * Gives each person's details their own key in the account's persistence: the key is
 * "DetailedPerson-" followed by the personId passed in, so id 42 gives DetailedPerson-42.
 */
package app.sync;

import app.account.server.Account2;
import app.persistence.FileMetadataHandle;

/**
 * The "DetailedPerson-<personId>" persistence of an account: the details of one person.
 */
public final class DetailedPersonPersistence extends FileMetadataHandle {
    public final String personId;

    public DetailedPersonPersistence(Account2 account, String personId) {
        super(account);
        this.personId = personId;
    }

    @Override
    public final String getCacheKey() {
        return "DetailedPerson-" + personId;
    }
}
