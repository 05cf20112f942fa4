/*
 * Has no instances and no state; init takes descriptor bytes and returns at once, so calling it
 * any number of times, with any array or null, changes nothing.
 */
package media.feed.proto;

/** Registry of the feed messages' descriptors: the lite runtime keeps none and these messages declare no extensions. */
public final class ProtoRegistry {
    private ProtoRegistry() {
    }

    /** Takes a serialized descriptor set; the lite messages need nothing registered, so none is kept. */
    public static void init(byte[] descriptors) {
    }
}
