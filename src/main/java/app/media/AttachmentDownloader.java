/*
 * Produces an attachment's content as a background download task, in one of two forms chosen by
 * kind. Kind 0 returns a thumbnail Bitmap taken from the embedded picture of the attachment's
 * media file. The preview store is checked first, and a decoded picture is written back to it
 * under the file id. Any other kind returns the content File itself from the attachment for this
 * account and group.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import app.account.AccountRecord;
import app.feed.media.AttachmentDownloadTask;
import app.task.TaskListener;
import app.util.Logger;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.io.File;

import storage.FileStore;

public final class AttachmentDownloader extends AttachmentDownloadTask {

    /**
     * Selects the result of downloadContent: 0 returns a thumbnail Bitmap (or null), and any other
     * value returns the content File.
     */
    public final int kind;

    @Override
    public final Object downloadContent() throws ProcessingException {
        switch(this.kind) {
            case 0: {
                final AccountRecord account = (AccountRecord) this.session;
                final FeedItemAttachment attachment = this.attachment;
                FileStore previewStorage = account.previewStorage;
                // The preview store is keyed by file id, so on a hit the media file is never
                // opened or parsed.
                Bitmap thumbnailBitmap = (Bitmap) previewStorage.get(attachment.fileId);
                if(thumbnailBitmap == null) {
                    File savedContentFile = attachment.getContentFile(account, this.group);
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        try {
                            mediaMetadataRetriever.setDataSource(savedContentFile.getPath());
                            // getEmbeddedPicture gives null when the media carries no picture;
                            // nothing is stored then, and the method returns null.
                            byte[] art = mediaMetadataRetriever.getEmbeddedPicture();
                            if(art != null) {
                                thumbnailBitmap = BitmapFactory.decodeByteArray(art, 0, art.length, new BitmapFactory.Options());
                                account.previewStorage.put(thumbnailBitmap, attachment.fileId);
                            }
                        }
                        catch(Exception e) {
                            // A read or decode failure is logged at debug level only and
                            // swallowed, so this branch returns null instead of throwing.
                            if(Logger.isDebugEnabled()) Logger.debug(AttachmentDownloader.class, "Error while reading audio picture: " + e.getMessage());
                        }
                    }
                    finally {
                        // Release the retriever, ignoring any failure
                        try {
                            mediaMetadataRetriever.release();
                        }
                        catch(Exception ignored) {
                        }
                    }
                }
                return thumbnailBitmap;
            }
            default: {
                // This branch skips the preview store entirely and hands back whatever file
                // getContentFile supplies.
                return this.attachment.getContentFile((AccountRecord) this.session, this.group);
            }
        }
    }

    public AttachmentDownloader(final AccountRecord account, final FeedItemAttachment feedItemAttachment, final byte contentKind, final TaskListener taskListener, final int kind) {
        super(account, feedItemAttachment, contentKind, taskListener);
        this.kind = kind;
    }

    /**
     * Convenience form with no listener: content kind 1 and kind 1, so downloadContent returns the
     * content File.
     */
    public AttachmentDownloader(final AccountRecord account, final FeedItemAttachment feedItemAttachment) {
        super(account, feedItemAttachment, (byte)1, null);
        this.kind = 1;
    }
}
