package jp.co.cyberagent.android.gpuimage.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects kept per thread (GL objects belong to the thread of their context), keyed by thread id
 * and name.
 */
public class ThreadScopedCache {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    private ThreadScopedCache() {
    }

    /** Returns the object stored under this thread id and name, or null. */
    public static Object get(long threadId, String name) {
        return CACHE.get(threadId + "/" + name);
    }
}
