package app.network;

import app.codec.Base64Codec;

import java.nio.charset.StandardCharsets;

/** Stores encrypted bytes as text in the rights table: Base64 out, Base64 back in. */
public final class TextCodec {
    private TextCodec() {
    }

    public static byte[] encode(byte[] data) {
        return Base64Codec.encode(data);
    }

    public static byte[] decode(String text) {
        return Base64Codec.decode(text.getBytes(StandardCharsets.US_ASCII));
    }
}
