package stub.sdk;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import stub.pbx.Pbx;

/**
 * Stands in for the app's update site (what AppSdk.getUpdateApkUrl names): a small HTTP server on
 * this machine's loopback, in the test's own process, on a free port. /api/app/update answers the
 * newest app version from the PBX data ("app_version", "app_release_notes" in the "pbx" section;
 * empty: none newer than the app) as {"success":true,"response":{"version","content","url"}};
 * /api/app/download/NAME.apk hands out that version's file.
 */
final class UpdateSite {
    private static HttpServer server;

    private UpdateSite() {
    }

    static synchronized String updateUrl() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/api/app/update", UpdateSite::update);
            server.createContext("/api/app/download/", UpdateSite::download);
            server.start();
        }
        return base() + "/api/app/update";
    }

    private static String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void update(HttpExchange exchange) throws IOException {
        Pbx pbx = Pbx.get();
        String version = pbx.setting("app_version", "");
        JSONObject json = new JSONObject(true);
        json.put("success", true);
        JSONObject response = new JSONObject(true);
        response.put("version", version);
        response.put("content", pbx.setting("app_release_notes", ""));
        response.put("url", base() + "/api/app/download/linkus-" + version + ".apk");
        json.put("response", response);
        send(exchange, 200, json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/app/download/".length());
        String version = Pbx.get().setting("app_version", "");
        if (!name.equals("linkus-" + version + ".apk")) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, ("stand-in package of version " + version).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
