/*
 * Maps an account id to its directory under the shared storage directory and removes that
 * directory.
 */
package storage;

import app.sync.SyncManagerBase;
import com.sap.sports.mobile.android.util.StreamUtil;

import java.io.File;

/**
 * The files of an account: one directory per account id below the storage directory.
 */
public final class AccountStorage {

    private AccountStorage() {}

    /**
     * Deletes the directory of the account with everything in it.
     *
     * @param accountId id of the account
     */
    public static void delete(String accountId) {
        // The id is used directly as the directory name. Directories of other accounts sit beside
        // it and are left alone.
        StreamUtil.deleteDirectory(new File(SyncManagerBase.storageDir, accountId));
    }
}
