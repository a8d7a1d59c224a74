/*
 * Runs a video download at priority 3 with no listener and reports the outcome to an
 * AutoImageDownloader. An error meaning the backend is still processing the video schedules a
 * retry, while success or any other error cancels the downloader's pending work. Both handlers
 * lock the downloader, so release and the follow-up call happen together relative to other code
 * synchronized on it.
 */
package app.media;

import app.account.AccountRecord;
import app.feed.media.AutoImageDownloader;

import com.sap.sports.teamone.v2.backend.ex.VideoProcessedByBackendException;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

public final class VideoDownloadCallbackTask extends VideoDownloadTask {
    public final AutoImageDownloader callback;

    public VideoDownloadCallbackTask(AccountRecord accountRecord, FeedItemAttachment feedItemAttachment, AutoImageDownloader callback) {
        // Priority 3 is not 4, so the base task applies the automatic-download preference check.
        super(accountRecord, feedItemAttachment, (byte) 3, null);
        this.callback = callback;
    }

    @Override
    public final void onError() {
        AutoImageDownloader callback = this.callback;
        synchronized(callback) {
            release();
            if(error instanceof VideoProcessedByBackendException) {
                callback.scheduleRetry();
            }
            else {
                callback.cancelPending();
            }
        }
    }

    @Override
    public final void onSuccess() {
        AutoImageDownloader callback = this.callback;
        synchronized(callback) {
            release();
            callback.cancelPending();
        }
    }
}
