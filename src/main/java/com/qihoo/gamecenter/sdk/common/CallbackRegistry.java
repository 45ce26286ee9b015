/*
 * Maps process-unique ids to callbacks so that only an id needs to travel in an Intent extra.
 * ContainerLauncher registers a callback, and ControlActivity.execCallback removes it when
 * delivering.
 */
package com.qihoo.gamecenter.sdk.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 按id保存回调，以便经Intent传给容器Activity
 */
public class CallbackRegistry {
    /**
     * Starts at 1, so id 0, the default used when callback_id is missing, never names a callback.
     */
    private static final AtomicLong nextId = new AtomicLong(1);
    private static final Map<Long, IDispatcherCallback> callbacks = new ConcurrentHashMap<Long, IDispatcherCallback>();

    public static long register(IDispatcherCallback callback) {
        long id = nextId.getAndIncrement();
        // An entry stays until remove is called, because get leaves it in place; a null callback
        // makes ConcurrentHashMap throw NullPointerException.
        callbacks.put(id, callback);
        return id;
    }

    public static IDispatcherCallback get(long id) {
        return callbacks.get(id);
    }

    public static IDispatcherCallback remove(long id) {
        return callbacks.remove(id);
    }
}
