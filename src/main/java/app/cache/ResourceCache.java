/*
 * Caches resources under keys as KeyedReference entries in a HashMap, and each reference is
 * registered with a shared ReferenceQueue. put replaces any older entry under the same key and
 * clears it. release removes an entry and passes its resource, wrapped in a new Credentials, to
 * the listener. The constructor's mode picks the storage: mode 1 builds the map, the queue and a
 * single-thread executor and queues one task on it, while any other mode gives an ArrayList.
 * Because put and release cast entries to HashMap, they need mode 1.
 */
package app.cache;

import key.CacheKey;

import engine.Credentials;
import engine.KeyedReference;
import engine.ReserveEmailConfirmListener;
import engine.Response2;
import engine.ResponseDispatcher;
import engine.WorkerThreadFactory;

import app.reader.ui.TapTargetTaskRunnable;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ResourceCache {
    public final Object entries;
    public Object referenceQueue;
    public Object executor;
    public Object listener;

    public ResourceCache(int mode) {
        switch (mode) {
            case 1:
                // mode 1 keeps keyed references and cleans them up on a single worker thread
                executor = Executors.newSingleThreadExecutor(new WorkerThreadFactory());
                entries = new HashMap<>();
                referenceQueue = new ReferenceQueue<>();
                ((Executor) executor).execute(new TapTargetTaskRunnable(this, 23));
                break;
            default:
                entries = new ArrayList<>();
                listener = "";
                break;
        }
    }

    /**
     * Synchronized so that swapping the map entry and clearing the displaced reference happen as
     * one step. The old entry's resource is set to null, so a later release of that stale entry
     * stops at the null-resource check.
     */
    public synchronized void put(CacheKey key, Credentials resource) {
        KeyedReference entry = new KeyedReference(key, resource, (ReferenceQueue) referenceQueue);
        KeyedReference cacheEntry = (KeyedReference) ((HashMap) entries).put(key, entry);
        if (cacheEntry != null) {
            cacheEntry.resource = null;
            cacheEntry.clear();
        }
    }

    /**
     * Map removal and the reads of valid and resource happen under the lock, but the listener is
     * called outside it. An invalid entry, or one whose resource is null, is removed but not
     * reported.
     */
    public void release(KeyedReference entry) {
        ReserveEmailConfirmListener resource;
        synchronized (this) {
            ((HashMap) entries).remove(entry.key);
            if (!entry.valid) {
                return;
            }
            resource = entry.resource;
            if (resource == null) {
                return;
            }
        }
        // The resource is wrapped with flags true and false, its key and the listener, and then
        // sent to the listener under the same key.
        Credentials released = new Credentials(resource, true, false, entry.key, (Response2) listener);
        ((ResponseDispatcher) listener).onResponse(entry.key, released);
    }
}
