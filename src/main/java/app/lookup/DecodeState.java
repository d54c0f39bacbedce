/*
 * Public mutable fields holding decoding state: data bytes, a read position, a mask, offsets,
 * entries and a tag.
 */
package app.lookup;

import java.util.ArrayList;

public final class DecodeState {
    public byte[] data;
    public int position;
    public byte[] mask;
    public int[] offsets;
    public ArrayList entries;
    public Object tag;
}
