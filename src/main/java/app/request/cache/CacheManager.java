/*
 * Process-wide singleton that builds one CacheDispatcher from the global download config, the
 * first time INSTANCE is used, and forwards every cached request to it.
 */
package app.request.cache;

import app.nettools.Cache;
import v4.DownloadHelper;
import v4.NoHttpConfig;
import v4.RequestConfig;
import app.cachestore.CacheEntity;

/**
 * 缓存的管理工具。
 */
public enum CacheManager {

    INSTANCE;

    private CacheDispatcher dispatcher;

    CacheManager() {
        NoHttpConfig noHttpConfig = DownloadHelper.getConfig();

        Cache<CacheEntity> cache = noHttpConfig.getCache();
        RequestConfig requestConfig = noHttpConfig.getRequestConfig();
        noHttpConfig.getRequestListener();

        this.dispatcher = new CacheDispatcher(cache, requestConfig, null);
    }

    public <T> CacheResponse<T> execute(CacheRequest<T> request) {
        return dispatcher.execute(request);
    }
}
