/*
 * LruCache of bitmaps whose capacity and entry sizes are both counted in kilobytes, capped at an
 * eighth of the heap limit. For example, a 256 MB heap gives 262,144 KB and a 32,768 KB cache.
 * getBitmap hashes its key, but putBitmap expects a key already hashed and leaves an existing
 * entry in place.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCache extends LruCache<String, Bitmap> {

    public static int maxMemoryKb;

    public static int cacheSize;

    static {
        //获取允许分配的最大内存
        maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        //将可用缓存内存设置为可用内存的1/8
        cacheSize = maxMemoryKb / 8;
    }

    public MemoryCache() {
        super(cacheSize);
    }

    private Bitmap getCachedBitmap(String key) {
        return get(key);
    }

    public Bitmap getBitmap(String key) {
        key = CacheKeys.hash(key);
        return getCachedBitmap(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (getCachedBitmap(key) == null) {
            put(key, bitmap);
        }
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Must use the same KB unit as cacheSize; a bitmap under 1 KB counts as 0.
        return value.getByteCount() / 1024;
    }

}
