/*
 * Computes one of two results for an attachment, chosen by which constructor built the task. A
 * LoadCallback gets the path and duration of a locally stored audio file. A MediaCallback gets a
 * content URL. The URL path first reuses linkTargetUrl from the file's DownloadMetadataCache
 * entry; otherwise it asks the backend for non-local attachments and fetches thumbnail bytes for
 * the returned URL.
 */
package app.feed.media;

import android.media.MediaMetadataRetriever;
import android.util.Pair;

import app.account.AccountRecord;
import app.media.AttachmentThumbnailTask;
import app.account.server.NavigationHolder;
import app.task.ListenedTask;

import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.v2.application.MediaCallback;
import com.sap.sports.teamone.v2.attachment.SportsFileMetadata;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public final class AttachmentMetadataTask extends ListenedTask {

    public final FeedItemAttachment attachment;
    /**
     * Set to MODE_AUDIO or MODE_URL by the constructor; compute treats any value other than
     * MODE_AUDIO as URL mode.
     */
    public final int mode;

    private static final int MODE_AUDIO = 0;
    private static final int MODE_URL = 1;

    public AttachmentMetadataTask(AccountRecord ctx, FeedItemAttachment attachment, LoadCallback cb) {
        super(ctx, (byte) 0, cb);
        mode = MODE_AUDIO;
        addKeySuffix(attachment.fileId);
        this.attachment = attachment;
    }

    public AttachmentMetadataTask(AccountRecord ctx, FeedItemAttachment attachment, MediaCallback cb) {
        super(ctx, (byte) 0, cb);
        mode = MODE_URL;
        addKeySuffix(attachment.fileId);
        this.attachment = attachment;
    }

    @Override
    public final Object compute() throws HttpException, ProcessingException, IOException, JSONException {
        switch (mode) {
        case MODE_AUDIO :
        {
            // path and duration of the locally stored audio file
            File f = attachment.contentFileDescriptor((AccountRecord) session);
            // Stays null when the file is missing or unreadable, so callers get null rather than
            // an exception.
            Pair<String, Integer> res = null;
            if (f != null && f.canRead()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(f.getPath());
                String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The retriever is released before parsing; the duration string is in
                // milliseconds.
                retriever.release();
                res = new Pair<String, Integer>(f.getAbsolutePath(), Integer.parseInt(dur));
            }
            return res;
        }
        default :
        {
            FeedItemAttachment att = (FeedItemAttachment) this.attachment;
            AccountRecord ctx = (AccountRecord) session;
            SportsFileMetadata metadata = (SportsFileMetadata) DownloadMetadataCache.forFileId(ctx, att.fileId).load();
            // A cached URL is returned directly, skipping the request and the thumbnail load
            // below.
            String url = metadata == null ? null : metadata.linkTargetUrl;
            if (url == null) {
                if (!att.isLocal) {
                    // ask the backend for the redirection target of the file content
                    NavigationHolder holder = NavigationHolder.instance;
                    url = (String) holder.mediaRequest.executeWithRetry(session, new Object[] {"GET",
                            "/sap/sports/fnd/api/media/v1/service/rest/media/file/" + att.fileId + "/content"});
                }
                // Null here means a local attachment without a cached URL or a backend answer of
                // null, and both end in a ProcessingException.
                if (url != null) {
                    AttachmentThumbnailTask.loadThumbnailBytes(ctx, att.fileId, url);
                } else {
                    throw new ProcessingException("Redirection URL is null");
                }
            }
            return url;
        }
        }
    }

}
