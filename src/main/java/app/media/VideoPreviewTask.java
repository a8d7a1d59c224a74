/*
 * Returns a video attachment's preview as a bitmap, trying the account's preview store first. On a
 * miss it loads the video metadata and refuses while the backend has not finished the video. It
 * then downloads the preview resource into a temporary file through the shared file request and
 * decodes it scaled to the preview width. Only a decoded bitmap is stored under the attachment's
 * file id before it is returned.
 */
package app.media;

import android.graphics.Bitmap;

import app.account.AccountRecord;
import app.account.server.Account2;
import app.account.server.NavigationHolder;
import app.feed.ImageLoader;
import app.feed.media.AttachmentDownloadTask;
import app.network.HttpRequest;
import app.sync.SyncManagerBase;
import app.task.TaskListener;
import app.util.BitmapUtils;

import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NetworkNotAvailableException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.v2.attachment.video.VideoMetadata;
import com.sap.sports.teamone.v2.attachment.video.VideoResource;
import com.sap.sports.teamone.v2.backend.ex.VideoPreviewProcessedByBackendException;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

import storage.FileStore;

/**
 * Loads the preview image of a video attachment (the largest JPEG source of its video metadata)
 * into a preview-sized bitmap, cached in previewStorage under the file id.
 */
public class VideoPreviewTask extends AttachmentDownloadTask {
    //
    // Video preview downloader
    //

    public VideoPreviewTask(AccountRecord account, FeedItemAttachment attachment, byte priority, TaskListener listener) {
        super(account, attachment, priority, listener);
    }

    @Override
    public final Object downloadContent() throws HttpException, ProcessingException, IOException, JSONException {
        Account2 account = session;
        AccountRecord accountRecord = (AccountRecord) account;
        FeedItemAttachment attachment = this.attachment;
        FileStore previewStorage = accountRecord.previewStorage;
        // A stored bitmap returns at once, with no metadata lookup, online check or download.
        Bitmap found = (Bitmap) previewStorage.get(attachment.fileId);
        if (found != null) {
            return found;
        }
        VideoMetadata videoMetadata = VideoMetadata.get(accountRecord, attachment.fileId);
        // The backend renders the preview; until the video is final it has none, and callers retry.
        if (!videoMetadata.isFinal) {
            throw new VideoPreviewProcessedByBackendException();
        }
        VideoResource previewResource = videoMetadata.findPreviewResource();
        // A finished video without a preview resource is a hard failure, unlike the retryable
        // unfinished case above.
        if (previewResource == null) {
            throw new ProcessingException("Video preview not available");
        }
        // The temporary file is named after the file id with a "-preview" suffix, and finally
        // deletes it whether the download and decoding succeed or throw.
        File file = File.createTempFile(attachment.fileId, "-preview");
        try {
            HttpRequest fileRequest = NavigationHolder.instance.fileRequest;
            if (!SyncManagerBase.monitor.online) {
                throw (NetworkNotAvailableException) fileRequest.payload;
            }
            // execute receives the preview URL and the temporary file, and decoding then reads
            // that same file.
            fileRequest.execute(null, new Object[]{previewResource.url, file});
            found = BitmapUtils.decodeScaledFile(file, ImageLoader.previewWidth);
        } finally {
            file.delete();
        }
        // A null decode result is never stored, so a later call downloads again.
        if (found == null) {
            throw new ProcessingException("Video preview bitmap is null");
        }
        accountRecord.previewStorage.put(found, attachment.fileId);
        return found;
    }
}
