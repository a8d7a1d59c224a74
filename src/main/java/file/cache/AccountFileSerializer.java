/*
 * Stores an Account2 in a file as UTF-8 JSON text and rebuilds it through AccountCache.fromJson;
 * the constructor hands file, key and cache to FileStore. Errors on either side are logged, not
 * thrown.
 */
package file.cache;

import storage.FileStore;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.util.Logger;
import app.account.server.Account2;
import app.account.AccountCache;
import com.sap.sports.mobile.android.util.StreamUtil;

/**
 * File serial for storing and loading Account objects.
 */
public final class AccountFileSerializer extends FileStore {
    public AccountFileSerializer(File file, String key, MemoryCache cache) {
        super(file, key, cache);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void write(File file, Object object) {
        // The cast lies outside the try, so an object that is not an Account2 throws
        // ClassCastException to the caller.
        Account2 account = (Account2)object;
        try {
            byte[] bytes = account.toJson().toString().getBytes(StandardCharsets.UTF_8);
            StreamUtil.saveBytes(bytes, file);
        } catch (Exception e) {
            Logger.error(AccountFileSerializer.class, "Error saving account: " + e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object read(File file) {
        Account2 account = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] json = StreamUtil.readBytes(inputStream);
            inputStream.close();
            JSONObject object = new JSONObject(new String(json, StandardCharsets.UTF_8));
            account = AccountCache.fromJson(object);
        } catch (Exception e) {
            Logger.error(AccountFileSerializer.class, "Error loading account: " + e.getMessage());
        }
        // Any failure in opening, reading or parsing leaves account null, so the caller gets null.
        return account;
    }
}
