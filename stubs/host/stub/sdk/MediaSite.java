package stub.sdk;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import stub.pbx.Pbx;

/**
 * Stands in for the PBX's file download (what AppSdk.getMsgFileUrl names for a file): a small HTTP
 * server on this machine's loopback, in the test's own process, on a free port. /api/file?name=ID&type=T
 * hands out a voicemail (type voicemail, ID its id) or a recording (type p_recording, ID its id; type
 * monitor, ID its file name) as a WAV that it makes from the item's duration (8 kHz, 8-bit mono, a
 * tone). The voicemail list's size and MD5 name that file. The player's stand-in on Robolectric's side
 * (ShadowMediaPlayer) learns a downloaded WAV's length from its header.
 */
final class MediaSite {
    static final int RATE = 8000;
    private static HttpServer server;

    private MediaSite() {
    }

    static synchronized String fileUrl(String file) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/api/file", MediaSite::file);
            server.start();
        }
        ShadowMediaPlayer.setMediaInfoProvider(MediaSite::mediaInfo);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/file?name=" + file;
    }

    /** A WAV of this many seconds. */
    static byte[] wav(int seconds) {
        int n = RATE * Math.max(0, seconds);
        byte[] b = new byte[44 + n];
        put(b, 0, "RIFF");
        le(b, 4, 36 + n);
        put(b, 8, "WAVEfmt ");
        le(b, 16, 16);
        b[20] = 1;
        b[22] = 1;
        le(b, 24, RATE);
        le(b, 28, RATE);
        b[32] = 1;
        b[34] = 8;
        put(b, 36, "data");
        le(b, 40, n);
        for (int i = 0; i < n; i++) {
            b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / RATE));
        }
        return b;
    }

    static int size(int seconds) {
        return 44 + RATE * Math.max(0, seconds);
    }

    static String md5(int seconds) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(wav(seconds))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void file(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String name = q.get("name");
        String type = q.get("type");
        Pbx pbx = Pbx.get();
        JSONObject item = null;
        if ("voicemail".equals(type)) {
            item = pbx.find("voicemails", "id", name);
        } else if ("p_recording".equals(type)) {
            item = pbx.find("recordings", "id", name);
        } else if ("monitor".equals(type)) {
            item = pbx.find("recordings", "file", name);
        }
        byte[] body = item == null ? new byte[0] : wav(item.getIntValue("duration"));
        exchange.getResponseHeaders().add("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(item == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The length of a WAV file that the player is given, from its header; none for anything else. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(org.robolectric.shadows.util.DataSource source) {
        Object path = ReflectionHelpers.getField(source, "dataSource");
        try (RandomAccessFile f = new RandomAccessFile(String.valueOf(path), "r")) {
            byte[] h = new byte[44];
            f.readFully(h);
            if (!"RIFF".equals(new String(h, 0, 4, StandardCharsets.US_ASCII))) {
                return null;
            }
            long byteRate = le(h, 28);
            return new ShadowMediaPlayer.MediaInfo((int) (le(h, 40) * 1000 / Math.max(1, byteRate)), 0);
        } catch (IOException e) {
            return null;
        }
    }

    private static void put(byte[] b, int at, String s) {
        System.arraycopy(s.getBytes(StandardCharsets.US_ASCII), 0, b, at, s.length());
    }

    private static void le(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    private static long le(byte[] b, int at) {
        long v = 0;
        for (int i = 3; i >= 0; i--) {
            v = (v << 8) | (b[at + i] & 0xff);
        }
        return v;
    }
}
