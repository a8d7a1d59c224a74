/*
 * Fetches a picture from the media or picture service and keeps two derived bitmaps: a preview
 * scaled to the preview width in the account's preview store, and a square masked icon in the
 * caller-supplied cache. Each is built only when missing from its own store, so a run may
 * download, only crop, or do neither. The pair of preview and crop is returned.
 */
package app.media;

import android.graphics.Bitmap;

import app.account.AccountRecord;
import app.feed.ImageLoader;
import app.feed.media.AttachmentDownloadTask;
import app.task.TaskListener;
import app.util.BitmapUtils;

import app.account.server.Account2;
import app.account.server.HttpResponse;
import app.account.server.NavigationHolder;

import com.sap.sports.mobile.android.network.ex.ProcessingException;

import file.cache.BitmapFileSerializer;

import storage.FileStore;

public final class PictureCropTask extends AttachmentDownloadTask {
    //
    // Picture downloader keeping a preview and a cropped bitmap
    //

    public final BitmapFileSerializer previewCache;
    /**
     * Selects the media content endpoint when true and the picture endpoint otherwise.
     */
    public final boolean isMediaFile;
    public final Bitmap sourceBitmap;

    public PictureCropTask(AccountRecord account, String remoteFileId, boolean isMediaFile, Bitmap sourceBitmap, BitmapFileSerializer previewCache, TaskListener listener) {
        super(account, remoteFileId, listener);
        this.isMediaFile = isMediaFile;
        this.sourceBitmap = sourceBitmap;
        this.previewCache = previewCache;
    }

    @Override
    public final Object downloadContent() throws ProcessingException {
        Account2 account = this.session;
        AccountRecord accountRecord = (AccountRecord) account;
        FileStore storage = accountRecord.previewStorage;
        String remoteFileId = fileId;
        byte[] bytes;
        Bitmap preview = (Bitmap) storage.get(remoteFileId);
        // The crop is derived from the stored preview, not from the full picture, so the preview
        // has to be in place first.
        if (preview == null) {
            String url = (isMediaFile ? "/sap/sports/fnd/api/media/v1/service/rest/media/file/" + remoteFileId + "/content" : "/sap/sports/fnd/api/picture/v1/service/rest/picture/" + remoteFileId);
            NavigationHolder navHolder = NavigationHolder.instance;
            HttpResponse httpResponse = (HttpResponse) navHolder.pictureRequest.executeWithRetry(account, "GET", url, null);
            if (httpResponse == null) {
                throw new ProcessingException("Document is null");
            }
            bytes = httpResponse.content;
            Bitmap bitmap = BitmapUtils.decodeBitmapWithOrientation(bytes);
            if (bitmap == null) {
                throw new ProcessingException("Bitmap is null");
            }
            preview = BitmapUtils.scaleToFit(bitmap, ImageLoader.previewWidth);
            if (preview == null) {
                throw new ProcessingException("Bitmap is null");
            }
            storage.put(preview, remoteFileId);
        }
        // The local variable is typed FileStore, so BitmapFileSerializer must be a FileStore for
        // this assignment to compile.
        FileStore previewCache = this.previewCache;
        Bitmap croppedBitmap = (Bitmap) previewCache.get(remoteFileId);
        if (croppedBitmap == null) {
            // No face box is passed, unlike the face-detection path.
            croppedBitmap = BitmapUtils.cropSquareWithMask(preview, null, ImageLoader.largeIconSize, sourceBitmap);
            if (croppedBitmap == null) {
                throw new ProcessingException("Bitmap is null");
            }
            previewCache.put(croppedBitmap, remoteFileId);
        }
        return new Bitmap[] { preview, croppedBitmap };
    }
}
