package v4;

import app.request.cache.CacheManager;
import app.request.cache.CacheRequest;
import app.request.cache.CacheResponse;
import app.request.cache.StringRequest;
import download.DownloadManager;
import download.DownloadTaskBuilder;

/**
 * The HTTP client: its configuration, requests answered from the network or the cache, and file
 * downloads.
 */
public final class DownloadHelper {

    private static volatile NoHttpConfig config;

    private DownloadHelper() {
    }

    /** Sets the client's configuration; called once from App.onCreate. */
    public static void initialize(NoHttpConfig noHttpConfig) {
        config = noHttpConfig;
    }

    /**
     * The client's configuration. Used before initialize, it is a default one: 10 s timeouts, no
     * retry, responses cached in memory only.
     */
    public static NoHttpConfig getConfig() {
        if (config == null) {
            synchronized (DownloadHelper.class) {
                if (config == null) {
                    config = NoHttpConfig.builder(null).build();
                }
            }
        }
        return config;
    }

    /** A GET whose body is read as text. */
    public static StringRequest createStringRequest(String url) {
        return new StringRequest(url);
    }

    /** Runs the request on the calling thread (not the main thread) through the cache. */
    public static <T> CacheResponse<T> execute(CacheRequest<T> request) {
        return CacheManager.INSTANCE.execute(request);
    }

    /** A download of {@code url} into {@code folder}/{@code fileName}. */
    public static DownloadTaskBuilder createDownloadTask(String url, String folder, String fileName,
                                                         boolean range, boolean deleteOld) {
        return new DownloadTaskBuilder(url, folder, fileName, range, deleteOld);
    }

    /** A download queue running {@code threads} downloads at a time. */
    public static DownloadManager createDownloadManager(int threads) {
        return new DownloadManager(threads, getConfig().getRequestConfig());
    }
}
