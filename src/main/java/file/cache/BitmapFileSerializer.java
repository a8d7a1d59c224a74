package file.cache;

import storage.FileStore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import app.util.Logger;
import app.util.BitmapUtils;

/**
 * File serial for storing and loading bitmap objects.
 */
public final class BitmapFileSerializer extends FileStore {
    public BitmapFileSerializer(File file, String key, MemoryCache cache) {
        super(file, key, cache);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void write(File file, Object object) {
        Bitmap bitmap = (Bitmap)object;
        try {
            // The number is passed as the save quality argument of BitmapUtils.saveBitmap.
            BitmapUtils.saveBitmap(bitmap, file, 96);
        } catch (Exception e) {
            Logger.error(BitmapFileSerializer.class, "Error saving bitmap: " + e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object read(File file) {
        Bitmap bitmap = null;
        try {
            // decodeFile returns null for a missing or undecodable file, so read can return null
            // without logging.
            bitmap = BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            Logger.error(BitmapFileSerializer.class, "Error loading bitmap: " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Returns the bitmap held in the memory cache under key, or null; the file is not read.
     */
    public final Object getCached(String key) {
        return cache != null ? cache.get(key) : null;
    }
}
