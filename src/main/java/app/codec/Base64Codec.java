package app.codec;

import java.util.Base64;

/** Standard Base64 (with padding, no line breaks) over bytes, as the DRM and signed-request headers carry it. */
public final class Base64Codec {
    private Base64Codec() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
