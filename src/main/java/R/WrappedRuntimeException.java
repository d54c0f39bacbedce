/*
 * Unchecked exception carrying a detail message and a wrapped cause.
 */
package R;

public final class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
