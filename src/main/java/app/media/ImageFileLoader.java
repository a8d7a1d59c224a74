/*
 * Loads an attachment image as a pair of Bitmaps: the full image, scaled to
 * ImageLoader.maxImageSize, and a preview scaled to ImageLoader.previewWidth. The full image comes
 * from the shared short cache if it is there, or else it is decoded from the content file. The
 * preview comes from the account's preview store or is derived from the full image and stored. If
 * decoding fails, both stored copies for the file id are removed before the error propagates.
 */
package app.media;

import android.graphics.Bitmap;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.io.File;
import java.io.IOException;

import app.account.AccountRecord;
import app.core.AppBootstrap;
import app.feed.ImageLoader;
import app.feed.media.AttachmentDownloadTask;
import app.task.TaskListener;
import app.util.BitmapUtils;
import app.util.Logger;

import storage.FileStore;

public final class ImageFileLoader extends AttachmentDownloadTask {

    @Override
    public final Object downloadContent() throws ProcessingException, IOException {
        FeedItemAttachment attachment = this.attachment;
        AccountRecord account = (AccountRecord) this.session;
        // On a hit in the short cache, no content file is read or decoded.
        Bitmap fullImage = (Bitmap) AppBootstrap.shortCache.get(attachment.fileId);
        File contentFile = null;
        if(fullImage == null) {
            contentFile = attachment.getContentFile(account, this.group);
            try {
                fullImage = BitmapUtils.decodeScaledFile(contentFile, ImageLoader.maxImageSize);
                if(fullImage == null) {
                    // A null decode result becomes an exception, so it goes through the same
                    // cleanup as other decode failures.
                    throw new ProcessingException("Bitmap cannot be rendered");
                }
            }
            catch(Exception e) {
                Logger.error(ImageFileLoader.class, "Error creating bitmap, deleting content file");
                // Removing the preview and the stored file means the next attempt does not reuse a
                // file that could not be decoded; the original exception is then rethrown.
                account.previewStorage.remove(attachment.fileId);
                account.attachmentStorage.remove(attachment.fileId);
                throw e;
            }
        }
        FileStore previewStorage = account.previewStorage;
        attachment = this.attachment;
        Bitmap previewImage = (Bitmap) previewStorage.get(attachment.fileId);
        if(previewImage == null) {
            // The preview is only stored when scaling returns a Bitmap, so a failed scale is
            // retried on the next load.
            previewImage = BitmapUtils.scaleToFit(fullImage, ImageLoader.previewWidth);
            if(previewImage != null) {
                account.previewStorage.put(previewImage, attachment.fileId);
            }
        }
        // The full image comes first and the preview second; the preview may be null.
        return new Bitmap[]{fullImage, previewImage};
    }

    public ImageFileLoader(final AccountRecord account, final FeedItemAttachment feedItemAttachment, final byte contentKind, final TaskListener taskListener) {
        super(account, feedItemAttachment, contentKind, taskListener);
    }
}
