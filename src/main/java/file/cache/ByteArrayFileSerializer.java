/*
 * Saves a byte array to a file unchanged and reads it back whole; the constructor passes file, key
 * and cache to FileStore.
 */
package file.cache;

import storage.FileStore;

import java.io.File;
import java.io.FileInputStream;

import app.util.Logger;
import com.sap.sports.mobile.android.util.StreamUtil;

/**
 * File serial for storing and loading byte[] objects.
 */
public final class ByteArrayFileSerializer extends FileStore {

    public ByteArrayFileSerializer(File file, String key, MemoryCache cache) {
        super(file, key, cache);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void write(File file, Object object) {
        byte[] data = (byte[])object;
        // There is no conversion and no try block here: the bytes go to StreamUtil exactly as
        // given.
        StreamUtil.saveBytes(data, file);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object read(File file) {
        byte[] bytes = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            bytes = StreamUtil.readBytes(inputStream);
            inputStream.close();
        } catch (Exception e) {
            Logger.error(ByteArrayFileSerializer.class, "Error loading byte array: " + e.getMessage());
        }
        // Null when the file is missing or cannot be read; the error is logged instead of thrown.
        return bytes;
    }
}
