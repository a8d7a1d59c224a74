/*
 * Downloads one attachment through a subclass's downloadContent while keeping per-file throttling
 * state in the DownloadMetadataCache entry for its fileId. compute records whether the file was
 * stored before and refuses to run when the throttle state exceeds getRetryLimit. Otherwise it
 * counts the attempt and marks the entry blocked before downloading. A failure unblocks the entry,
 * and a success clears all throttling fields. onResult then compares the stored state before and
 * after, and for tasks built with an attachment sends a file broadcast when it changed.
 */
package app.feed.media;

import app.account.AccountRecord;
import app.sync3.SyncHelper;
import app.task.ListenedTask;
import app.task.TaskListener;

import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.InfoException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.v2.attachment.SportsFileMetadata;
import com.sap.sports.teamone.v2.backend.ex.NonFatalProcessingException;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.io.IOException;

import org.json.JSONException;

/**
 * A Task to download an attachment.
 */
public abstract class AttachmentDownloadTask extends ListenedTask {

    public final String fileId;
    public final FeedItemAttachment attachment;
    /**
     * Storage state of the file before and after compute; onResult broadcasts only when these two
     * differ.
     */
    public boolean wasDownloaded;
    public boolean isDownloaded;

    public AttachmentDownloadTask(AccountRecord ctx, FeedItemAttachment feedAttachment
            , byte priority, TaskListener listener) {
        super(ctx, priority, listener);
        addKeySuffix(feedAttachment.fileId);
        fileId = feedAttachment.fileId;
        attachment = feedAttachment;
    }

    /**
     * Without an attachment, onResult never broadcasts; the task always runs at priority 2.
     */
    public AttachmentDownloadTask(AccountRecord ctx, String attachmentFileId, TaskListener listener) {
        super(ctx, (byte) 2, listener);
        addKeySuffix(attachmentFileId);
        fileId = attachmentFileId;
        attachment = null;
    }

    /**
     * Overridden to send a file broadcast if the download state changed during the task.
     * @see app.task.ListenedTask#finish()
     */
    @Override
    public final void onResult() {
        super.onResult();
        if (attachment != null) {
            if (wasDownloaded != isDownloaded) {
                AccountRecord context = (AccountRecord) super.session;
                SyncHelper.sendFileBroadcast(context.accountId, attachment.roomId
                        , attachment.feedId, attachment.fileId);
            }
        }
    }

    /**
     * Checks whether this attachment should be downloaded and throttles repeating attempts
     * by checking the download state of the attachment in the storage. A successful
     * download clears the throttling information.
     * @see app.task.ListenedTask#compute()
     */
    @Override
    public final Object compute() throws HttpException, InfoException, ProcessingException, IOException, JSONException {
        AccountRecord context = (AccountRecord) super.session;
        wasDownloaded = context.attachmentStorage.contains(fileId);
        int maxTries = getRetryLimit();
        DownloadMetadataCache cache = DownloadMetadataCache.forFileId(context, fileId);
        int throttle;
        // Check and increment happen under the cache lock so tasks sharing this cache object
        // cannot interleave their read and save.
        synchronized (cache) {
            SportsFileMetadata metadata = cache.getOrCreateMetadata();
            throttle = DownloadMetadataCache.getThrottleState(metadata);
            // With the default limit 2, states 0 to 2 proceed and only a finally blocked entry (3)
            // is refused; a subclass returning a lower limit also refuses throttled or blocked
            // entries.
            if (throttle <= maxTries) {
                metadata.downloadAttemptNumber++;
                if (metadata.downloadAttemptNumber == 1) {
                    // Start of the span that getThrottleState measures, set only on the first
                    // counted attempt.
                    metadata.downloadFirstAttempt = System.currentTimeMillis();
                }
                metadata.downloadIsBlocked = true;
                cache.save(metadata);
            }
        }
        if (throttle > maxTries) {
            // The & 3 keeps the index within the four statusMessages.
            throw new ProcessingException(DownloadMetadataCache.statusMessages[throttle & 3]);
        }
        Object result;
        try {
            result = downloadContent();
        } catch (Exception e) {
            boolean isNonFatal = e instanceof NonFatalProcessingException;
            boolean isNotFound = e instanceof HttpException && ((HttpException) e).httpStatusCode == 404;
            synchronized (cache) {
                SportsFileMetadata metadata = (SportsFileMetadata) cache.load();
                if (metadata != null) {
                    // A non-fatal error does not count as an attempt: the increment made above is
                    // undone, and once the count is back to zero the first-attempt time is cleared
                    // too.
                    if (isNonFatal) {
                        if (metadata.downloadAttemptNumber > 0) {
                            metadata.downloadAttemptNumber--;
                            if (metadata.downloadAttemptNumber == 0) {
                                metadata.downloadFirstAttempt = 0;
                            }
                        }
                    }
                    metadata.downloadIsBlocked = false;
                    // A 404 makes the entry finally blocked, and |= keeps an earlier final block
                    // set.
                    metadata.downloadIsFinallyBlocked |= isNotFound;
                    cache.save(metadata);
                }
            }
            // Whatever the subclass stored for this file is dropped before the exception is
            // rethrown.
            context.attachmentStorage.remove(fileId);
            throw e;
        } finally {
            // Runs on both paths, so onResult also sees the storage state after a failure.
            isDownloaded = context.attachmentStorage.contains(fileId);
        }
        synchronized (cache) {
            SportsFileMetadata metadata = cache.getOrCreateMetadata();
            metadata.downloadAttemptNumber = 0;
            metadata.downloadFirstAttempt = 0;
            metadata.downloadIsBlocked = false;
            metadata.downloadIsFinallyBlocked = false;
            cache.save(metadata);
        }
        return result;
    }

    public abstract Object downloadContent() throws HttpException, InfoException, ProcessingException, IOException, JSONException;

    /**
     * The retry limit maximum is the default unless it is overridden in
     * a sub class.
     */
    public int getRetryLimit() {
        // Compared in compute against the throttle state, which ranges from 0 to 3.
        return 2;
    }
}
