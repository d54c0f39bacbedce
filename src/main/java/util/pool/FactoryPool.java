/*
 * Wraps an androidx Pools.Pool so that acquire never returns null: when the inner pool is empty,
 * the factory builds a new object. For Poolable objects, release sets the UsageGuard flag and
 * acquire clears it. Release always runs the resetter before offering the object back to the inner
 * pool.
 */
package util.pool;

import android.util.Log;

import androidx.core.util.Pools;

import com.bumptech.glide.d_2;

public final class FactoryPool implements Pools.Pool {
    public final Pools.Pool pool;
    public final ObjectFactory factory;
    public final Resetter resetter;

    public FactoryPool(Pools.SynchronizedPool pool, ObjectFactory factory, Resetter resetter) {
        this.pool = pool;
        this.factory = factory;
        this.resetter = resetter;
    }

    @Override
    public final Object acquire() {
        Object instance = this.pool.acquire();
        if (instance == null) {
            instance = this.factory.create();
            // Level 2 is Log.VERBOSE, so this block runs only when verbose logging is enabled for
            // the tag.
            if (Log.isLoggable(d_2.k(98, ""), 2) != false) {
                d_2.k(189, "");
                d_2.k(5, "");
                Class<?> aClass = instance.getClass();
                aClass.toString();
            }
        }
        if (instance instanceof Poolable) {
            ((Poolable) instance).getState().inUse = false;
        }
        return instance;
    }

    @Override
    public final boolean release(Object obj) {
        if (obj instanceof Poolable) {
            ((Poolable) obj).getState().inUse = true;
        }
        this.resetter.reset(obj);
        // Returns the inner pool's answer, which is false when it is full. The object has already
        // been reset either way.
        return this.pool.release(obj);
    }
}
