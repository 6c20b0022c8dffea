package com.jaltalin.linkus.libs.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files (recordings, policy pages) from the PBX or the web into a local directory.
 */
public class RecordManager {
    private static volatile RecordManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(2, TimeUnit.MINUTES)
            .build();

    /**
     * Told how a download ended, on the thread that called download.
     */
    public interface DownloadCallback {
        /**
         * @param filePath absolute path of the downloaded file
         */
        void onFinish(String filePath);

        void onError(Exception exception);
    }

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * Downloads url to dir/fileName, creating dir, and calls back before returning: onFinish
     * with the file's path, or onError. The file is written under a temporary name and only
     * replaces an existing one when the download completed. Blocks; call off the main thread.
     */
    public void download(String url, String dir, String fileName, DownloadCallback callback) {
        File file;
        try {
            file = downloadFile(url, dir, fileName);
        } catch (IOException | RuntimeException e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        if (callback != null) {
            callback.onFinish(file.getAbsolutePath());
        }
    }

    private File downloadFile(String url, String dir, String fileName) throws IOException {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("url, dir and fileName are required");
        }
        File directory = new File(dir);
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create directory " + dir);
        }
        File target = new File(directory, fileName);
        File partial = new File(directory, fileName + ".part");
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty response for " + url);
            }
            try (InputStream in = body.byteStream(); OutputStream out = new java.io.FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException | RuntimeException e) {
            partial.delete();
            throw e;
        }
        Files.move(partial.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target;
    }
}
