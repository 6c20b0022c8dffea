/*
 * Downloads files on a fixed pool of daemon threads and reports each step by posting to the main
 * looper. add queues the work. download then checks the target and its ".tmp" file, resumes a
 * partial temp file with a Range header when the task allows, and streams the response into the
 * temp file. It renames the temp file to the target at the end, and each path ends with one
 * onFinish, onCancel or onError after any onStart and onProgress.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import log.Logger;
import v4.DownloadInfo;
import v4.HttpExecutor;
import v4.NetworkResult;
import v4.RequestConfig;

/**
 * Runs file downloads on its own threads and reports them to their listeners on the main thread.
 * A download goes to "name.tmp" and is renamed when complete.
 */
public class DownloadManager {
    private final ExecutorService executor;
    private final HttpExecutor http;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadManager(int threads, RequestConfig config) {
        // Math.max keeps at least one thread, since a fixed pool of zero or fewer threads is
        // rejected.
        this.executor = Executors.newFixedThreadPool(Math.max(1, threads), r -> {
            Thread t = new Thread(r, "download");
            t.setDaemon(true);
            return t;
        });
        this.http = new HttpExecutor(config);
    }

    /** Starts {@code task}; its events carry {@code id}. */
    public void add(int id, DownloadTaskBuilder task, DownloadListener listener) {
        executor.execute(() -> download(id, task, listener));
    }

    private void download(int id, DownloadTaskBuilder task, DownloadListener listener) {
        File target = task.getFile();
        File temp = new File(target.getPath() + ".tmp");
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            post(() -> listener.onError(id, new IOException("cannot create " + dir)));
            return;
        }
        // An existing target counts as already downloaded unless deleteOld is set, and is reported
        // without any request.
        if (target.exists()) {
            if (!task.isDeleteOld()) {
                post(() -> listener.onFinish(id, target.getAbsolutePath()));
                return;
            }
            target.delete();
        }
        // Resumes only with range and a non-empty temp file; otherwise a leftover temp file is
        // deleted so writing starts empty. Example: 4096 bytes present sends "bytes=4096-".
        long have = task.isRange() && temp.exists() ? temp.length() : 0;
        if (have == 0) {
            temp.delete();
        } else {
            task.getHeaders().set("Range", "bytes=" + have + "-");
        }
        NetworkResult result = http.execute(task);
        try {
            if (result.getException() != null) {
                Exception e = result.getException();
                post(() -> listener.onError(id, e));
                return;
            }
            DownloadInfo headers = result.getResponseHeaders();
            int code = headers.getResponseCode();
            if (code >= 400 || result.getInputStream() == null) {
                post(() -> listener.onError(id, new IOException("HTTP " + code)));
                return;
            }
            // A server may ignore Range and answer 200 with the whole file; then writing starts at
            // 0 and overwrites the temp file instead of appending.
            boolean resumed = have > 0 && code == 206;
            long start = resumed ? have : 0;
            long length = headers.getContentLength();
            // Example: 4096 bytes kept plus a 206 body of 6000 bytes gives total 10096, so
            // progress starts near 40.
            long total = length > 0 ? start + length : 0;
            post(() -> listener.onStart(id, resumed, start, headers, total));
            long done = start;
            int lastProgress = -1;
            try (InputStream in = result.getInputStream(); OutputStream out = new FileOutputStream(temp, resumed)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // On cancel the temp file stays, so a later range download can continue it.
                    if (task.isCanceled()) {
                        post(() -> listener.onCancel(id));
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // onProgress is posted only when the percent changes, e.g. 5048 of 10096 gives
                    // 50; with an unknown total it stays 0 and is posted once.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long d = done;
                        post(() -> listener.onProgress(id, progress, d, total));
                    }
                }
            }
            // The rename runs after try-with-resources has closed the output stream.
            if (!temp.renameTo(target)) {
                post(() -> listener.onError(id, new IOException("cannot rename " + temp)));
                return;
            }
            post(() -> listener.onFinish(id, target.getAbsolutePath()));
        } catch (IOException e) {
            Logger.error(e, "download " + task.getUrl());
            post(() -> listener.onError(id, e));
        } finally {
            // Closes the result on every path after execute, including the early returns.
            result.close();
        }
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }
}
