package app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Method;
import java.util.UUID;

import log.Logger;

/**
 * Reports caught exceptions (to the log and, once Bugly is initialized, to Bugly) and names the
 * app's storage directories.
 * <p>
 * Every directory lies under one root, the app's external files directory (its internal files
 * directory when there is no external storage): log/ (sys.log, crash.txt and the SDK's logs),
 * crash/, report/, upload/ (bug report archives), photo/ (avatars, one folder per PBX sn),
 * download/, cache/, file/, image/ (camera and crop pictures) and sdk/ (the SDK's project path).
 */
public final class ErrorReporter {

    private static final String PREFS = "error_reporter";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String SDK_CLASS = "com.jaltalin.linkus.jni.AppSdk2";

    @SuppressLint("StaticFieldLeak")
    private static volatile Context appContext;
    private static volatile String rootPath;

    private ErrorReporter() {
    }

    /**
     * Keeps the application context and fixes the storage root; called once from App.onCreate.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        rootPath = null;
        mkdirs(getRootPath());
        mkdirs(getLogPath());
    }

    /**
     * Logs the exception with the place it was caught and hands it to Bugly.
     */
    public static void report(Throwable throwable, String where) {
        Logger.error(throwable, where);
        postToBugly(throwable);
    }

    /** Same as {@link #report(Throwable, String)}. */
    public static void reportError(Throwable throwable, String where) {
        report(throwable, where);
    }

    private static void postToBugly(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        try {
            // Bugly keeps its context only after initCrashReport; before that nothing is posted.
            if (CrashReport.getContext() != null) {
                CrashReport.postCatchedException(throwable);
            }
        } catch (Throwable t) {
            Logger.warn(t, "ErrorReporter cannot post to Bugly");
        }
    }

    /**
     * Points the native SDK's logs at {@code logDir}: the SDK log and the SIP (pjsip) log are
     * written there under the given names (each starting with "/").
     * The JNI class is looked up at run time, so this class does not need the SDK bindings to
     * build.
     */
    public static void enableNativeLogs(String logDir, String sdkLogName, String sipLogName) {
        mkdirs(logDir);
        try {
            Class<?> sdk = Class.forName(SDK_CLASS);
            Method setFolder = sdk.getMethod("setLogFloder", String.class);
            setFolder.invoke(null, logDir);
            Method setLogs = sdk.getMethod("setSdkAndSipLog", String.class, String.class);
            setLogs.invoke(null, sdkLogName, sipLogName);
            Logger.info("enableNativeLogs dir=%s sdk=%s sip=%s", logDir, sdkLogName, sipLogName);
        } catch (Throwable t) {
            Logger.warn(t, "enableNativeLogs: the SDK's logs stay off");
        }
    }

    /** The storage root: external files directory, else internal files directory. */
    public static String getRootPath() {
        String root = rootPath;
        if (root == null) {
            Context context = appContext;
            if (context == null) {
                return null;
            }
            File dir = null;
            try {
                dir = context.getExternalFilesDir(null);
            } catch (RuntimeException e) {
                Logger.warn(e, "getExternalFilesDir");
            }
            if (dir == null) {
                dir = context.getFilesDir();
            }
            root = dir.getAbsolutePath();
            rootPath = root;
        }
        return root;
    }

    /** Same as {@link #getRootPath()}. */
    public static String getRootDir() {
        return getRootPath();
    }

    /** Same as {@link #getRootPath()}. */
    public static String getBaseDir() {
        return getRootPath();
    }

    /** Same as {@link #getRootPath()}; photos live in its photo/ folder. */
    public static String getStoragePath() {
        return getRootPath();
    }

    /** Local files start with this path; any other photo address is a content or remote uri. */
    public static String getLocalFileDir() {
        return getRootPath();
    }

    /** The photo folder with a trailing "/", so a photo's file name can be appended. */
    public static String getFileRootPath() {
        return sub("photo") + "/";
    }

    /** The prefix of the default avatars' addresses (uploadphoto2.jpg, default_*.jpg). */
    public static String getPhotoBaseUrl() {
        return getFileRootPath();
    }

    /** The address of a default avatar, e.g. "uploadphoto2.jpg". */
    public static String getFilePath(String fileName) {
        return getPhotoBaseUrl() + fileName;
    }

    /** Same as {@link #getFilePath(String)}. */
    public static String resourceUrl(String fileName) {
        return getFilePath(fileName);
    }

    /** The SDK's and the app's log folder: sys.log, crash.txt, sdk.log, pjsip.log. */
    public static String getLogPath() {
        return sub("log");
    }

    public static String getCrashPath() {
        return sub("crash");
    }

    public static String getReportPath() {
        return sub("report");
    }

    /** Where bug report archives are built before upload. */
    public static String getUploadPath() {
        return sub("upload");
    }

    /** Same as {@link #getUploadPath()}. */
    public static String getUploadUrl() {
        return getUploadPath();
    }

    /** Downloaded voicemails and recordings. */
    public static String getDownloadDir() {
        return sub("download");
    }

    /** Copies of files picked through a content uri. */
    public static String getFileDir() {
        String dir = sub("file");
        mkdirs(dir);
        return dir;
    }

    /** The app's internal files directory (downloaded web pages such as the privacy policy). */
    public static String getFilesPath() {
        Context context = appContext;
        if (context == null) {
            return null;
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * The file the camera writes a picture to: image/camera.jpg, or a new time-stamped name when
     * {@code unique} is true. Null before init.
     */
    public static String getCameraPath(boolean unique) {
        if (getRootPath() == null) {
            return null;
        }
        String dir = sub("image");
        mkdirs(dir);
        String name = unique ? "camera_" + System.currentTimeMillis() + ".jpg" : "camera.jpg";
        return dir + "/" + name;
    }

    /** The file a cropped avatar is written to and uploaded from. Null before init. */
    public static String getCropPath() {
        if (getRootPath() == null) {
            return null;
        }
        String dir = sub("image");
        mkdirs(dir);
        return dir + "/crop.jpg";
    }

    /** Same as {@link #getCropPath()}. */
    public static String getCropImagePath() {
        return getCropPath();
    }

    /** The native SDK's project folder, with a trailing "/" (its session file is appended). */
    public static String getProjectPath() {
        if (getRootPath() == null) {
            return null;
        }
        return sub("sdk") + "/";
    }

    /**
     * The system's ANDROID_ID; when it is missing, the id from {@link #getDeviceId(Context)}.
     * Never null.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            Logger.warn(e, "getAndroidId");
        }
        if (TextUtils.isEmpty(id)) {
            return getDeviceId(context);
        }
        return id;
    }

    /**
     * A stable id of this installation: made once (from ANDROID_ID, else a random UUID) and kept
     * in preferences.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        sp.edit().putString(KEY_DEVICE_ID, id).apply();
        return id;
    }

    private static String sub(String name) {
        return getRootPath() + "/" + name;
    }

    private static void mkdirs(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.warn("cannot create %s", path);
        }
    }
}
