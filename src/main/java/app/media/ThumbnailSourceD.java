/*
 * Here extractId acts as a probe: it sends a HEAD request and returns the response's fileName
 * field only when it starts with image/. A non-null result therefore means the URL itself serves
 * an image, which fetchBytes then downloads directly.
 */
package app.media;

import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NetworkNotAvailableException;

import java.io.IOException;

import app.account.AccountRecord;
import app.account.server.HttpResponse;
import app.account.server.NavigationHolder;
import app.feed.media.DownloadMetadataCache;
import app.network.HttpRequest;
import app.sync.SyncManagerBase;
import app.util.Logger;

/**
 * As a ThumbnailSource it treats the linked URL itself as the image.
 */
public class ThumbnailSourceD implements ThumbnailSource {

    @Override
    public String extractId(String url) {
        try {
            HttpRequest request = NavigationHolder.instance.request;
            Object[] requestArgs = {"HEAD", url, null};
            // The offline throw is caught below, so with no network this method yields null.
            if(!SyncManagerBase.monitor.online) {
                throw (NetworkNotAvailableException) request.payload;
            }
            final String contentType = ((HttpResponse) request.execute(null, requestArgs)).fileName;
            if(contentType != null && contentType.startsWith("image/")) {
                return contentType;
            }
        }
        catch(Exception e) {
            // Every exception is logged as a warning and turned into null, so callers simply see
            // no match.
            Logger.warn(ThumbnailSourceD.class, "HEAD request failed: " + e.getMessage());
        }
        return null;
    }

    @Override
    public byte[] fetchBytes(AccountRecord account, String fileId, String url, String id) throws HttpException, NetworkNotAvailableException, IOException {
        var content = NavigationHolder.instance.download(url);
        if(fileId != null) {
            // Both flags are fixed here, independent of what the download returned.
            DownloadMetadataCache.forFileId(account, fileId).setLinkInfo(url, false, true);
        }
        return content.content;
    }
}
