/*
 * Implemented by pooled objects whose UsageGuard flag FactoryPool sets and clears.
 */
package util.pool;

public interface Poolable {
    UsageGuard getState();
}
