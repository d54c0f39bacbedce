/*
 * Pairs a millisecond time value with a failure reason; both are final and stored as given.
 */
package app.cache;

public final class FailureInfo {

    public final long timeMillis;
    public final FailureReason reason;

    static {
        FailureReason defaultReason = FailureReason.REASON_UNKNOWN;
    }

    public FailureInfo(long timeMillis, FailureReason reason) {
        this.timeMillis = timeMillis;
        this.reason = reason;
    }
}
