/*
 * Holds a volatile flag that assertNotInUse checks, throwing IllegalStateException while the flag
 * is set.
 */
package util.pool;

import com.bumptech.glide.d_2;

public final class UsageGuard {
    public volatile boolean inUse;

    public final void assertNotInUse() {
        if (this.inUse) {
            throw new IllegalStateException(d_2.k(775, ""));
        }
    }
}
