/*
 * Persists one Serializable object per file with standard Java object serialization, as the
 * FileStore variant without encryption. write replaces the file and read returns the stored
 * object. Both log failures instead of throwing, so a caller sees only null from read and nothing
 * from write. The constructor hands file, key and cache to FileStore unchanged.
 */
package file.cache;

import storage.FileStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import app.util.Logger;

/**
 * File serial for storing and loading Serializable objects without encryption; the plain
 * counterpart of {@link EncryptedObjectFileSerializer}.
 */
public final class PlainFileStore extends FileStore {
    public PlainFileStore(File file, String key, MemoryCache cache) {
        super(file, key, cache);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void write(File file, Object object) {
        // A non-Serializable object throws ClassCastException here, before the try, so that
        // failure reaches the caller instead of being logged.
        Serializable serializable = (Serializable) object;
        // delete the old one if the file exist
        if (file.exists()) {
            file.delete();
        }
        // The old file is already gone at this point. If writeObject fails part-way, the file
        // holds a partial stream, which read later logs as a load error and returns null for.
        ObjectOutputStream objectoutputstream = null;
        try {
            objectoutputstream = new ObjectOutputStream(new FileOutputStream(file));
            objectoutputstream.writeObject(serializable);
        } catch (Exception e) {
            Logger.error(PlainFileStore.class, "Error saving serializable: " + e.getMessage());
        } finally {
            try {
                if (objectoutputstream != null) {
                    // Closing also flushes ObjectOutputStream's buffered data, so the file is
                    // complete only once close succeeds.
                    objectoutputstream.close();
                }
            } catch (Exception e) {
                Logger.error(PlainFileStore.class, "Error closing stream: " + e.getMessage());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object read(File file) {
        // check if the file exists, if not, return
        if (!file.exists()) {
            return null;
        }
        Serializable serializable = null;
        ObjectInputStream objectinputstream = null;
        try {
            objectinputstream = new ObjectInputStream(new FileInputStream(file));
            // Any exception, such as a corrupt stream or an incompatible class, is caught and
            // leaves serializable null. Only the message is logged, not the stack trace.
            serializable = (Serializable) objectinputstream.readObject();
        } catch (Exception e) {
            Logger.error(PlainFileStore.class, "Error loading serializable: " + e.getMessage());
        } finally {
            try {
                if (objectinputstream != null) {
                    objectinputstream.close();
                }
            } catch (Exception e) {
                Logger.error(PlainFileStore.class, "Error closing stream: " + e.getMessage());
            }
        }
        // null covers a missing file, a failed load, and a file that holds a serialized null
        // alike.
        return serializable;
    }
}
