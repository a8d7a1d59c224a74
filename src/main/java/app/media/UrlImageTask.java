/*
 * Listened task that returns the Bitmap held under a URL in the given bitmap cache, or null when
 * the URL is null.
 */
package app.media;

import android.graphics.Bitmap;

import app.account.AccountRecord;
import app.task.ListenedTask;
import app.task.TaskListener;

import file.cache.BitmapFileSerializer;

public final class UrlImageTask extends ListenedTask {
    public final BitmapFileSerializer imageCache;
    public final String url;

    public UrlImageTask(final AccountRecord account, final String url, final BitmapFileSerializer imageCache, final TaskListener taskListener) {
        super(account, (byte)2, taskListener);
        // The URL is added to the task key before the fields are set.
        addKeySuffix(url);
        this.url = url;
        this.imageCache = imageCache;
    }

    @Override
    public final Object compute() {
        if(this.url == null) return null;
        return (Bitmap) imageCache.get(this.url);
    }

    /**
     * Nothing to release, since the cache is supplied by the caller.
     */
    public final void releaseResources() {
    }
}
