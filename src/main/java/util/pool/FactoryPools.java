/*
 * Builds a FactoryPool backed by a thread-safe SynchronizedPool that holds at most max idle
 * objects, with the shared DEFAULT_RESETTER.
 */
package util.pool;

import androidx.core.util.Pools;

public abstract class FactoryPools {
    public static final NoOpResetter DEFAULT_RESETTER = new NoOpResetter(0);

    public static FactoryPool createPool(int max, ObjectFactory factory) {
        // SynchronizedPool rejects a max of zero or less with IllegalArgumentException.
        Pools.SynchronizedPool pool = new Pools.SynchronizedPool<>(max);
        Resetter resetter = DEFAULT_RESETTER;
        return new FactoryPool(pool, factory, resetter);
    }
}
