/*
 * Sends text lines to a buffered writer when output is set, and otherwise to the app log under the
 * owner class.
 */
package app.log;

import app.util.Logger;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Writes text lines to {@link #output} if it is set, otherwise to the log under the tag of the
 * given class.
 */
public final class LogWriter {
    public final Class<?> owner;
    public BufferedWriter output;

    public LogWriter(Class<?> owner) {
        this.owner = owner;
    }

    public final void writeLine(String line) {
        if (output == null) {
            Logger.info(owner, line);
            return;
        }
        // A failed write is logged and the line dropped. Written lines reach the underlying stream
        // only when the buffer fills or the caller flushes or closes output.
        try {
            output.write(line);
            output.newLine();
        } catch (IOException e) {
            Logger.error(owner, "Error writing log line: " + e.getMessage());
        }
    }

    public final void newLine() {
        // Gives a blank line in output, or an empty log entry.
        writeLine("");
    }
}
