package app.timeout;

import java.util.concurrent.TimeUnit;

/** The watchdog's wait on the queue of PendingTimeouts; the caller holds PendingTimeout.lock. */
public final class TimeoutQueue {
    public static final long IDLE_TIMEOUT_MILLIS = 60000L;

    /**
     * Removes and returns the first timeout once its deadline has passed; null when the wait ended
     * early or the deadline is still ahead; head when the queue stayed empty for the idle time, so
     * the watchdog may end.
     */
    public static PendingTimeout awaitTimeout() throws InterruptedException {
        PendingTimeout node = PendingTimeout.head.next;
        if (node == null) {
            long start = System.nanoTime();
            PendingTimeout.condition.await(IDLE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            return PendingTimeout.head.next == null
                    && System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS)
                    ? PendingTimeout.head : null;
        }
        long waitNanos = node.timeoutAt - System.nanoTime();
        if (waitNanos > 0) {
            PendingTimeout.condition.await(waitNanos, TimeUnit.NANOSECONDS);
            return null;
        }
        PendingTimeout.head.next = node.next;
        node.next = null;
        return node;
    }
}
