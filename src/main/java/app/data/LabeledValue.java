/*
 * A serializable text-and-count pair whose toString joins library-supplied label strings with the
 * text and count values.
 */
package app.data;

import com.bumptech.glide.d_2;

import java.io.Serializable;

public final class LabeledValue implements Serializable {
    public String text; public int count;

    @Override
    public final String toString() {
        return new StringBuffer(d_2.k(5, "")).append(d_2.k(357, "") + text).append(d_2.k(8, "") + count).append("").toString();
    }
}
