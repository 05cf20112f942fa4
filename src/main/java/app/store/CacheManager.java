/*
 * Forces creation of the shared CacheFactory instance; the returned instance is discarded.
 */
package app.store;

import app.config.CacheFactory;

/** Builds the app's memory and disk cache once the context is set. */
public final class CacheManager {

    public static void setup() {
        CacheFactory.companion.getInstance();
    }
}
