/*
 * Gets a video thumbnail for youtu.be short links and youtube.com watch links. extractId pulls the
 * video id from either URL form, trying the short form first. fetchBytes requests the listed image
 * names on the thumbnail host in order until one downloads. It records in the per-file metadata
 * cache whether any bytes were found.
 */
package app.media;

import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NetworkNotAvailableException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.AccountRecord;
import app.account.server.HttpResponse;
import app.account.server.NavigationHolder;
import app.feed.media.DownloadMetadataCache;

public final class ThumbnailSourceB implements ThumbnailSource {

    public static final Pattern SHORT_URL_PATTERN = Pattern.compile("youtu.be/([\\w\\d-]+)");
    /**
     * The v parameter may come first or after other query parameters; for example,
     * youtube.com/watch?t=5&v=abc-1 yields abc-1.
     */
    public static final Pattern WATCH_URL_PATTERN = Pattern.compile("youtube.com/watch\\?(?:.*&)?v=([\\w\\d-]+)");
    public static final String[] THUMBNAIL_NAMES = {
            "maxresdefault.jpg",
            "sddefault.jpg",
            "hqdefault.jpg",
            "mqdefault.jpg",
            "default.jpg",
    };

    @Override
    public final String extractId(final String url) {
        final Matcher shortMatcher = SHORT_URL_PATTERN.matcher(url);
        // find rather than matches, so the link may sit anywhere inside the string, with scheme or
        // prefix.
        if(shortMatcher.find()) {
            return shortMatcher.group(1);
        }
        final Matcher watchMatcher = WATCH_URL_PATTERN.matcher(url);
        if(watchMatcher.find()) {
            return watchMatcher.group(1);
        }
        // Null tells the caller this source does not handle the URL.
        return null;
    }

    @Override
    public final byte[] fetchBytes(AccountRecord account, String fileId, String url, String id) throws HttpException, NetworkNotAvailableException, IOException {
        var content = (HttpResponse) null;
        // Names are tried in order; a missing one moves on to the next
        for(final String thumbnailName : ThumbnailSourceB.THUMBNAIL_NAMES) {
            final String thumbnailUrl = "https://i3.ytimg.com/vi/" + id + "/" + thumbnailName;
            try {
                content = NavigationHolder.instance.download(thumbnailUrl);
                break;
            }
            catch(final HttpException httpException) {
                // Any HTTP status other than 404 is rethrown, which ends the whole lookup without
                // trying later names.
                if(httpException.httpStatusCode == HttpURLConnection.HTTP_NOT_FOUND) continue;
                throw httpException;
            }
        }
        // If every name returned 404, content is still null and null is returned.
        final byte[] data = (content != null) ? content.content : null;
        if(fileId != null) {
            // Recorded only when a file id is given, with the second flag true and the third
            // telling whether bytes were obtained.
            DownloadMetadataCache.forFileId(account, fileId).setLinkInfo(url, true, data != null);
        }
        return data;
    }
}
