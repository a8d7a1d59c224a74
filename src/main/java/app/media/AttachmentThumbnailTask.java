/*
 * Builds a preview bitmap for a feed attachment that points at an external link. It first checks
 * the account's preview store, then resolves the link target URL from cached file metadata or, for
 * non-local attachments, from a media redirect request. It asks the ordered provider list for
 * thumbnail bytes, decodes them with orientation and scales them to the preview width. The result
 * is stored under the file id, so later runs return it straight from the cache. Each failed step
 * throws an InfoException that names the URL.
 */
package app.media;

import android.graphics.Bitmap;

import app.account.AccountRecord;
import app.feed.ImageLoader;
import app.feed.media.AttachmentDownloadTask;
import app.feed.media.DownloadMetadataCache;
import app.font.FontHelper;
import app.task.TaskListener;
import app.util.BitmapUtils;

import app.account.server.Account2;
import app.account.server.NavigationHolder;

import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.InfoException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.v2.attachment.SportsFileMetadata;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import storage.FileStore;

import java.io.IOException;

import org.json.JSONException;

public final class AttachmentThumbnailTask extends AttachmentDownloadTask {
    /**
     * Order matters: loadThumbnailBytes uses the first source whose extractId returns non-null,
     * so an earlier source wins over a later one for the same URL.
     */
    public static final ThumbnailSource[] PROVIDERS = new ThumbnailSource[] {
        new ThumbnailSourceB(),
        new ThumbnailSourceC(),
        new FontHelper(),
        new ThumbnailSourceD(),
    };

    public AttachmentThumbnailTask(AccountRecord account, FeedItemAttachment attachment, byte priority, TaskListener listener) {
        super(account, attachment, priority, listener);
    }

    @Override
    public final Object downloadContent() throws HttpException, InfoException, ProcessingException, IOException, JSONException {
        Account2 account = session;
        AccountRecord accountRecord = (AccountRecord) account;
        FeedItemAttachment attachment = this.attachment;
        FileStore previewStorage = accountRecord.previewStorage;
        // A cache hit returns without any network work; the key is the file id, the same key the
        // preview is stored under at the end.
        Bitmap found = (Bitmap) previewStorage.get(attachment.fileId);
        if (found != null) {
            return found;
        }
        String url;
        DownloadMetadataCache fileMetadata = DownloadMetadataCache.forFileId(accountRecord, attachment.fileId);
        SportsFileMetadata metadata = (SportsFileMetadata) fileMetadata.load();
        // Missing metadata and metadata without a link both leave url null, so either case falls
        // through to the server request.
        url = metadata == null ? null : metadata.linkTargetUrl;
        // Local attachments have no server copy, so they skip the redirect request and fail at the
        // null check unless cached metadata held a link.
        if (url == null && !attachment.isLocal) {
            // retrieve the redirect URL of the media file
            NavigationHolder navHolder = NavigationHolder.instance;
            Object[] mediaFile = new Object[]{"GET", "/sap/sports/fnd/api/media/v1/service/rest/media/file/" + attachment.fileId + "/content"};
            url = (String) navHolder.mediaRequest.executeWithRetry(account, mediaFile);
        }
        if (url == null)
            throw new InfoException("Redirection URL is null");
        // A null result means no provider recognized the URL, or the matching provider found
        // nothing.
        byte[] thumbnail = loadThumbnailBytes(accountRecord, attachment.fileId, url);
        if (thumbnail == null)
            throw new InfoException("Thumbnail not found for URL " + url);
        Bitmap bitmap = BitmapUtils.decodeBitmapWithOrientation(thumbnail);
        if (bitmap == null)
            throw new InfoException("Content bitmap is null for URL " + url);
        bitmap = BitmapUtils.scaleToFit(bitmap, ImageLoader.previewWidth);
        if (bitmap == null)
            throw new InfoException("Preview bitmap is null for URL " + url);
        accountRecord.previewStorage.put(bitmap, attachment.fileId);
        return bitmap;
    }

    // Retrieve thumbnail by link URL
    public static byte[] loadThumbnailBytes(AccountRecord account, String fileId, String url) throws HttpException, ProcessingException, IOException, JSONException {
        // The first provider whose extractId recognizes the URL fetches the bytes, and its result
        // is returned even when null, without trying later providers.
        for(ThumbnailSource src : PROVIDERS) {
            String key = src.extractId(url);
            if(key != null) {
                return src.fetchBytes(account, fileId, url, key);
            }
        }
        // Reached only when no provider matched; the URL is recorded in the file's download
        // metadata with both flags false, and a null file id skips that record.
        if(fileId != null) {
            DownloadMetadataCache.forFileId(account, fileId).setLinkInfo(url, false, false);
        }
        return null;
    }
}
