package player;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.call.VoiceRecordManager;
import app.manager.ErrorReporter;
import download.DownloadListener;
import download.DownloadTask;
import download.DownloadTaskBuilder;
import events.CacheErrorEvent;
import events.CacheProgressEvent;
import events.ProxyUrlEvent;
import log.Logger;
import v4.DownloadHelper;
import v4.DownloadInfo;

/**
 * Downloads the voicemail or recording to be played into the download folder and tells the
 * player through the bus: sticky CacheProgressEvents while it comes in, then the file's path
 * (ProxyUrlEvent) and 100 %, or a sticky CacheErrorEvent: 0 the file does not match its MD5,
 * 1 the transfer broke off (the player resumes it), 2 it could not be fetched, 3 the PBX has no
 * such file. Only the newest download reports; older ones are cancelled.
 */
public class DownloadManager {
    /** Broken transfers of one file reported for resuming before it counts as failed. */
    private static final int MAX_RESUMES = 2;

    private static volatile DownloadManager instance;

    private final download.DownloadManager queue = DownloadHelper.createDownloadManager(1);
    private final List<DownloadTaskBuilder> running = new ArrayList<>();
    private final Map<String, Integer> brokenCounts = new HashMap<>();
    private int lastId = 0;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
    }

    /**
     * Starts downloading task; key names the played row in the log. A download already running
     * is cancelled first.
     */
    public synchronized void download(DownloadTask task, String key) {
        cancelAll();
        String dir = ErrorReporter.getDownloadDir();
        if (TextUtils.isEmpty(dir)) {
            EventBus.getDefault().postSticky(new CacheErrorEvent(2));
            return;
        }
        new File(dir).mkdirs();
        int id = ++lastId;
        DownloadTaskBuilder builder = DownloadHelper.createDownloadTask(task.getUrl(), dir, task.getFileName(),
                task.isResume(), true);
        running.add(builder);
        Logger.info("DownloadManager download key=%s task=%s", key, task);
        queue.add(id, builder, new Listener(id, task, builder));
    }

    /** Cancels the newest download. */
    public synchronized void cancel() {
        if (!running.isEmpty()) {
            running.remove(running.size() - 1).cancel();
        }
    }

    /** Cancels every download. */
    public synchronized void cancelAll() {
        for (DownloadTaskBuilder builder : running) {
            builder.cancel();
        }
        running.clear();
    }

    private synchronized boolean isCurrent(int id, DownloadTaskBuilder builder) {
        return id == lastId && running.contains(builder);
    }

    private synchronized void finished(DownloadTaskBuilder builder) {
        running.remove(builder);
    }

    /**
     * The kind of failure (see CacheErrorEvent) of a download that ended with e: the PBX has no
     * such file (3); the PBX could not be reached or refused it (2); the transfer broke off (1,
     * which the player resumes), but only MAX_RESUMES times in a row for one file, then 2.
     */
    private synchronized int errorType(DownloadTask task, Exception e) {
        String message = e.getMessage() == null ? "" : e.getMessage();
        if (message.startsWith("HTTP 404") || message.startsWith("HTTP 410")) {
            return 3;
        }
        if (message.startsWith("HTTP ") || !(e instanceof IOException) || e instanceof ConnectException
                || e instanceof UnknownHostException || e instanceof NoRouteToHostException) {
            return 2;
        }
        Integer count = brokenCounts.get(task.getFileName());
        int broken = count == null ? 0 : count;
        if (broken >= MAX_RESUMES) {
            brokenCounts.remove(task.getFileName());
            return 2;
        }
        brokenCounts.put(task.getFileName(), broken + 1);
        return 1;
    }

    private synchronized void succeeded(DownloadTask task) {
        brokenCounts.remove(task.getFileName());
    }

    /** True when md5 is not a usable MD5, or the file's MD5 is it. */
    private static boolean matchesMd5(String path, String md5) {
        if (md5 == null || !md5.matches("[0-9a-fA-F]{32}")) {
            return true;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString().equalsIgnoreCase(md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.error(e, "DownloadManager md5 " + path);
            return false;
        }
    }

    private class Listener implements DownloadListener {
        private final int id;
        private final DownloadTask task;
        private final DownloadTaskBuilder builder;

        Listener(int id, DownloadTask task, DownloadTaskBuilder builder) {
            this.id = id;
            this.task = task;
            this.builder = builder;
        }

        @Override
        public void onStart(int id, boolean fileExist, long totalLength, DownloadInfo downloadInfo, long maxLength) {
            Logger.info("DownloadManager start %s resumed=%b from=%d size=%d", task.getFileName(), fileExist, totalLength, maxLength);
        }

        @Override
        public void onProgress(int id, int progress, long downloadedLength, long totalLength) {
            // 100 is told once the file is complete and checked.
            if (isCurrent(this.id, builder) && progress < 100) {
                EventBus.getDefault().postSticky(new CacheProgressEvent(progress));
            }
        }

        @Override
        public void onFinish(int id, String path) {
            boolean current = isCurrent(this.id, builder);
            finished(builder);
            if (!current) {
                return;
            }
            if (!matchesMd5(path, task.getMd5())) {
                Logger.warn("DownloadManager md5 mismatch %s", path);
                new File(path).delete();
                EventBus.getDefault().postSticky(new CacheErrorEvent(0));
                return;
            }
            succeeded(task);
            VoiceRecordManager.getInstance().loadDownloadFiles();
            Logger.info("DownloadManager finished %s", path);
            EventBus.getDefault().post(new ProxyUrlEvent(path));
            EventBus.getDefault().postSticky(new CacheProgressEvent(100));
        }

        @Override
        public void onCancel(int id) {
            finished(builder);
            Logger.info("DownloadManager cancelled %s", task.getFileName());
        }

        @Override
        public void onError(int id, Exception e) {
            boolean current = isCurrent(this.id, builder);
            finished(builder);
            Logger.error(e, "DownloadManager " + task);
            if (current) {
                EventBus.getDefault().postSticky(new CacheErrorEvent(errorType(task, e)));
            }
        }
    }
}
