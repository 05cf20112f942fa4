package app.cache;

/** A key-value cache whose entries may expire. */
public interface Cache {
    <T> T get(String key);

    <T> T getOrDefault(String key, T defaultValue);
}
