package app.feed.media;

import android.os.Handler;

import androidx.preference.PreferenceManager;

import app.account.AccountRecord;
import app.media.VideoDownloadCallbackTask;
import app.sync.SyncManagerBase;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.util.HashMap;

/**
 * Action that triggers a media data download for a single FeedItemAttachment if currently autodownload
 * is enabled and the current network allows downloads.
 */
public final class AutoImageDownloader implements Runnable {

    /**
     * Shared by all instances and guarded by its own lock; entries are removed by file id when
     * retrying ends.
     */
    public static final HashMap activeRequests = new HashMap();
    public final AccountRecord context;
    public final FeedItemAttachment attachment;
    public final String fileId;
    public final Handler handler = new Handler();
    public int attempts = 0;
    /**
     * Retries every 30 s, up to 100 attempts, which is about 50 minutes.
     */
    private static final   int RETRY_INTERVAL = 30000;   // 0,5 minutes
    private static final   int RETRY_COUNT = 100;

    /**
     * Uses the passed context to trigger a delayed download for the passed attachment.
     * @param ctx
     * @param from
     * @param fileId
     */
    public AutoImageDownloader(AccountRecord ctx, FeedItemAttachment from, String fileId) {
        context = ctx;
        attachment = from;
        this.fileId = fileId;
    }

    public static boolean isAutoDownloadEnabled() {
        String prefValue = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext).getString("prefAutomaticDownload", "0");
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
     * Reschedules after a failed download; attempts is not increased here, only in run.
     */
    public void scheduleRetry() {
        synchronized (this) {
            handler.removeCallbacks(this);
            // Retrying ends when auto download is off, the limit is reached or the file is already
            // stored, and the request is then dropped from the active map.
            if (isAutoDownloadEnabled()
                    && attempts < RETRY_COUNT
                    && !context.attachmentStorage.contains(attachment.fileId)) {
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
            // attempts is increased even when the network blocks the download, so waiting for a
            // network also uses up the limit.
            if (isAutoDownloadEnabled()
                    && attempts++ < RETRY_COUNT
                    && !context.attachmentStorage.contains(attachment.fileId)) {
                // check that the current network allows downloads
                if (!"1".equals(PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext).getString("prefAutomaticDownload", "0")) || SyncManagerBase.monitor.refreshWifiStatus()) {
                    // The download task gets this runnable so it can call scheduleRetry or
                    // cancelPending when it ends.
                    new VideoDownloadCallbackTask(context, attachment, this).schedule((byte) 0);
                } else {
                    handler.postDelayed(this, RETRY_INTERVAL);
                }
            } else {
                removeFromActive();
            }
        }
    }
}
