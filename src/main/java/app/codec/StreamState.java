/*
 * Mutable record of a stream step whose public fields callers fill directly. toString prints the
 * class name, the payload bytes and then the other fields through a format string.
 */
package app.codec;

import com.bumptech.glide.e_2;

import java.util.Arrays;

public final class StreamState {
    /**消息内容*/
    public byte[] payload;
    /** 状态 */
    public int status;
    public boolean finished;
    public int type;
    public int flags;
    public int offset;
    public int length;

    @Override public final String toString() {
        return String.format(
                e_2.c(2499,
                        ""),
                StreamState.class.getSimpleName(), Arrays.toString(payload), status, finished, type, 0L, flags, offset, length);
    }
}
