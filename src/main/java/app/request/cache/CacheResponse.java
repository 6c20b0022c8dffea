/*
 * Outcome of a cached request: parsed value, success flag, failure cause.
 */
package app.request.cache;

public interface CacheResponse<T> {
    T get();

    boolean isSuccess();

    Exception getException();
}
