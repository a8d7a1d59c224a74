/*
 * Loads a full-size attachment image. A bitmap already in the shared short-lived memory cache is
 * returned at once. Otherwise the task makes sure the attachment's permanent file exists,
 * downloading it if needed, and decodes it scaled to the maximum image size only when listeners
 * are registered. With no listeners it only ensures the file is on disk and returns null.
 */
package app.media;

import android.graphics.Bitmap;

import app.account.AccountRecord;
import app.core.AppBootstrap;
import app.feed.ImageLoader;
import app.feed.media.AttachmentDownloadTask;
import app.task.TaskListener;
import app.util.BitmapUtils;
import app.util.Logger;

import app.account.server.Account2;
import app.account.server.NavigationHolder;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import file.cache.LruMemoryCache;

import storage.FileStore;

import java.io.File;
import java.io.IOException;

public final class ContentBitmapTask extends AttachmentDownloadTask {
    public ContentBitmapTask(AccountRecord account, String fileId, TaskListener listener) {
        super(account, fileId, listener);
    }

    @Override
    public final Object downloadContent() throws ProcessingException, IOException {
        LruMemoryCache shortCache = AppBootstrap.shortCache;
        // The cache is keyed by file id; this task only reads from it and never puts into it.
        Bitmap result = (Bitmap) shortCache.get(fileId);
        if(result != null) {
            return result;
        }

        Account2 session = this.session;
        AccountRecord account = (AccountRecord) session;
        File attachmentFile = FeedItemAttachment.permanentFileDescriptor(account, fileId);
        // canRead is false for a missing file and for an unreadable one, so either case triggers a
        // download into that path.
        if(!attachmentFile.canRead()) {
            // the file does not exist yet
            Object[] contentParams = new Object[] {"/sap/sports/fnd/api/media/v1/service/rest/media/file/" + fileId + "/content", attachmentFile};
            NavigationHolder navHolder = NavigationHolder.instance;
            navHolder.fileRequest.executeWithRetry(session, contentParams);
        }
        if(listeners != null && !listeners.isEmpty()) {
            // decode image file content to Bitmap
            try {
                result = BitmapUtils.decodeScaledFile(attachmentFile, ImageLoader.maxImageSize);
                if(result == null) {
                    throw new ProcessingException("Bitmap cannot be rendered");
                }
            }
            catch(Exception x) {
                // A file that cannot be decoded is deleted from attachment storage, so the next
                // run downloads it again instead of failing on the same bytes; the original
                // exception is then rethrown.
                Logger.warn(ContentBitmapTask.class, "Error creating bitmap, deleting content file");
                FileStore storage = account.attachmentStorage;
                storage.delete(fileId);
                throw x;
            }
        }
        return result;
    }
}
