/*
 * Runs a CacheRequest by combining a stored CacheEntity with a network call, according to the
 * request's CacheMode. execute looks up the entry by cache key. dispatch decides whether to answer
 * from the entry, the network or both. saveToCache writes successful network results back, and
 * finally the request parses the headers and body into its result. A private DispatchState carries
 * the headers, body bytes, failure and a from-cache flag through these steps, and each step may
 * overwrite it. Failures are stored in the returned response rather than thrown.
 */
package app.request.cache;

import android.os.SystemClock;

import app.cachestore.NotFoundCacheError;

import java.io.IOException;

import app.nettools.Cache;
import app.nettools.HttpUtils;
import app.nettools.StreamUtils;
import v4.DownloadInfo;
import v4.DownloadTask;
import v4.HttpExecutor;
import v4.NetworkResult;
import v4.RequestConfig;
import app.cachestore.CacheEntity;

/**
 * 请求派发者。
 */
public class CacheDispatcher {

    /**
     * The entry store, keyed by each request's cache key.
     */
    private Cache<CacheEntity> cache;
    private HttpExecutor executor;

    public CacheDispatcher(Cache<CacheEntity> cache, RequestConfig config, RequestListener listener) {
        this.cache = cache;
        // One executor per dispatcher performs all of its network calls.
        this.executor = new HttpExecutor(config);
    }

    /**
     * The elapsed time is measured on the monotonic clock and covers the cache lookup, network
     * call, cache write and parsing. It is reported even on failure.
     */
    public <T> CacheResponse<T> execute(CacheRequest<T> request) {
        long now = SystemClock.elapsedRealtime();

        String cacheKey = request.getCacheKey();
        CacheMode cacheMode = request.getCacheMode();
        CacheEntity cacheEntity = cache.get(cacheKey);

        DispatchState dispatchState = dispatch(cacheMode, cacheEntity, request);
        // This runs before parsing, so a body that later fails to parse is still cached.
        saveToCache(cacheKey, cacheMode, cacheEntity, dispatchState);

        T data = null;
        // Parsing is skipped after any earlier failure. A parse exception is kept in the state, so
        // the returned response reports it instead of throwing.
        if (dispatchState.exception == null) {
            try {
                data = request.parseNetworkResponse(dispatchState.response, dispatchState.data);
            } catch (Exception e) {
                dispatchState.exception = e;
            }
        }

        return new SimpleCacheResponse<>(request, dispatchState.fromCache, dispatchState.response, data,
                SystemClock.elapsedRealtime() - now,
                dispatchState.exception);
    }

    /**
     * Only results without an exception are written.
     */
    private void saveToCache(String cacheKey, CacheMode cacheMode, CacheEntity cacheEntity, DispatchState state) {
        if (state.exception == null) {
            // For a 304 answer, the result is rebuilt from the entry: its headers, with
            // ResponseCode forced to 304, and its body. Without an entry, the network result is
            // left as it is.
            if (state.response.getResponseCode() == 304) {// 服务器返回304，使用缓存的数据。
                if (cacheEntity != null) {
                    state.fromCache = true;

                    state.response = cacheEntity.getResponseHeaders();
                    state.response.set("ResponseCode", "304");
                    state.data = cacheEntity.getData();
                }
            } else {
                // For new entries, DEFAULT stores only when the local expiry or the Last-Modified
                // time is above 0, while the other two listed modes always store.
                // ONLY_REQUEST_NETWORK is not listed, so it never creates an entry.
                if (cacheEntity == null) {
                    switch (cacheMode) {
                        case DEFAULT: {
                            long localExpire = HttpUtils.getLocalExpires(state.response);
                            long lastModified = state.response.getLastModified();

                            if (localExpire > 0 || lastModified > 0) {// 有缓存标识才缓存
                                CacheEntity newCacheEntity = new CacheEntity();
                                newCacheEntity.setResponseHeaders(state.response);
                                newCacheEntity.setData(state.data);
                                newCacheEntity.setLocalExpire(localExpire);
                                cache.put(cacheKey, newCacheEntity);
                            }
                            break;
                        }
                        case REQUEST_NETWORK_FAILED_READ_CACHE: {
                            long localExpire = HttpUtils.getLocalExpires(state.response);

                            CacheEntity newCacheEntity = new CacheEntity();
                            newCacheEntity.setResponseHeaders(state.response);
                            newCacheEntity.setData(state.data);
                            newCacheEntity.setLocalExpire(localExpire);
                            cache.put(cacheKey, newCacheEntity);
                            break;
                        }
                        case NONE_CACHE_REQUEST_NETWORK: {
                            long localExpire = HttpUtils.getLocalExpires(state.response);

                            CacheEntity newCacheEntity = new CacheEntity();
                            newCacheEntity.setResponseHeaders(state.response);
                            newCacheEntity.setData(state.data);
                            newCacheEntity.setLocalExpire(localExpire);
                            cache.put(cacheKey, newCacheEntity);
                            break;
                        }
                    }
                } else if (!state.fromCache) {

                    long localExpire = HttpUtils.getLocalExpires(state.response);

                    cacheEntity.setLocalExpire(localExpire);
                    cacheEntity.getResponseHeaders().setAll(state.response);
                    cacheEntity.setData(state.data);

                    cache.put(cacheKey, cacheEntity);
                }
            }
        }
    }

    /**
     * Picks the data source for each mode and returns the filled state. Only ONLY_READ_CACHE
     * returns early, carrying NotFoundCacheError when there is no entry.
     */
    private DispatchState dispatch(CacheMode cacheMode, CacheEntity cacheEntity, CacheRequest<?> request) {
        DispatchState dispatchState = null;
        switch (cacheMode) {
            case ONLY_REQUEST_NETWORK: {
                dispatchState = requestNetwork(request);
                break;
            }
            case ONLY_READ_CACHE: {
                dispatchState = new DispatchState();
                if (cacheEntity == null) {
                    dispatchState.exception = new NotFoundCacheError("The cache mode is ONLY_READ_CACHE, but did not find the cache.");
                    return dispatchState;
                }
                dispatchState.response = cacheEntity.getResponseHeaders();
                dispatchState.data = cacheEntity.getData();
                dispatchState.fromCache = true;
                break;
            }
            case DEFAULT: {
                if (cacheEntity == null) {
                    // With no entry, this strips any validator headers left on the request, so the
                    // server is not asked for a conditional answer.
                    addConditionalHeaders(request, cacheEntity);
                    // 直接请求网络
                    dispatchState = requestNetwork(request);
                } else {
                    // The stored expiry is compared with wall-clock time in milliseconds, and a
                    // value at or before now counts as expired. An entry stored with an expiry of
                    // 0 or less, because only Last-Modified was present, is therefore expired on
                    // every call. It is sent with If-Modified-Since and served from the cache when
                    // the server answers 304.
                    long expireTime = cacheEntity.getLocalExpire();
                    long currentMillis = System.currentTimeMillis();
                    boolean isExpire = expireTime <= currentMillis;
                    if (!isExpire) {
                        // 缓存有效
                        dispatchState = new DispatchState();
                        dispatchState.response = cacheEntity.getResponseHeaders();
                        dispatchState.data = cacheEntity.getData();
                        dispatchState.fromCache = true;
                    } else {
                        // 因为数据过期那么带上缓存头去请求网络
                        addConditionalHeaders(request, cacheEntity);
                        // 缓存过期请求网络
                        dispatchState = requestNetwork(request);
                    }
                }
                break;
            }
            case REQUEST_NETWORK_FAILED_READ_CACHE: {
                // 带上缓存头去请求网络
                addConditionalHeaders(request, cacheEntity);

                // On failure with an entry present, the error is cleared and the stored headers
                // and body are served. Without an entry, the failure is returned.
                dispatchState = requestNetwork(request);
                if (dispatchState.exception != null) {
                    if (cacheEntity != null) {
                        // 置空异常
                        dispatchState.exception = null;
                        dispatchState.fromCache = true;

                        dispatchState.response = cacheEntity.getResponseHeaders();
                        dispatchState.data = cacheEntity.getData();
                    }
                }
                break;
            }
            // Any stored entry is served regardless of its expiry. The network is used only when
            // no entry exists.
            case NONE_CACHE_REQUEST_NETWORK: {
                if (cacheEntity == null) {
                    dispatchState = requestNetwork(request);
                } else {
                    dispatchState = new DispatchState();
                    dispatchState.response = cacheEntity.getResponseHeaders();
                    dispatchState.data = cacheEntity.getData();
                    dispatchState.fromCache = true;
                }
                break;
            }
        }
        return dispatchState;
    }

    /**
     * 请求服务器，并且将返回值写到{@link DispatchState#data}和{@link DispatchState#response}中。
     */
    private DispatchState requestNetwork(DownloadTask<?> request) {
        // Headers are taken even on failure. The body is read fully into memory only when there is
        // no error and a stream exists; otherwise data stays null.
        DispatchState dispatchState = new DispatchState();
        NetworkResult networkResult = executor.execute(request);
        dispatchState.response = networkResult.getResponseHeaders();
        dispatchState.exception = networkResult.getException();
        if (dispatchState.exception == null) {
            if (networkResult.getInputStream() != null) {
                try {
                    dispatchState.data = StreamUtils.toByteArray(networkResult.getInputStream());
                } catch (IOException e) {
                    dispatchState.exception = e;
                }
            }
        }
        // The result is closed on every path, including after a read error.
        StreamUtils.closeQuietly(networkResult);
        return dispatchState;
    }

    /**
     * Sets or clears the validators on the request's own header map, which stays on the request
     * object between calls.
     */
    private void addConditionalHeaders(DownloadTask<?> request, CacheEntity cacheEntity) {
        if (cacheEntity == null) {
            // Removing both stops validators from an earlier call on the same request from being
            // sent.
            request.getHeaders().remove("If-None-Match");
            request.getHeaders().remove("If-Modified-Since");
        } else {
            DownloadInfo responseHeaders = cacheEntity.getResponseHeaders();

            // The ETag becomes If-None-Match. A Last-Modified time above 0 is formatted by
            // HttpUtils.formatDate into If-Modified-Since.
            String eTag = responseHeaders.getETag();
            if (eTag != null)
                request.getHeaders().set("If-None-Match", eTag);

            long lastModified = responseHeaders.getLastModified();
            if (lastModified > 0) {
                request.getHeaders().set("If-Modified-Since", HttpUtils.formatDate(lastModified));
            }
        }
    }

    /**
     * Mutable result passed between dispatch, saveToCache and execute. fromCache marks that the
     * response and data came from the stored entry.
     */
    private static class DispatchState {
        private DownloadInfo response;
        private byte[] data;
        private Exception exception;
        private boolean fromCache;
    }
}
