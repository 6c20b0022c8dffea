package app.request.cache;

/**
 * The request hook of the HTTP client's configuration (NoHttpConfig.getRequestListener). The
 * client's requests run without one: CacheManager builds its dispatcher with none.
 */
public interface RequestListener {
}
