/*
 * Immutable value pairing downloaded bytes with their file name and content type.
 */
package app.account.server;

public final class HttpResponse
{
    public final String fileName;
    public final String contentType;
    final public byte[] content;

    public HttpResponse(byte[] content, String name, String type)
    {
        this.fileName = name;
        this.contentType = type;
        this.content = content;
    }
}
