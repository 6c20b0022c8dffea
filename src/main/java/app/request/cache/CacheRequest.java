/*
 * A download task that also carries a cache key and a cache mode for CacheDispatcher. Subclasses
 * supply parseNetworkResponse, which turns the headers and body bytes into the typed result.
 */
package app.request.cache;

import android.text.TextUtils;

import v4.DownloadInfo;
import v4.DownloadTask;
import v4.RequestMethod;

public abstract class CacheRequest<Result> extends DownloadTask<CacheRequest> {
    private String cacheKey;

    private CacheMode cacheMode = CacheMode.DEFAULT;

    /**
     * 子类必须指定构造函数。
     */
    public CacheRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    /**
     * 获取缓存的key，未设置时使用请求地址。
     */
    public String getCacheKey() {
        // Two requests to the same URL share one entry unless a key is set, and an empty key
        // counts as unset.
        return TextUtils.isEmpty(cacheKey) ? getUrl() : cacheKey;
    }

    /**
     * 获取缓存模式。
     */
    public CacheMode getCacheMode() {
        return cacheMode;
    }

    /**
     * 设置缓存的策略：不缓存、缓存优先、服务器优先...
     *
     * @param cacheMode {@link CacheMode}.
     */
    public CacheRequest setCacheMode(CacheMode cacheMode) {
        // Returns this so calls can be chained.
        this.cacheMode = cacheMode;
        return this;
    }

    /**
     * 服务器返回的数据解析成{@link Result}。
     *
     * @param httpHeaders  响应头。
     * @param responseBody 响应body。
     * @return Result对象。
     * @throws Exception 可能是解析异常。
     */
    public abstract Result parseNetworkResponse(DownloadInfo httpHeaders, byte[] responseBody) throws Exception;
}
