/*
 * Immutable value holding an attachment's label, key, MIME type and file.
 */
package app.account.server;

import java.io.File;

public final class Attachment
{

    public final String key;
    public final String label;
    public final String mimeType;
    public final File file;

    public Attachment(String label, String key,
        String contentType, File file)
    {
        this.key = key;
        this.label = label;
        this.mimeType = contentType;
        this.file = file;
    }
}
