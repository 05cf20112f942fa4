/*
 * Combines a memory cache with the disk cache. Writes go to both layers, and reads fall back to
 * disk on a memory miss, then refill memory with the lifetime the disk entry has left.
 */
package app.cache;

/**
 * Memory in front of disk: writes go to both, reads try memory first and copy a disk hit back
 * into memory for the time it has left.
 */
public class LayeredCache {

    private final CacheMemoryUtils memory;
    private final CacheDiskUtils disk;

    public LayeredCache(CacheMemoryUtils memory, CacheDiskUtils disk) {
        this.memory = memory;
        this.disk = disk;
    }

    public byte[] getBytes(String key) {
        byte[] value = memory.get(key);
        // A disk hit is copied into memory using secondsLeft, which reopens the file and passes -1
        // through for entries without expiry.
        if (value == null && (value = disk.getBytes(key)) != null) {
            memory.put(key, value, disk.secondsLeft(key));
        }
        return value;
    }

    public void putBytes(String key, byte[] value, int seconds) {
        memory.put(key, value, seconds);
        disk.putBytes(key, value, seconds);
    }

    public String getString(String key) {
        String value = memory.get(key);
        if (value == null && (value = disk.getString(key)) != null) {
            memory.put(key, value, disk.secondsLeft(key));
        }
        return value;
    }

    /** Kept until removed: no expiry. */
    public void putString(String key, String value) {
        memory.put(key, value, -1);
        disk.putString(key, value, -1);
    }
}
