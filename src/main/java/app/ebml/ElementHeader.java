/*
 * Immutable pair of an element id and its size.
 */
package app.ebml;

public final class ElementHeader
{
    public final int id;

    public final long size;

    public ElementHeader(int id, long size)
    {
        this.id = id;
        this.size = size;
    }
}
