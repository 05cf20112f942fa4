/*
 * Checks that the memory cache hands back one instance per size argument and drops entries after
 * their lifetime in seconds. It also checks that -1 keeps an entry and that a stored null makes
 * getOrDefault return the fallback.
 */
package app.cache;

import static org.junit.Assert.*;

import org.junit.Test;

public class CacheMemoryUtilsTest {

    @Test
    public void entriesExpireAfterTheirSecondsAndMinusOneNeverExpires() throws Exception {
        CacheMemoryUtils cache = CacheMemoryUtils.getInstance(8);
        // Asking again with the same size must return the same object, not a second cache.
        assertSame(cache, CacheMemoryUtils.getInstance(8));
        cache.put("short", "lives 1 s", 1);
        cache.put("forever", "never expires", -1);
        cache.put("none", null, 60);

        assertEquals("lives 1 s", cache.get("short"));
        assertEquals("fallback", cache.getOrDefault("none", "fallback"));
        // Sleeps 1.1 s so the 1-second entry has passed its lifetime while the -1 entry has not.
        Thread.sleep(1100);
        assertNull(cache.get("short"));
        assertEquals("fallback", cache.getOrDefault("short", "fallback"));
        assertEquals("never expires", cache.get("forever"));
    }
}
