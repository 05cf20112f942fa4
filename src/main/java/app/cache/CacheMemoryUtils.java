/*
 * Keeps values in memory with optional per-entry expiry, using one LruCache per capacity.
 * getInstance(size) hands out one shared instance per size, so every caller asking for 256 uses
 * the same store. put wraps each value with its expiry time, and reads drop expired entries
 * lazily.
 */
package app.cache;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;

/**
 * 基于内存缓存
 *
 */
public final class CacheMemoryUtils implements Cache {

    /**
     * Shared instances keyed by the capacity as text, so getInstance(256) returns the same object
     * after the first call.
     */
    private static final SimpleArrayMap<String, CacheMemoryUtils> instances = new SimpleArrayMap<>();

    private final String key;
    private final LruCache<String, CacheValue> store;

    /**
     * 私有构造器
     */
    private CacheMemoryUtils(final String key, final LruCache<String, CacheValue> store) {
        this.key = key;
        this.store = store;
    }

    /**
     * 获取实例
     *
     * @return 单例
     */
    public static CacheMemoryUtils getInstance() {
        return getInstance(256);
    }

    /**
     * 获得实例
     *
     * @return 单例
     */
    public static CacheMemoryUtils getInstance(final int size) {
        String key = String.valueOf(size);

        CacheMemoryUtils cacheMemoryUtils = instances.get(key);
        if (cacheMemoryUtils == null) {
            // androidx LruCache counts each entry as size 1 unless sizeOf is overridden, so size
            // is the number of entries kept before the least recently used one is evicted.
            cacheMemoryUtils = new CacheMemoryUtils(key, new LruCache<String, CacheValue>(size));
            instances.put(key, cacheMemoryUtils);
        }

        return cacheMemoryUtils;
    }

    @Override
    public <T> T get(String key) {
        return getOrDefault(key, null);
    }

    @Override
    public <T> T getOrDefault(final String key, final T defaultValue) {
        CacheValue cacheValue = store.get(key);
        if (cacheValue == null) {
            return defaultValue;
        }

        // -1 marks an entry that never expires, and an entry is still returned in the millisecond
        // it expires. Expired entries are removed here on read, not by a timer.
        if (cacheValue.expiresAt == -1 || cacheValue.expiresAt >= System.currentTimeMillis()) {
            // Unchecked cast: a wrong T only fails with ClassCastException where the caller uses
            // the result.
            return (T) cacheValue.value;
        }

        store.remove(key);
        return defaultValue;
    }

    /**
     * seconds 为有效秒数，小于 0 表示永不过期
     */
    public void put(final String key, final Object value, final int seconds) {
        // A null value is ignored, so any earlier entry under the key stays.
        if (value == null) {
            return;
        }

        // Example: seconds 60 at time 1,000 ms gives expiresAt 61,000, and seconds 0 expires at
        // once.
        long expiresTime = seconds < 0 ? -1 : System.currentTimeMillis() + seconds * 1000L;

        store.put(key, new CacheValue(expiresTime, value));
    }

    @Override
    public String toString() {
        // Key plus identity hash, e.g. "256@1b2c3d"; CacheFactory builds its lookup key from this.
        return key + "@" + Integer.toHexString(hashCode());
    }

    private static final class CacheValue {

        long expiresAt;
        Object value;

        private CacheValue(long expiresAt, Object value) {
            this.expiresAt = expiresAt;
            this.value = value;
        }
    }

}
