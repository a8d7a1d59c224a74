package app.feed.media;

import android.os.Handler;

import androidx.preference.PreferenceManager;

import app.account.AccountRecord;
import app.media.MediaDownloadTask;
import app.sync.SyncManagerBase;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.util.HashMap;

/**
 * Action that triggers a media data download for a single FeedItemAttachment if currently media download
 * is enabled and the current network allows downloads.
 */
public final class AutoMediaDownloader implements Runnable {

    /**
     * Kept apart from the image downloader's map, so both may track the same file id.
     */
    public static final HashMap activeRequests = new HashMap();
    public final AccountRecord context;
    public final FeedItemAttachment attachment;
    public final String fileId;
    public final Handler handler = new Handler();
    public int attempts = 0;
    /**
     * Retries every 15 s, up to 100 attempts, which is about 25 minutes.
     */
    private static final   int RETRY_INTERVAL = 15000;   // 15 seconds
    private static final   int RETRY_COUNT = 100;

    /**
     * Uses the passed context to trigger a delayed download for the passed attachment.
     * @param ctx
     * @param from
     * @param fileId
     */
    public AutoMediaDownloader(AccountRecord ctx, FeedItemAttachment from, String fileId) {
        context = ctx;
        attachment = from;
        this.fileId = fileId;
    }

    public static boolean isMediaDownloadEnabled() {
        String prefValue = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext).getString("prefMediaDownload", "1");
        return !"0".equals(prefValue);
    }

    /**
     * Removes this download from the active requests.
     * No side effect if this can not be found there.
     */
    public void removeFromActive() {
        synchronized (activeRequests) {
            activeRequests.remove(fileId);
        }
    }

    /**
     * Completion is checked in preview storage, not attachment storage.
     */
    public void scheduleRetry() {
        synchronized(this) {
            handler.removeCallbacks(this);
            if (isMediaDownloadEnabled()
                    && attempts < RETRY_COUNT
                    && !context.previewStorage.contains(attachment.fileId)) {
                handler.postDelayed(this, RETRY_INTERVAL);
            } else {
                removeFromActive();
            }
        }
    }

    public void cancelPending() {
        synchronized (this) {
            handler.removeCallbacks(this);
            removeFromActive();
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            handler.removeCallbacks(this);
            // The post-increment counts this run as an attempt before the network check, so a
            // blocked network also uses up the limit.
            if (isMediaDownloadEnabled()
                    && attempts++ < RETRY_COUNT
                    && !context.previewStorage.contains(attachment.fileId)) {
                if (SyncManagerBase.monitor.isMediaDownloadEnabled()) {
                    // The task gets this runnable so it can reschedule or cancel when it ends.
                    new MediaDownloadTask(context, attachment, this).schedule((byte) 0);
                } else {
                    handler.postDelayed(this, RETRY_INTERVAL);
                }
            } else {
                removeFromActive();
            }
        }
    }

}
