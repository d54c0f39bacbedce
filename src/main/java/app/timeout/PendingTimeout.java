package app.timeout;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A timeout that the watchdog thread (app.reader.TimeoutThread, mode 1) fires once its deadline
 * (timeoutAt, System.nanoTime) has passed. The pending ones hang off head, a sentinel, in deadline
 * order; lock guards the list and condition wakes the watchdog.
 */
public abstract class PendingTimeout {
    public static final ReentrantLock lock = new ReentrantLock();
    public static final Condition condition = lock.newCondition();
    public static PendingTimeout head;
    public PendingTimeout next;
    public long timeoutAt;

    public abstract void timedOut();
}
