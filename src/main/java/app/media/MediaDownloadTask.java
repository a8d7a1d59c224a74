/*
 * A video preview download at priority 2 with no listener that reports its outcome to an
 * AutoMediaDownloader instead. Both outcomes release the task while holding the downloader's
 * monitor, then tell the downloader what to do next. A preview the backend is still processing
 * asks for a retry, and anything else, success included, cancels its pending work.
 */
package app.media;

import app.account.AccountRecord;
import app.feed.media.AutoMediaDownloader;

import com.sap.sports.teamone.v2.backend.ex.VideoPreviewProcessedByBackendException;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

/**
 * Video preview download at priority 2 with no listener, reporting to an AutoMediaDownloader
 * instead.
 */
public final class MediaDownloadTask extends VideoPreviewTask {
    public final AutoMediaDownloader callback;

    public MediaDownloadTask(AccountRecord accountRecord, FeedItemAttachment feedItemAttachment, AutoMediaDownloader callback) {
        super(accountRecord, feedItemAttachment, (byte) 2, null);
        this.callback = callback;
    }

    @Override
    public final void onError() {
        AutoMediaDownloader callback = this.callback;
        // Release and notification happen under the downloader's lock so both are seen together.
        synchronized(callback) {
            release();
            // A preview still processing on the backend schedules a retry; every other error
            // cancels pending work.
            if(error instanceof VideoPreviewProcessedByBackendException) {
                callback.scheduleRetry();
            }
            else {
                callback.cancelPending();
            }
        }
    }

    @Override
    public final void onSuccess() {
        // Success takes the same path as a non-retryable error: release, then cancelPending.
        AutoMediaDownloader callback = this.callback;
        synchronized(callback) {
            release();
            callback.cancelPending();
        }
    }
}
