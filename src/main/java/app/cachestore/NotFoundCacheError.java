package app.cachestore;

/**
 * A request that may only read the cache found nothing there.
 */
public class NotFoundCacheError extends Exception {
    public NotFoundCacheError(String message) {
        super(message);
    }
}
