/*
 * Checked IOException subclass that carries only a message string.
 */
package app.decode;

import java.io.IOException;

public final class DecodeException extends IOException {
    public DecodeException(String str) {
        super(str);
    }
}
