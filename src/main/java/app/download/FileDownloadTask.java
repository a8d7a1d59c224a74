/*
 * A background task that loads a file's video metadata, copies its drawings into the file's cached
 * download metadata, and then hands the whole metadata to the listener. The fetch runs first, and
 * only the cache update happens under the cache object's lock.
 */
package app.download;

import app.account.AccountRecord;
import app.feed.media.DownloadMetadataCache;
import app.task.ListenedTask;
import app.task.TaskListener;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.v2.attachment.SportsFileMetadata;
import com.sap.sports.teamone.v2.attachment.video.VideoMetadata;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Fetches the video metadata of a file (its sources and drawings); the drawing tracks are kept in
 * the file's download metadata. The result is the VideoMetadata.
 */
public final class FileDownloadTask extends ListenedTask {
    public final AccountRecord account;
    public final String fileId;

    public FileDownloadTask(AccountRecord account, String fileId, TaskListener listener) {
        super(account, (byte) 2, listener);
        // The file id is the task key, so requests for the same file share one task.
        addKeySuffix(fileId);
        this.account = account;
        this.fileId = fileId;
    }

    @Override
    public final Object compute() throws ProcessingException, UnsupportedEncodingException, JSONException {
        // If this fetch throws, the exception leaves compute before the cache is touched, so no
        // partial write happens.
        VideoMetadata videoMetadata = VideoMetadata.get(account, fileId);
        DownloadMetadataCache metadataCache = DownloadMetadataCache.forFileId(account, fileId);
        // Read-modify-write of the metadata under its lock, so concurrent writers don't lose the
        // drawings.
        synchronized (metadataCache) {
            SportsFileMetadata fileMetadata = metadataCache.getOrCreateMetadata();
            // The drawings are replaced, not merged: whatever the cache held before is
            // overwritten, even by an empty or null list.
            fileMetadata.videoDrawings = videoMetadata.drawings;
            metadataCache.save(fileMetadata);
        }
        return videoMetadata;
    }
}
