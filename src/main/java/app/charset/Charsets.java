/*
 * Resolves six charsets by name when the class first loads and keeps only the last one in charset.
 * Charset.forName throws for any unsupported name, so class initialization fails in that case.
 */
package app.charset;

import com.bumptech.glide.d_2;

import java.nio.charset.Charset;

public abstract  class Charsets {

    public static final Charset charset;

    static {
        // these charsets are looked up without being kept
        Charset.forName(d_2.k(61,""));
        Charset.forName(d_2.k(1813,""));
        Charset.forName(d_2.k(17,""));
        Charset.forName(d_2.k(899,""));
        Charset.forName(d_2.k(-31,""));
        charset = Charset.forName(d_2.k(441,""));
    }
}
