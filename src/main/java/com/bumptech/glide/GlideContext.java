/*
 * Holds the shared services an image-loading session needs (engine, registry, array pool, memory
 * cache, disk cache factory, frame executor, default listeners and transition options) on top of
 * the application context. The constructor stores each collaborator exactly as passed in. Only
 * requestOptions can change after construction, and parallelism is fixed at 4.
 */
package com.bumptech.glide;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.collection.ArrayMap;

import disk.DiskCacheFactory;
import engine.Engine;
import executor.FrameExecutor;
import memory.MemoryCache;
import pool.ArrayPool;
import request.RequestOptions;

import java.util.List;
import java.util.Map;

public final class GlideContext extends ContextWrapper {
    /**
     * This single instance is shared across all contexts, so code that needs different settings
     * should clone it instead of changing it.
     */
    public static final RequestSettings defaultOptions = new RequestSettings();

    public final MemoryCache memoryCache;

    public final DiskCacheFactory diskCacheFactory;

    public final FrameExecutor frameExecutor;

    public final List defaultRequestListeners;

    public final Map defaultTransitionOptions;

    public final Engine engine;

    public final Registry registry;

    public final ArrayPool arrayPool;

    /**
     * The constructor does not set this field, so it stays null until something assigns it.
     */
    public RequestOptions requestOptions;

    public final int parallelism;

    public GlideContext(Context context, Engine engine, Registry registry, ArrayPool arrayPool, MemoryCache memoryCache, ArrayMap defaultTransitionOptions, List defaultRequestListeners, DiskCacheFactory diskCacheFactory, FrameExecutor frameExecutor) {
        // Wraps the application context rather than the one passed in, so holding this object does
        // not keep a short-lived context such as an activity alive.
        super(context.getApplicationContext());
        this.engine = engine;
        this.registry = registry;
        this.arrayPool = arrayPool;
        this.memoryCache = memoryCache;
        this.defaultRequestListeners = defaultRequestListeners;
        this.defaultTransitionOptions = defaultTransitionOptions;
        this.diskCacheFactory = diskCacheFactory;
        this.frameExecutor = frameExecutor;
        this.parallelism = 4;
    }
}
