/*
 * Keeps reader state across calls and decodes fixed-width big-endian integers through one shared
 * 8-byte scratch buffer, so concurrent reads on one instance would overwrite each other's bytes.
 */
package app.ebml;

import file.cache.DecorViewWrapper;

import Y1.k_2;

import java.util.ArrayDeque;

public final class EbmlReader
{
    /** Scratch space for reading big-endian values. */
    public final byte[] scratch = new byte[8];

    public final ArrayDeque pendingElements = new ArrayDeque();
    public final VarintReader varintReader = new VarintReader();

    public DecorViewWrapper output;

    /** The state of the reader. */
    public int readState;

    public int pendingLength;

    public long elementSize;

    /**
     * bytes must be 0 to 8, the scratch length; the loop shifts each byte in, most significant
     * first, so 0x01 0x02 with bytes=2 gives 258, and bytes=0 returns 0.
     */
    public final long readBigEndianLong(k_2 ds, int bytes)
    {
        ds.d(scratch, 0, bytes, false);
        long value = 0;

        for (int i = 0; i < bytes; ++i)
            value = value << 8 | ((long)scratch[i] & 0xFF);
        return value;
    }
}
