/*
 * Renders a preview image for a PDF attachment. A preview already in the account's preview store
 * is returned at once. Otherwise media download must be enabled, and the content file is obtained,
 * copied to a temporary file and rendered from that copy. The result is stored under the file id.
 * A rendering error is logged rather than thrown, and the task allows a single retry.
 */
package app.media;

import android.graphics.Bitmap;

import app.account.AccountRecord;
import app.core.AppBootstrap;
import app.feed.ImageLoader;
import app.feed.media.AttachmentDownloadTask;
import app.sync.SyncManagerBase;
import app.task.TaskListener;
import app.util.Logger;

import app.account.server.Account2;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.util.StreamUtil;
import com.sap.sports.teamone.v2.backend.ex.DownloadNotAllowedException;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import support.Setting;

import storage.FileStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class PdfThumbnailTask extends AttachmentDownloadTask {
    //
    // PDF thumbnail downloader
    //

    public PdfThumbnailTask(AccountRecord account, FeedItemAttachment attachment, byte priority, TaskListener listener) {
        super(account, attachment, priority, listener);
    }

    @Override
    public final Object downloadContent() throws ProcessingException, IOException {
        Account2 account = session;
        AccountRecord accountRecord = (AccountRecord) account;
        FeedItemAttachment attachment = this.attachment;
        FileStore previewStorage = accountRecord.previewStorage;
        Bitmap found = (Bitmap) previewStorage.get(attachment.fileId);
        if (found != null) {
            return found;
        }
        Setting setting = AppBootstrap.eulaPref;
        if (!SyncManagerBase.monitor.isMediaDownloadEnabled()) {
            // cannot download attachment
            throw new DownloadNotAllowedException();
        }
        File file = attachment.getContentFile(accountRecord, getPriority());
        // The renderer reads a temporary copy, prefixed with the file id, instead of the stored
        // file; the copy is deleted after rendering, whether rendering succeeded or failed.
        File fileCopy = File.createTempFile(attachment.fileId, "-pdf");
        StreamUtil.writeStreamToFile(fileCopy, new FileInputStream(file));
        try {
            found = ImageLoader.renderPdfThumbnail(fileCopy);
            accountRecord.previewStorage.put(found, attachment.fileId);
        } catch (Exception e) {
            // After a rendering failure found is still null, so the caller receives null.
            Logger.error(PdfThumbnailTask.class, "error rendering PDF document", e);
        }
        fileCopy.delete();
        return found;
    }

    @Override
    public final int getRetryLimit() {
        return 1;
    }
}
