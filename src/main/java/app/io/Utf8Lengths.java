package app.io;

/**
 * UTF-8 helpers of the full-text index: the byte length of a sequence from its lead byte, and the
 * character at a reader's position (read without moving it; the caller steps on by charLength).
 */
public final class Utf8Lengths {
    /** The code point that the last readChar read. */
    public static long charValue;

    private Utf8Lengths() {
    }

    /** 1 for ASCII (and stray continuation bytes), 2, 3 or 4 from the lead byte. */
    public static int sequenceLength(byte lead) {
        int b = lead & 0xff;
        if (b >= 0xf0) {
            return 4;
        }
        if (b >= 0xe0) {
            return 3;
        }
        if (b >= 0xc0) {
            return 2;
        }
        return 1;
    }

    public static int charLength(byte lead) {
        return sequenceLength(lead);
    }

    /** The code point at the reader's position; also left in charValue. */
    public static int readChar(ByteReader reader) {
        byte[] buf = reader.buffer;
        int pos = reader.position;
        int len = sequenceLength(buf[pos]);
        int value = len == 1 ? buf[pos] & 0x7f : buf[pos] & (0xff >> (len + 1));
        for (int i = 1; i < len && pos + i < buf.length; i++) {
            value = (value << 6) | (buf[pos + i] & 0x3f);
        }
        charValue = value;
        return value;
    }
}
