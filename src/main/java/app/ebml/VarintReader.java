package app.ebml;

import Y1.k_2;

/**
 * A class for reading variable length integers.
 */
public final class VarintReader
{
    /** masks to extract the length from the first byte. */
    public static final long[] LENGTH_MASKS = {0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};

    public final byte[] buffer = new byte[8];

    public int state;

    /** The length of the varint ,i.e. the number of bytes to read from the stream for the varint. */
    public int length;

    /**
     * @param ds The stream of bytes to read.
     * @param allowEndOfStream If the end of the stream is an acceptable place to end reading the varint.
     * @param removeLengthMask If the length mask should be taken away form the final value.
     * @param maxLength The maximum acceptable length of the varint.
     *
     * @return Long the read varint or -1 if the first byte could not be read and allowEndOfStream is true, -2 if the
     * length of the varint exceeds maxLength.
     */
    public final long readVarint(k_2 ds, boolean allowEndOfStream, boolean removeLengthMask, int maxLength)
    {
        // State 1 means the first byte and length are already read, so a call after an interrupted
        // read resumes with the remaining bytes.
        if (state == 0)
        {
            boolean success = ds.d(buffer, 0, 1, allowEndOfStream);

            if (!success)
                return -1L;

            // The highest set bit fixes the length: 0x81 gives 1, 0x40 gives 2, 0x01 gives 8.
            length = findLengthMask(buffer[0] & 0xff);

            if (length == -1)
                throw new IllegalStateException("No valid varint length mask found");

            state = 1;
        }

        if (length > maxLength)
        {
            //we need to reset the state again
            state = 0;
            // The bytes after the first are not consumed; the next call starts with a new first
            // byte.
            return -2L;
        }

        if (length != 1)
            ds.d(buffer, 1, length - 1, false);

        state = 0;
        return decodeVarint(buffer, length , removeLengthMask);
    }

    /**
     * Given the buffer and length of the varint tries to decode a varint from the beginning of it.
     */
    public static long decodeVarint(byte[] data, int length, boolean removeLengthMask)
    {
        // E.g. bytes 0x41 0x02, length 2, mask removed: 0x41 becomes 0x01, and the result is
        // 0x0102 = 258.
        long value = (long)data[0] & 0xFF;

        if (removeLengthMask)
            value &= ~LENGTH_MASKS[length - 1];

        for (int i = 1; i < length; i++)
            value = (value << 8) | ((long)data[i] & 0xFF);

        return value;
    }

    /**
     * Finds the length marker for the varint.
     */
    public static int findLengthMask(int markerByte)
    {
        // Scans from the high bit; a zero byte has no marker and yields -1.
        for (int i = 0; i < 8; ++i)
        {
            if ((markerByte & LENGTH_MASKS[i]) != 0)
                return i + 1;
        }

        return -1;
    }
}
