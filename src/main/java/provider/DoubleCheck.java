/*
 * Caches the first object a wrapped provider returns, so every later get() hands back that same
 * object. The cache uses double-checked locking: a volatile read first, then a locked recheck
 * before calling the delegate. wrap returns a DoubleCheck unchanged, so wrapping twice adds no
 * second layer, and it seeds instance with the UNINITIALIZED sentinel.
 */
package provider;

import javax.inject.Provider;

public final class DoubleCheck implements Provider {
    public static final Object UNINITIALIZED = new Object();
    public volatile Provider delegate;
    public volatile Object instance;

    public static Provider wrap(Provider provider) {
        if (provider instanceof DoubleCheck) {
            return provider;
        }
        DoubleCheck doubleCheck = new DoubleCheck();
        doubleCheck.instance = UNINITIALIZED;
        doubleCheck.delegate = provider;
        return doubleCheck;
    }

    @Override
    public final Object get() {
        Object obj = this.instance;
        Object obj2 = UNINITIALIZED;
        if (obj != obj2) {
            return obj;
        }
        synchronized (this) {
            obj = this.instance;
            if (obj == obj2) {
                obj = this.delegate.get();
                Object obj3 = this.instance;
                // The lock is reentrant, so the delegate can call get() on this object again. If
                // that nested call already stored a different object, keeping both would break the
                // single-instance rule, so this throws.
                if (obj3 != obj2 && obj3 != obj) {
                    throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + obj3 + " & " + obj + ". This is likely due to a circular dependency.");
                }
                this.instance = obj;
                // The delegate is no longer needed once a result is cached, so its reference is
                // dropped.
                this.delegate = null;
            }
        }
        return obj;
    }
}
