package stub.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import stub.pbx.Pbx;

/**
 * Stands in for the PBX's file address (what AppSdk.getMsgFileUrl names): a small HTTP server on
 * this machine's loopback, in the test's own process, on a free port. POST /api/file/upload takes a
 * multipart form (a "dir" field, other fields, "file" parts), stores each file in the PBX data's
 * "files" list (id, dir, name, size, type, uri, fields, data) and answers
 * {"errcode":0,"files":[{id,name,size,type,uri}]}; a bug report (fields "checksum", "file_name",
 * "client_id", "issue_code", "email") is refused (errcode 40003) when its checksum does not match
 * AppSdk.getBugReportKey. GET or HEAD /api/file?name=URI serves a stored file, or the "content" of a
 * message's file with that uri in "chat_messages", or with a "type" a voicemail's or recording's WAV
 * (MediaSite); 404 when the PBX has none.
 */
final class FileSite {
    private static HttpServer server;

    private FileSite() {
    }

    /** The upload address when file is empty, else where the file of that uri is served. */
    static synchronized String url(String file) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/api/file", FileSite::handle);
            server.start();
        }
        MediaSite.register();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/file";
        return file == null || file.isEmpty() ? base + "/upload" : base + "?name=" + file;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            upload(exchange);
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String uri = null;
        String type = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("name=")) {
                uri = URLDecoder.decode(pair.substring(5), "UTF-8");
            } else if (pair.startsWith("type=")) {
                type = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        byte[] body = type != null ? MediaSite.media(uri, type) : stored(uri);
        if (body == null) {
            send(exchange, 404, new byte[0]);
        } else if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else {
            send(exchange, 200, body);
        }
    }

    private static byte[] stored(String uri) {
        Pbx pbx = Pbx.get();
        JSONObject file = pbx.find("files", "uri", uri);
        if (file != null) {
            return (byte[]) file.get("data");
        }
        for (JSONObject m : pbx.select("chat_messages", m -> m.get("files") != null)) {
            Object files = m.get("files");
            for (Object o : files instanceof String ? JSON.parseArray((String) files)
                    : (Iterable<?>) files) {
                JSONObject f = (JSONObject) o;
                if (f.getString("content") != null && f.getString("uri").equals(uri)) {
                    return f.getString("content").getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /** Parses the multipart form, checks a bug report's checksum and stores its files. */
    private static void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] raw;
        try (InputStream in = exchange.getRequestBody()) {
            raw = in.readAllBytes();
        }
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9);
        JSONObject fields = new JSONObject(true);
        JSONArray files = new JSONArray();
        for (int at = body.indexOf(delimiter); at >= 0; ) {
            int next = body.indexOf("\r\n" + delimiter, at + delimiter.length());
            if (next < 0) {
                break;
            }
            String part = body.substring(at + delimiter.length() + 2, next);
            int split = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, split);
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = param(headers, "name");
            String fileName = param(headers, "filename");
            if (fileName == null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                JSONObject file = new JSONObject(true);
                file.put("name", new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                file.put("size", content.length);
                String ct = headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1");
                file.put("type", ct.equals(headers) ? "application/octet-stream" : ct.trim());
                file.put("data", content);
                files.add(file);
            }
            at = next + 2;
        }
        String checksum = fields.getString("checksum");
        if (checksum != null && !checksum.equals(md5(fields.getString("file_name") + fields.getString("client_id")
                + fields.getString("issue_code") + fields.getString("email") + ShadowAppSdk.getBugReportKey()))) {
            send(exchange, 200, PbxData.error(40003, "checksum mismatch").toJSONString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Pbx pbx = Pbx.get();
        JSONArray answer = new JSONArray();
        String dir = PbxData.nz(fields.getString("dir"));
        for (Object o : files) {
            JSONObject file = (JSONObject) o;
            long id = pbx.nextId("files");
            file.put("id", String.valueOf(id));
            file.put("dir", dir);
            file.put("uri", dir + "/" + id + "-" + file.getString("name"));
            file.put("fields", fields);
            pbx.add("files", file);
            JSONObject vo = new JSONObject(true);
            for (String key : new String[]{"id", "name", "size", "type", "uri"}) {
                vo.put(key, file.get(key));
            }
            answer.add(vo);
        }
        JSONObject json = PbxData.ok();
        json.put("files", answer);
        send(exchange, 200, json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static String param(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        return at < 0 ? null : headers.substring(at + key.length() + 4, headers.indexOf('"', at + key.length() + 4));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
