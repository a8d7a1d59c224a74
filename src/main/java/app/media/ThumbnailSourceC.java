/*
 * Gets a thumbnail for numeric vimeo.com video links with two requests. It first reads the video's
 * JSON description from the public API. It then takes thumbnail_large from the first array entry
 * and downloads that image. Whether bytes were found is recorded in the per-file metadata cache
 * when a file id is given.
 */
package app.media;

import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NetworkNotAvailableException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import app.account.AccountRecord;
import app.account.server.HttpResponse;
import app.account.server.NavigationHolder;
import app.feed.media.DownloadMetadataCache;
import app.network.HttpRequest;
import app.sync.SyncManagerBase;
import app.util.JsonUtils;

public final class ThumbnailSourceC implements ThumbnailSource {

    /**
     * Only digits right after the slash are captured; for example, vimeo.com/12345?x=1 gives
     * 12345, while vimeo.com/user/5 gives null.
     */
    public static final Pattern VIMEO_PATTERN = Pattern.compile("vimeo.com/(\\d+)");

    @Override
    public final String extractId(String url) {
        final Matcher matcher = ThumbnailSourceC.VIMEO_PATTERN.matcher(url);
        if(matcher.find()) return matcher.group(1);
        return null;
    }

    @Override
    public final byte[] fetchBytes(final AccountRecord account, final String fileId, final String url, final String id) throws HttpException, ProcessingException, IOException, JSONException {
        final String requestUrl = "https://vimeo.com/api/v2/video/" + id + ".json";
        // Arguments are the method, the full API URL and the JSON media type, in the order execute
        // expects them.
        final Object[] requestArgs = {"GET", requestUrl, "application/json"};
        final HttpRequest request = NavigationHolder.instance.request;
        // When offline, the request's stored payload is thrown as the network exception and
        // nothing is sent.
        if(!SyncManagerBase.monitor.online) {
            throw (NetworkNotAvailableException) request.payload;
        }
        HttpResponse response = (HttpResponse) request.execute(null, requestArgs);
        // A body that is not a JSON array throws JSONException to the caller.
        final JSONArray data = new JSONArray(NavigationHolder.readText(response));
        // An empty array or a missing thumbnail_large leaves response null, so null is returned
        // and recorded as not found.
        if(data.length() > 0) {
            final String thumbnailUrl = JsonUtils.optString(data.getJSONObject(0), "thumbnail_large", null);
            if(thumbnailUrl != null) {
                response = NavigationHolder.instance.download(thumbnailUrl);
            }
            else {
                response = null;
            }
        } else {
            response = null;
        }
        final byte[] thumbnail = (response != null) ? response.content : null;
        if(fileId != null) {
            DownloadMetadataCache.forFileId(account, fileId).setLinkInfo(url, true, thumbnail != null);
        }
        return thumbnail;
    }
}
