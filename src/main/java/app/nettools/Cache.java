package app.nettools;

/**
 * A store of cached responses by cache key.
 */
public interface Cache<T> {
    /** The entry of {@code key}, or null. */
    T get(String key);

    /** Stores {@code value} under {@code key}, replacing any entry there. */
    void put(String key, T value);

    /** Removes every entry. */
    void clear();
}
