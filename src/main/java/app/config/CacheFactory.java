/*
 * Builds and reuses a layered cache over the shared in-memory and disk caches.
 * companion.getInstance joins the two caches' toString values into a key and keeps one
 * CacheFactory per key in a static map, so callers going through it share an instance.
 */
package app.config;

import app.cache.CacheDiskUtils;
import app.cache.CacheMemoryUtils;
import app.cache.LayeredCache;
import androidx.collection.SimpleArrayMap;
import org.jetbrains.annotations.NotNull;

/**
 * 用于存储常用的数据，既要在内存中，也要写入磁盘中
 *
 */
public final class CacheFactory extends LayeredCache {

    public final static CacheFactoryCompanion companion = new CacheFactoryCompanion();

    public final static class CacheFactoryCompanion {

        private CacheFactoryCompanion() {
        }

        @NotNull
        public final CacheFactory getInstance() {
            // The memory part's toString holds its identity hash, so this key changes only if a
            // different CacheMemoryUtils is returned.
            final String key = CacheDiskUtils.getInstance().toString() + "_" + CacheMemoryUtils.getInstance().toString();

            CacheFactory cacheFactory = instances.get(key);
            if (cacheFactory == null) {
                CacheMemoryUtils cacheMemoryUtils = CacheMemoryUtils.getInstance();
                CacheDiskUtils cacheDiskUtils = CacheDiskUtils.getInstance();

                cacheFactory = new CacheFactory(cacheMemoryUtils, cacheDiskUtils);

                instances.put(key, cacheFactory);
            }

            return cacheFactory;
        }
    }

    private static final SimpleArrayMap<String, CacheFactory> instances = new SimpleArrayMap<>();

    /**
     * Public, so direct construction skips the instances map and gives an unshared cache.
     */
    public CacheFactory(@NotNull CacheMemoryUtils cacheMemoryUtils, @NotNull CacheDiskUtils cacheUtils) {
        super(cacheMemoryUtils, cacheUtils);
    }

    /**
     * Returns the live map, so changes made by callers affect which instance getInstance hands
     * out.
     */
    public static final SimpleArrayMap getInstances() {
        return instances;
    }

}
