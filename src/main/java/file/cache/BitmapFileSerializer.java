package file.cache;

import app.sync.SyncManagerBase;

import storage.FileStore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import app.util.Logger;
import app.util.BitmapUtils;
import app.account.AccountCache;
import app.account.AccountRecord;
import app.account.server.NavigationHolder;
import app.feed.ImageLoader;
import app.feed.media.DownloadMetadataCache;

import com.sap.sports.teamone.v2.attachment.SportsFileMetadata;

/**
 * File serial for storing and loading bitmap objects.
 */
public final class BitmapFileSerializer extends FileStore {
    public BitmapFileSerializer(File file, String key, MemoryCache cache) {
        super(file, key, cache);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void write(File file, Object object) {
        Bitmap bitmap = (Bitmap)object;
        try {
            // The number is passed as the save quality argument of BitmapUtils.saveBitmap.
            BitmapUtils.saveBitmap(bitmap, file, 96);
        } catch (Exception e) {
            Logger.error(BitmapFileSerializer.class, "Error saving bitmap: " + e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object read(File file) {
        Bitmap bitmap = null;
        try {
            // decodeFile returns null for a missing or undecodable file, so read can return null
            // without logging.
            bitmap = BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            Logger.error(BitmapFileSerializer.class, "Error loading bitmap: " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Returns the bitmap held in the memory cache under key, or null; the file is not read.
     */
    public final Object getCached(String key) {
        return cache != null ? cache.get(key) : null;
    }

    /**
     * Returns the account whose directory holds this store (the store directory lies in the
     * account directory, which is named by the account id), or null.
     */
    public final AccountRecord getAccount() {
        File accountDir = directory.getParentFile();
        return accountDir == null ? null : (AccountRecord) AccountCache.instance.findById(accountDir.getName());
    }

    /**
     * Whether the file with the given id may be fetched now: its account is known and the
     * downloads of the file are neither throttled nor blocked.
     */
    public final boolean shouldFetch(String fileId) {
        AccountRecord account = getAccount();
        if (account == null) {
            return false;
        }
        SportsFileMetadata metadata = (SportsFileMetadata) DownloadMetadataCache.forFileId(account, fileId).load();
        return DownloadMetadataCache.getThrottleState(metadata) == 0;
    }

    /**
     * Downloads the content of the media file with the given id into the attachment storage of
     * the account, unless it is there already or the download setting forbids it now, and stores it here as a bitmap
     * of preview width.
     * Failures are logged; nothing is stored then.
     */
    public final void fetch(String fileId) {
        AccountRecord account = getAccount();
        if (account == null) {
            return;
        }
        try {
            File contentFile = account.attachmentStorage.getFile(fileId);
            // Downloads follow the user's download setting (Wi-Fi only by default), as the attachments' tasks do.
            if (!contentFile.canRead() && SyncManagerBase.monitor.isMediaDownloadEnabled()) {
                NavigationHolder.instance.fileRequest.executeWithRetry(account, "/sap/sports/fnd/api/media/v1/service/rest/media/file/" + fileId + "/content", contentFile);
            }
            Bitmap bitmap = contentFile.canRead() ? BitmapUtils.decodeScaledFile(contentFile, ImageLoader.previewWidth) : null;
            if (bitmap != null) {
                put(bitmap, fileId);
            }
        } catch (Exception e) {
            Logger.error(BitmapFileSerializer.class, "Error fetching preview bitmap: " + e.getMessage());
        }
    }
}
