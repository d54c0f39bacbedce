package codec;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;

/** Turns encrypted bytes into text for storing or sending (Base64), and that text back into the bytes. */
public final class ByteEncryptor {
    private ByteEncryptor() {
    }

    /** The first len bytes of data as Base64 text (declared IOException: its callers catch one). */
    public static String encode(int len, byte[] data) throws IOException {
        return Base64.getEncoder().encodeToString(Arrays.copyOf(data, len));
    }

    public static byte[] decode(byte[] text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
