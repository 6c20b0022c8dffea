package app.nettools;

import java.util.List;
import java.util.Set;

/**
 * A map whose keys each hold a list of values, such as HTTP headers.
 */
public interface MultiValueMap<K, V> {
    Set<K> keySet();

    /** The values of {@code key}, an empty list when it has none. */
    List<V> getValues(K key);
}
