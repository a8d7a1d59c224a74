/*
 * Downloads a video attachment's content into the account's attachment storage unless a readable
 * file is already there. A download not forced at priority 4 must pass the automatic-download
 * preference, and the video metadata must be final and offer a downloadable resource. After the
 * file is fetched, the metadata's drawing tracks are saved into the file's download metadata, and
 * a frame is extracted as a preview when none is stored. The method returns null; callers find the
 * content in storage.
 */
package app.media;

import android.graphics.Bitmap;

import app.account.AccountRecord;
import app.core.AppBootstrap;
import app.feed.ImageLoader;
import app.feed.media.AttachmentDownloadTask;
import app.feed.media.DownloadMetadataCache;
import app.network.HttpRequest;
import app.sync.SyncManagerBase;
import app.task.TaskListener;

import app.account.server.Account2;
import app.account.server.NavigationHolder;

import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NetworkNotAvailableException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.v2.attachment.SportsFileMetadata;
import com.sap.sports.teamone.v2.attachment.video.Drawing;
import com.sap.sports.teamone.v2.attachment.video.VideoMetadata;
import com.sap.sports.teamone.v2.attachment.video.VideoResource;
import com.sap.sports.teamone.v2.backend.ex.DownloadNotAllowedException;
import com.sap.sports.teamone.v2.backend.ex.VideoProcessedByBackendException;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import androidx.preference.PreferenceManager;

import support.Setting;

import storage.FileStore;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class VideoDownloadTask extends AttachmentDownloadTask {
    //
    // Video attachment downloader
    //

    public VideoDownloadTask(AccountRecord account, FeedItemAttachment attachment, byte priority, TaskListener listener) {
        super(account, attachment, priority, listener);
    }

    @Override
    public final Object downloadContent() throws HttpException, ProcessingException, IOException, JSONException {
        Account2 account = session;
        AccountRecord accountRecord = (AccountRecord) account;
        FeedItemAttachment attachment = this.attachment;
        FileStore storage = accountRecord.attachmentStorage;
        File file = storage.getFile(attachment.fileId);
        // A null file from storage is treated as an error, separate from a file that exists but
        // cannot be read.
        if (file == null) {
            throw new ProcessingException("Content file is null");
        }
        if (!file.canRead()) {
            if (attachment.isLocal) {
                throw new ProcessingException("Local attachment without content");
            }
            // Priority 4 skips the preference check completely.
            if (getPriority() != 4) {
                Setting setting = AppBootstrap.eulaPref;
                SyncManagerBase syncManager = SyncManagerBase.monitor;
                String autoDownload = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext).getString("prefAutomaticDownload", "0");
                // Preference "1" allows the download only when the Wi-Fi status refresh returns
                // true, "2" always allows it, and "0" or any other value blocks it.
                if ("1".equals(autoDownload) ? !syncManager.refreshWifiStatus() : !"2".equals(autoDownload)) {
                    // cannot download attachment
                    throw new DownloadNotAllowedException();
                }
            }
            VideoMetadata videoMetadata = VideoMetadata.get(accountRecord, attachment.fileId);
            // When storage already contains the id, even though the file was not readable, nothing
            // is downloaded and null is returned.
            if (!storage.contains(attachment.fileId)) {
                // Non-final metadata means the backend is still processing the video;
                // VideoDownloadCallbackTask reacts to this exception by scheduling a retry.
                if (!videoMetadata.isFinal) {
                    throw new VideoProcessedByBackendException();
                }
                // get the next available download location
                VideoResource videoResource = videoMetadata.findDownloadableVideoResource();
                if (videoResource == null) {
                    throw new ProcessingException("Video content not available");
                }
                NavigationHolder navHolder = NavigationHolder.instance;
                Object[] videoBytes = new Object[]{videoResource.url, file};
                HttpRequest fileRequest = navHolder.fileRequest;
                // When offline, the transfer is not attempted; the check runs after the metadata
                // lookup and before the request.
                if (!SyncManagerBase.monitor.online) {
                    throw (NetworkNotAvailableException) fileRequest.payload;
                }
                // This is a single execute call with no session, unlike the retrying requests used
                // elsewhere.
                fileRequest.execute(null, videoBytes);
                // store the drawing tracks of the video metadata
                DownloadMetadataCache metadataCache = DownloadMetadataCache.forFileId(accountRecord, attachment.fileId);
                List<Drawing> drawings = videoMetadata.drawings;
                // Locking the cache makes the read, change and save of the metadata atomic with
                // respect to other code synchronized on this cache instance.
                synchronized (metadataCache) {
                    SportsFileMetadata fileMetadata = metadataCache.getOrCreateMetadata();
                    fileMetadata.videoDrawings = drawings;
                    metadataCache.save(fileMetadata);
                }
                if (!accountRecord.previewStorage.contains(attachment.fileId)) {
                    Bitmap preview = ImageLoader.extractVideoFrame(-1L, file.getPath());
                    // The store is checked again after the frame extraction, so a preview stored
                    // in the meantime is kept and not overwritten.
                    if (preview != null && !accountRecord.previewStorage.contains(attachment.fileId)) {
                        accountRecord.previewStorage.put(preview, attachment.fileId);
                    }
                }
            }
        }
        return null;
    }
}
