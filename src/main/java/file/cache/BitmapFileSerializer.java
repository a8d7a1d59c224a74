package file.cache;

import storage.FileStore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;

import app.util.Logger;
import app.util.BitmapUtils;
import app.account.AccountCache;
import app.account.AccountRecord;
import app.feed.ui.FeedCacheEntry;
import app.feed.media.DownloadMetadataCache;

import app.media.ImageFileLoader;
import app.media.PdfThumbnailTask;
import app.media.VideoPreviewTask;

import com.sap.sports.teamone.v2.attachment.SportsFileMetadata;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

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
     * Fetches the preview of the media file with the given id into this store as its grid tile gets it, by the task
     * of its attachment's type in the account's room caches: an image's content at preview width, a video's preview
     * picture, a PDF's first page. These tasks follow the download setting and the throttling. Other files have no
     * preview to fetch. Failures are logged; nothing is stored then.
     */
    public final void fetch(String fileId) {
        AccountRecord account = getAccount();
        FeedItemAttachment attachment = null;
        if (account != null) {
            ArrayList caches;
            synchronized (account.persistenceObjects) {
                caches = new ArrayList(account.persistenceObjects.values());
            }
            for (Object cache : caches) {
                if (cache instanceof FeedCacheEntry) {
                    for (FeedItemAttachment a : ((FeedCacheEntry) cache).collectMediaAttachments()) {
                        attachment = fileId.equals(a.fileId) ? a : attachment;
                    }
                }
            }
        }
        int type = attachment == null ? FeedItemAttachment.AT_UNKNOWN : attachment.attachmentType();
        try {
            if (type == FeedItemAttachment.AT_IMAGE) {
                new ImageFileLoader(account, attachment, (byte) 2, null).compute();
            } else if (type == FeedItemAttachment.AT_VIDEO) {
                new VideoPreviewTask(account, attachment, (byte) 2, null).compute();
            } else if (type == FeedItemAttachment.AT_PDF) {
                new PdfThumbnailTask(account, attachment, (byte) 2, null).compute();
            }
        } catch (Exception e) {
            Logger.error(BitmapFileSerializer.class, "Error fetching preview bitmap: " + e.getMessage());
        }
    }
}
