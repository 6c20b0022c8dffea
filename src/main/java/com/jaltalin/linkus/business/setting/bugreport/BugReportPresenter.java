/*
 * Runs bug report uploads on one background thread. upload queues doUpload, which zips the report
 * fields and the log and crash folders, builds a multipart form from the fields and the archive,
 * and sends it synchronously with OkHttp. Results reach the view on the main thread, and the view
 * is read from a volatile field each time, so once destroy clears it, later results are dropped.
 * The failure code is one of the negative constants, the HTTP status, or the errcode the server
 * returns.
 */
package com.jaltalin.linkus.business.setting.bugreport;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;

import app.manager.ErrorReporter;
import log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Sends a bug report: packs the app's and the SDK's logs and crash files with the report's fields
 * (report.json) into the report's archive (its log path), and uploads the archive with the fields
 * to the PBX's file upload address (AppSdk.getMsgFileUrl) in the folder "bugreport". The view is
 * told the progress and the result; after destroy it is told nothing more and a running upload is
 * cancelled.
 */
public class BugReportPresenter {

    /** The archive could not be written. */
    public static final int ERROR_PACK = -2;
    /** The request could not be sent or its answer read. */
    public static final int ERROR_NETWORK = -1;
    /** The PBX gave no upload address. */
    public static final int ERROR_NO_ADDRESS = -3;

    /**
     * Sent as the "dir" form field.
     */
    private static final String UPLOAD_DIR = "bugreport";
    private static final MediaType ZIP = MediaType.parse("application/zip");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so uploads run one at a time in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * OkHttp applies writeTimeout to each write of the body, not to the whole upload.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build();

    private volatile BugReportView view;
    private volatile Call call;

    public BugReportPresenter(BugReportView view) {
        this.view = view;
    }

    public void upload(BugReportRequest request) {
        // Returns at once. After destroy the executor rejects new tasks, and this throws
        // RejectedExecutionException.
        executor.execute(() -> doUpload(request));
    }

    /** Stops telling the view and cancels an upload that is still running. */
    public void destroy() {
        // Cleared first, so results already posted to the main thread find null and do nothing.
        view = null;
        Call running = call;
        if (running != null) {
            // Cancelling makes execute throw an IOException, which doUpload passes to fail, but
            // the view is null by then, so nothing is shown.
            running.cancel();
        }
        // shutdownNow interrupts the worker thread and drops any upload still queued.
        executor.shutdownNow();
    }

    private void doUpload(BugReportRequest request) {
        // The archive is written at the report's log path, and FileOutputStream overwrites any
        // file already there.
        File archive = new File(request.getLogUrl());
        try {
            pack(request, archive);
        } catch (IOException e) {
            Logger.info("BugReport pack failed: %s", e.getMessage());
            fail("pack failed: " + e.getMessage(), ERROR_PACK);
            return;
        }

        // The address is asked for only after packing, so a missing address still leaves the
        // archive on disk.
        String url = AppSdk.getMsgFileUrl(null);
        if (TextUtils.isEmpty(url)) {
            fail("no upload address", ERROR_NO_ADDRESS);
            return;
        }

        // The parts are "dir", then each non-null report field as text, then the archive as
        // "file": fields {a:1, b:null} give the parts dir, a and file.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        body.addFormDataPart("dir", UPLOAD_DIR);
        for (Map.Entry<String, Object> field : request.toJson().entrySet()) {
            if (field.getValue() != null) {
                body.addFormDataPart(field.getKey(), String.valueOf(field.getValue()));
            }
        }
        body.addFormDataPart("file", archive.getName(), new ProgressBody(archive));
        Request httpRequest;
        try {
            // An address OkHttp cannot parse throws IllegalArgumentException, which is reported as
            // ERROR_NETWORK.
            httpRequest = new Request.Builder().url(url).post(body.build()).build();
        } catch (IllegalArgumentException e) {
            fail("upload failed: " + e.getMessage(), ERROR_NETWORK);
            return;
        }

        Call newCall = client.newCall(httpRequest);
        // Published before execute, so destroy can cancel the call while it blocks.
        call = newCall;
        try (Response response = newCall.execute()) {
            ResponseBody responseBody = response.body();
            // The body is read before the status check, so the text of a failed reply goes into
            // the error message.
            String text = responseBody == null ? "" : responseBody.string();
            if (!response.isSuccessful()) {
                fail("HTTP " + response.code() + " " + text, response.code());
                return;
            }
            // A 2xx reply can still refuse the file with a non-zero errcode, which becomes the
            // failure code.
            int errcode = errcodeOf(text);
            if (errcode != 0) {
                fail("upload refused: " + text, errcode);
                return;
            }
            Logger.info("BugReport uploaded %s", request.getFileName());
            post(() -> {
                BugReportView v = view;
                if (v != null) {
                    v.onUploadSuccess();
                }
            });
        } catch (IOException | IllegalArgumentException e) {
            fail("upload failed: " + e.getMessage(), ERROR_NETWORK);
        } finally {
            // Cleared in every case, so destroy does not cancel a call that has already ended.
            call = null;
        }
    }

    /** 0 when the answer carries no error code (or is not JSON), else its errcode. */
    private static int errcodeOf(String text) {
        // Empty or unparsable text counts as success. "{"errcode":0}" gives 0, "{"errcode":5}"
        // gives 5, and "OK" gives 0.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            JSONObject json = JSON.parseObject(text);
            Integer errcode = json == null ? null : json.getInteger("errcode");
            return errcode == null ? 0 : errcode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Writes the report's fields and every file of the log and crash folders into the archive. */
    private static void pack(BugReportRequest request, File archive) throws IOException {
        File parent = archive.getParentFile();
        // A folder that cannot be made raises an IOException, which doUpload reports as
        // ERROR_PACK.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot make " + parent);
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // report.json goes first, then the files under log/ and crash/.
            zip.putNextEntry(new ZipEntry("report.json"));
            zip.write(request.toJson().toJSONString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            addFolder(zip, ErrorReporter.getLogPath(), "log/");
            addFolder(zip, ErrorReporter.getCrashPath(), "crash/");
        }
    }

    private static void addFolder(ZipOutputStream zip, String path, String prefix) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File[] files = new File(path).listFiles();
        // listFiles returns null when the path is not a readable folder, and the folder is then
        // skipped.
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            // Subfolders are skipped, not walked, so the archive holds only the top-level files of
            // each folder.
            if (!file.isFile()) {
                continue;
            }
            zip.putNextEntry(new ZipEntry(prefix + file.getName()));
            try (InputStream in = new FileInputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    zip.write(buffer, 0, read);
                }
            }
            zip.closeEntry();
        }
    }

    private void fail(String error, int code) {
        // Each failure is posted to the main thread and checked against the view there, so a
        // destroy in between drops it.
        post(() -> {
            BugReportView v = view;
            if (v != null) {
                v.onUploadFailed(error, code);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** The archive as a request body that tells the view how much of it has been sent. */
    private final class ProgressBody extends RequestBody {
        private final File file;

        ProgressBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return ZIP;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // This runs on the uploading thread, and the view's progress callback is called there
            // directly, not through the main Handler.
            long total = contentLength();
            long sent = 0;
            int lastPercent = -1;
            try (Source source = Okio.source(file)) {
                long read;
                while ((read = source.read(sink.buffer(), 8192)) != -1) {
                    sent += read;
                    // Flushing after each chunk pushes it onward, so the percentage follows data
                    // handed to the connection rather than data sitting in the buffer.
                    sink.flush();
                    // An empty file counts as 100%. For a 20000-byte archive, the first 8192 bytes
                    // give 819200 / 20000 = 40%.
                    int percent = total <= 0 ? 100 : (int) (sent * 100 / total);
                    // Only a change in the whole percent reaches the view, not every chunk.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        BugReportView v = view;
                        if (v != null) {
                            v.onUploadProgress(String.format(Locale.US, "%d%%", percent));
                        }
                    }
                }
            }
        }
    }
}
