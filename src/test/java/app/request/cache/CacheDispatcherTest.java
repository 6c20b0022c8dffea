/*
 * Tests the cache modes of string requests against a local HTTP server whose responses count its
 * hits, so a repeated body shows a cache read and a new number shows a network call. Each test
 * gets a fresh server and a base URL made unique with System.nanoTime, so entries cached by an
 * earlier test cannot answer a later one.
 */
package app.request.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cachestore.NotFoundCacheError;
import v4.DownloadHelper;

@RunWith(RobolectricTestRunner.class)
public class CacheDispatcherTest {

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request that reaches the server gets a body carrying the next hit count, for
            // example answer 1 and then answer 2.
            byte[] body = ("answer " + hits.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + System.nanoTime();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private CacheResponse<String> get(String path, CacheMode mode) {
        CacheRequest<String> request = DownloadHelper.createStringRequest(base + path);
        request.setCacheMode(mode);
        return DownloadHelper.execute(request);
    }

    @Test
    public void cacheFirstModeAsksTheServerOnlyOnce() {
        // The first request fills the cache and the second is answered from it, so hits stays at
        // 1.
        assertEquals("answer 1", get("/a", CacheMode.NONE_CACHE_REQUEST_NETWORK).get());
        assertEquals("answer 1", get("/a", CacheMode.NONE_CACHE_REQUEST_NETWORK).get());
        assertEquals(1, hits.get());
        // ONLY_REQUEST_NETWORK bypasses the cache and reaches the server, giving hit 2.
        assertEquals("answer 2", get("/a", CacheMode.ONLY_REQUEST_NETWORK).get());
    }

    @Test
    public void cacheOnlyModeFailsWithoutAnEntryAndSendsNothing() {
        // No entry exists for /b, so the cache-only request fails with NotFoundCacheError without
        // contacting the server.
        CacheResponse<String> response = get("/b", CacheMode.ONLY_READ_CACHE);
        assertFalse(response.isSuccess());
        assertTrue(response.getException() instanceof NotFoundCacheError);
        assertEquals(0, hits.get());
    }

    @Test
    public void networkFirstModeFallsBackToTheCacheWhenTheServerIsGone() {
        assertEquals("answer 1", get("/c", CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE).get());
        // Stopping the server makes the network fail, so the next request falls back to the cached
        // answer 1, while a network-only request must fail.
        server.stop(0);
        CacheResponse<String> response = get("/c", CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        assertTrue(response.isSuccess());
        assertEquals("answer 1", response.get());
        assertFalse(get("/c", CacheMode.ONLY_REQUEST_NETWORK).isSuccess());
    }
}
