/*
 * Caches responses in a map that holds at most 32 entries in memory and, when a directory is
 * given, also in one file per key. get looks in memory first and on a miss reads the key's file,
 * putting the result back into memory. put writes to memory and then to disk, and clear empties
 * both. Every public method is synchronized on the store, so the map and the files are shared
 * safely only through these methods.
 */
package app.cachestore;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.nettools.Cache;
import app.nettools.StreamUtils;
import log.Logger;
import v4.DownloadInfo;

/**
 * Cached responses kept in memory and, when a directory is given, in one JSON file per key there
 * (so an ETag or Last-Modified still serves after a restart).
 */
public class DiskCacheStore implements Cache<CacheEntity> {

    /**
     * This cap applies only to memory; files are never evicted, so an entry dropped from memory is
     * read back from its file on the next get.
     */
    private static final int MEMORY_ENTRIES = 32;

    private final File dir;
    /**
     * The true flag makes the map ordered by access, so a get also moves the key to the newest
     * position, and adding a 33rd entry removes the least recently used one.
     */
    private final Map<String, CacheEntity> memory = new LinkedHashMap<String, CacheEntity>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheEntity> eldest) {
            return size() > MEMORY_ENTRIES;
        }
    };

    /** @param dir where entries are written; null keeps them in memory only */
    public DiskCacheStore(File dir) {
        this.dir = dir;
    }

    @Override
    public synchronized CacheEntity get(String key) {
        if (key == null) {
            return null;
        }
        CacheEntity entity = memory.get(key);
        // A file that is read back is put into memory, so the next get for the key skips the disk.
        if (entity == null && dir != null) {
            entity = read(file(key));
            if (entity != null) {
                memory.put(key, entity);
            }
        }
        return entity;
    }

    @Override
    public synchronized void put(String key, CacheEntity value) {
        if (key == null || value == null) {
            return;
        }
        // If the file write fails it is only logged, and the entry is still served from memory
        // until it is evicted.
        memory.put(key, value);
        if (dir != null) {
            write(file(key), value);
        }
    }

    /** Removes every entry, in memory and in the directory. */
    @Override
    public synchronized void clear() {
        memory.clear();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only .json files are deleted; other files in the directory stay. A failed delete
                // is logged, and the loop goes on to the next file.
                if (file.isFile() && file.getName().endsWith(".json") && !file.delete()) {
                    Logger.warn("DiskCacheStore cannot delete %s", file);
                }
            }
        }
    }

    private File file(String key) {
        try {
            // The file name is the hex MD5 of the UTF-8 key: 16 bytes become 32 hex characters
            // plus ".json", so any key gives a valid name that stays the same across restarts.
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(key.getBytes(StandardCharsets.UTF_8))) {
                // "%02x" keeps two digits per byte, e.g. 0x0a gives "0a" and -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return new File(dir, sb + ".json");
        } catch (NoSuchAlgorithmException e) {
            return new File(dir, String.valueOf(key.hashCode()) + ".json");
        }
    }

    private static CacheEntity read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            JSONObject json = JSON.parseObject(new String(StreamUtils.toByteArray(in), StandardCharsets.UTF_8));
            CacheEntity entity = new CacheEntity();
            DownloadInfo headers = new DownloadInfo();
            // The stored layout is "headers" (each name mapped to an array of values), "data"
            // (Base64 with no line breaks) and "localExpire". When "localExpire" is missing it
            // reads as 0, so the entry must be revalidated.
            JSONObject h = json.getJSONObject("headers");
            if (h != null) {
                for (String name : h.keySet()) {
                    JSONArray values = h.getJSONArray(name);
                    for (int i = 0; values != null && i < values.size(); i++) {
                        headers.add(name, values.getString(i));
                    }
                }
            }
            entity.setResponseHeaders(headers);
            String data = json.getString("data");
            entity.setData(TextUtils.isEmpty(data) ? new byte[0] : Base64.decode(data, Base64.NO_WRAP));
            entity.setLocalExpire(json.getLongValue("localExpire"));
            return entity;
        } catch (Exception e) {
            // Any read or parse failure returns null, so get treats a corrupt file as a miss.
            Logger.warn(e, "DiskCacheStore cannot read " + file);
            return null;
        }
    }

    private static void write(File file, CacheEntity entity) {
        JSONObject json = new JSONObject();
        JSONObject headers = new JSONObject();
        DownloadInfo info = entity.getResponseHeaders();
        for (String name : info.keySet()) {
            headers.put(name, new JSONArray(new java.util.ArrayList<>(info.getValues(name))));
        }
        json.put("headers", headers);
        json.put("data", Base64.encodeToString(entity.getData(), Base64.NO_WRAP));
        json.put("localExpire", entity.getLocalExpire());
        File parent = file.getParentFile();
        // The directory is created on the first write; if that fails, opening the stream throws
        // and the error is logged.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.warn(e, "DiskCacheStore cannot write " + file);
        }
    }
}
