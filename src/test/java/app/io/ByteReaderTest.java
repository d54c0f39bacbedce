/*
 * Checks that a ByteReader over an empty array yields null for any read, and that bytes appended
 * later become readable as an int.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ByteReaderTest {
    @Test
    public void anEmptyBlockReadsNothingAndGrowsOnAppend() {
        ByteReader reader = new ByteReader(new byte[0]);
        assertNull(reader.readBytes(1));
        reader.append(4, new byte[] {1, 0, 0, 0});
        assertEquals(1, reader.readInt());
    }
}
