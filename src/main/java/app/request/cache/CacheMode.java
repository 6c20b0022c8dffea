/*
 * Selects how CacheDispatcher combines a stored entry with the network. CacheRequest uses DEFAULT
 * unless another mode is set.
 */
package app.request.cache;

public enum CacheMode {
    /**
     * 先读缓存，缓存未过期则直接返回，过期则带上缓存的标识去向服务器请求；<br />
     * 从服务器获取到的状态码为304，则说明缓存还是有效，那么直接读取缓存并返回结果；<br />
     * 如果没有缓存，直接请求服务器。
     */
    DEFAULT,
    /**
     * 请求网络失败后读取缓存。
     */
    REQUEST_NETWORK_FAILED_READ_CACHE,
    /**
     * 如果缓存不存在才请求网络，否则使用缓存。
     */
    NONE_CACHE_REQUEST_NETWORK,
    /**
     * 只读取缓存。
     */
    ONLY_READ_CACHE,
    /**
     * 只请求网络。
     */
    ONLY_REQUEST_NETWORK
}
