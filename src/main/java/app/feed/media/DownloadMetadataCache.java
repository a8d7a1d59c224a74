package app.feed.media;

import app.account.AccountRecord;
import app.persistence.FileMetadataHandle;
import app.sync3.SyncHelper;

import com.sap.sports.teamone.v2.attachment.SportsFileMetadata;

/**
 * Util for accessing download meta information storage.
 *
 * Responsible for creation of the cache entries for file meta data.
 */
public final class DownloadMetadataCache extends FileMetadataHandle {

    public final String fileId;
    public final String cacheKey;

    public static final String[] statusMessages = {"Download is ok"
            , "Download is throttled", "Download is blocked", "Download is finally blocked"
    };

    /**
     * Returns 0 ok, 1 throttled, 2 blocked or 3 finally blocked; null metadata counts as ok.
     */
    public static int getThrottleState(SportsFileMetadata md) {
        if (md != null) {
            if (md.downloadIsFinallyBlocked) {
                return 3;
            }
            if (md.downloadIsBlocked) {
                return 2;
            }
            // throttled while the binary log of the time since the first attempt
            // does not exceed twice the number of attempts
            long span = System.currentTimeMillis() - md.downloadFirstAttempt;
            // floor(log2(span in ms)) is compared with twice the attempts; after 3 attempts a span
            // of 100 s (log2 about 16) is above 6, so the file is not throttled.
            if ((span <= 0 ? 0 : 63 - Long.numberOfLeadingZeros(span)) <= (md.downloadAttemptNumber * 2)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Returns the storage cache for the file id.
     * @param context the current account session
     * @param fileId which file to cache
     * @return an instance to a file meta data cache for that file id
     */
    public static DownloadMetadataCache forFileId(AccountRecord context, String fileId) {
        // The persistence object for this key is assumed to be a DownloadMetadataCache.
        return (DownloadMetadataCache) SyncHelper.instance.getOrCreatePersistenceObject(context, "file-" + fileId);
    }

    public DownloadMetadataCache(AccountRecord ctx, String fileId) {
        super(ctx);
        this.fileId = fileId;
        this.cacheKey = "file-".concat(fileId);
    }

    @Override
    public final String getCacheKey() {
        return cacheKey;
    }

    /**
     * Initially created metadata objects are treated as missing.
     */
    @Override
    public final Object filter(Object obj) {
        // Metadata still in its initial state is reported as missing, so getOrCreateMetadata
        // returns a fresh object.
        return obj == null || !((SportsFileMetadata) obj).isInitial() ? obj : null;
    }

    /**
     * Returns the file metadata object or a new one if there is no cached object.
     *
     * @return the metadata with the descriptions of the file id, never null
     */
    public final SportsFileMetadata getOrCreateMetadata() {
        SportsFileMetadata metadata = (SportsFileMetadata) load();
        return metadata != null ? metadata : new SportsFileMetadata();
    }

    /**
     * Updates infos about the opening link stored in the metadata cache for a file.
     * @param target the url that has been opened via link
     * @param hasPlayIcon
     * @param hasThumbnail
     */
    public final void setLinkInfo(String target, boolean hasPlayIcon, boolean hasThumbnail) {
        // Locks on the same cache object as the download task, so link updates and attempt
        // counters do not overwrite each other.
        synchronized (this) {
            SportsFileMetadata metadata = getOrCreateMetadata();
            metadata.linkTargetUrl = target;
            metadata.linkHasPlayIcon = hasPlayIcon;
            metadata.linkHasThumbnail = hasThumbnail;
            save(metadata);
        }
    }
}
