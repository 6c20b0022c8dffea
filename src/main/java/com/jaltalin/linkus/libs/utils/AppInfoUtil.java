package com.jaltalin.linkus.libs.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's version, the device's identity, and process figures (threads, open file
 * descriptors) for crash and diagnostic reports.
 */
public final class AppInfoUtil {

    private static final String FD_DIR = "/proc/self/fd";
    private static final String TASK_DIR = "/proc/self/task";

    private AppInfoUtil() {
    }

    /**
     * The installed version name, e.g. "5.12.3"; "" when unknown.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The installed version code; 0 when unknown.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return 0;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) info.getLongVersionCode() : info.versionCode;
    }

    /**
     * The device's Android ID. Empty until the privacy policy has been accepted (see
     * {@link InitHelper#init}).
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        if (context == null || !InitHelper.isPrivacyAgreed()) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Brand, model and system of the device, as a modifiable map.
     */
    public static Map<String, String> getDeviceInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("Brand", String.valueOf(Build.BRAND));
        info.put("Manufacturer", String.valueOf(Build.MANUFACTURER));
        info.put("Model", String.valueOf(Build.MODEL));
        info.put("Device", String.valueOf(Build.DEVICE));
        info.put("Release", String.valueOf(Build.VERSION.RELEASE));
        info.put("SDK", String.valueOf(Build.VERSION.SDK_INT));
        info.put("ABI", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        return info;
    }

    /**
     * Number of threads of this process.
     */
    public static int getThreadCount() {
        String[] tasks = new File(TASK_DIR).list();
        if (tasks != null) {
            return tasks.length;
        }
        return Thread.getAllStackTraces().size();
    }

    /**
     * Number of open file descriptors of this process; 0 when they cannot be listed.
     */
    public static int getFdCount() {
        String[] fds = new File(FD_DIR).list();
        return fds == null ? 0 : fds.length;
    }

    /**
     * What the open file descriptors point to, grouped and counted, most frequent first, e.g.
     * "fd total=612\n  180 socket\n  95 /dev/ashmem ...".
     */
    public static String getFdInfo() {
        File[] fds = new File(FD_DIR).listFiles();
        if (fds == null) {
            return "fd info unavailable";
        }
        Map<String, Integer> counts = new TreeMap<>();
        for (File fd : fds) {
            String key = target(fd);
            Integer count = counts.get(key);
            counts.put(key, count == null ? 1 : count + 1);
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        Collections.sort(entries, (a, b) -> b.getValue() - a.getValue());
        StringBuilder builder = new StringBuilder("fd total=").append(fds.length);
        for (Map.Entry<String, Integer> entry : entries) {
            builder.append("\n  ").append(entry.getValue()).append(' ').append(entry.getKey());
        }
        return builder.toString();
    }

    /**
     * Memory, thread and file descriptor figures of this process, and the names of its threads,
     * as text to attach to a crash report.
     */
    public static String getExtraInfo() {
        Runtime runtime = Runtime.getRuntime();
        StringBuilder builder = new StringBuilder();
        builder.append("memory max=").append(runtime.maxMemory() / 1024).append("KB")
                .append(" total=").append(runtime.totalMemory() / 1024).append("KB")
                .append(" free=").append(runtime.freeMemory() / 1024).append("KB\n");
        builder.append("threads=").append(getThreadCount()).append('\n');
        builder.append(getFdInfo()).append('\n');
        builder.append("thread names:");
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            builder.append("\n  ").append(thread.getName()).append(" [").append(thread.getState()).append(']');
        }
        return builder.toString();
    }

    private static PackageInfo packageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The file, socket, pipe or device that the descriptor link points to; sockets and pipes
     * keep only their kind.
     */
    private static String target(File fd) {
        String path = null;
        try {
            path = android.system.Os.readlink(fd.getPath());
        } catch (Throwable e) {
            // Not available off a device: the canonical path below resolves the link as well.
        }
        if (path == null) {
            try {
                path = fd.getCanonicalPath();
            } catch (IOException e) {
                return "unknown";
            }
        }
        int bracket = path.indexOf(":[");
        return bracket > 0 ? path.substring(0, bracket) : path;
    }
}
