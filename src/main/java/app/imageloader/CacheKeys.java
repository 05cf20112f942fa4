/*
 * Turns a key into the DesUtils md5 digest of its UTF-8 bytes, for use as a cache key.
 */
package app.imageloader;

import java.nio.charset.StandardCharsets;

import app.config.DesUtils;

/** Cache keys for urls: the md5 hex of the url, a legal DiskLruCache key. */
public final class CacheKeys {

    public static String hash(String key) {
        return DesUtils.md5(key.getBytes(StandardCharsets.UTF_8));
    }
}
