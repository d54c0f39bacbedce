package app.charset;

/** A hex text that cannot be read, or a DRM step that failed with the code given as message. */
public class InvalidHexException extends Exception {
    public InvalidHexException(String message) {
        super(message);
    }
}
