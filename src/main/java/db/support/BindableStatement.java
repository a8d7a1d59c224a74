/*
 * Binds typed values to indexed parameters of a statement; being Closeable, it can be closed.
 */
package db.support;

import java.io.Closeable;

public interface BindableStatement extends Closeable {
    void bindString(int index, String value);
    void bindNull(int index);
    void bindDouble(int index, double value);
    void bindLong(int index, long value);
    void bindBlob(int index, byte[] value);
}
