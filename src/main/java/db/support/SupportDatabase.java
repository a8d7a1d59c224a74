/*
 * A closeable database handle whose write-ahead logging can be switched on or off.
 */
package db.support;

import java.io.Closeable;

public interface SupportDatabase extends Closeable {

    void setWriteAheadLoggingEnabled(boolean enabled);

    androidx.sqlite.db.framework.b_2 getDelegate();

}
