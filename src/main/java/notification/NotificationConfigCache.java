/*
 * Per-account file metadata handle whose cache entry is stored under the key notificationConfig.
 */
package notification;

import app.account.server.Account2;
import app.persistence.FileMetadataHandle;

public final class NotificationConfigCache extends FileMetadataHandle {
    @Override
    public final String getCacheKey() {
        return "notificationConfig";
    }

    public NotificationConfigCache(Account2 account2) {
        super(account2);
    }
}
