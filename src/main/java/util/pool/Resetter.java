/*
 * Clears a pooled object's state; FactoryPool calls it on every release, before the object
 * reenters the pool.
 */
package util.pool;

public interface Resetter {
    void reset(Object object);
}
