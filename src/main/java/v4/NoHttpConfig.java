package v4;

import android.content.Context;

import java.io.File;

import app.cachestore.CacheEntity;
import app.cachestore.DiskCacheStore;
import app.nettools.Cache;
import app.request.cache.RequestListener;

/**
 * Settings of the HTTP client: its response cache, its connection settings and its request hook.
 * Made with {@link #builder(Context)} and handed to DownloadHelper.initialize.
 */
public class NoHttpConfig {
    private final Cache<CacheEntity> cache;
    private final RequestConfig requestConfig;
    private final RequestListener requestListener;

    public NoHttpConfig(Cache<CacheEntity> cache, RequestConfig requestConfig, RequestListener requestListener) {
        this.cache = cache;
        this.requestConfig = requestConfig;
        this.requestListener = requestListener;
    }

    /** A builder whose cache is kept in the app's cache directory (folder "http"). */
    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public Cache<CacheEntity> getCache() {
        return cache;
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    /** The request hook; null when there is none. */
    public RequestListener getRequestListener() {
        return requestListener;
    }

    public static class Builder {
        private final File cacheDir;
        private int connectTimeout = RequestConfig.DEFAULT_TIMEOUT_MS;
        private int readTimeout = RequestConfig.DEFAULT_TIMEOUT_MS;
        private int retryCount;

        Builder(Context context) {
            File dir = context == null ? null : context.getCacheDir();
            cacheDir = dir == null ? null : new File(dir, "http");
        }

        /** Milliseconds to wait for the connection. */
        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /** Milliseconds to wait for data. */
        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /** How many times a request failing on the network is sent again. */
        public Builder setRetryCount(int retryCount) {
            this.retryCount = Math.max(0, retryCount);
            return this;
        }

        public NoHttpConfig build() {
            return new NoHttpConfig(new DiskCacheStore(cacheDir),
                    new RequestConfig(connectTimeout, readTimeout, retryCount), null);
        }
    }
}
